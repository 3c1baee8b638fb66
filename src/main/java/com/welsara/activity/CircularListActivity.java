/*
 * Reuses PlainActivity's screen unchanged; its title is this activity's own label.
 */
package com.welsara.activity;

public class CircularListActivity extends PlainActivity {
}
