package com.welsara.activity;

public class DealersListActivity extends PlainActivity {
}
