package com.welsara.activity;

public class WarrantyActivity extends PlainActivity {
}
