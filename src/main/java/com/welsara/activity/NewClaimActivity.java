package com.welsara.activity;

public class NewClaimActivity extends PlainActivity {
}
