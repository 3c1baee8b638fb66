package com.welsara.activity;

public class SupportActivity extends PlainActivity {
}
