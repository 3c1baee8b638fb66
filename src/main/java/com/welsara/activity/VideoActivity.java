/*
 * Shows the same title-only screen as PlainActivity, whose toolbar Up closes it.
 */
package com.welsara.activity;

public class VideoActivity extends PlainActivity {
}
