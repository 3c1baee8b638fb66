package com.welsara.activity;

public class ViewImagePagerActivity extends PlainActivity {
}
