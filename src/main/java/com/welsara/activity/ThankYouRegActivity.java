package com.welsara.activity;

public class ThankYouRegActivity extends PlainActivity {
}
