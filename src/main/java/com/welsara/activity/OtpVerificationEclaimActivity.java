package com.welsara.activity;

public class OtpVerificationEclaimActivity extends PlainActivity {
}
