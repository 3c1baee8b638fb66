package com.welsara.activity;

public class ThankYouNewActivity extends PlainActivity {
}
