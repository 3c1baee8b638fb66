package com.welsara.activity;

public class NotificationListActivity extends PlainActivity {
}
