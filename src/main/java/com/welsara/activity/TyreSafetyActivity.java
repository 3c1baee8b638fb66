/*
 * Declares an activity that adds nothing to PlainActivity and inherits all its behaviour.
 */
package com.welsara.activity;

public class TyreSafetyActivity extends PlainActivity {
}
