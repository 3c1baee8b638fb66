package com.welsara.activity;

public class SendOtpActivity extends PlainActivity {
}
