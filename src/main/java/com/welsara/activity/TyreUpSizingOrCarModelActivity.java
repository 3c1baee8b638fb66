package com.welsara.activity;

public class TyreUpSizingOrCarModelActivity extends PlainActivity {
}
