package com.welsara.listeners;

/**
 * Receives taps on list rows: the row position and an action code chosen by the adapter.
 */
public interface OnCustomItemClicListener {

    void onItemClickListener(int position, int value);
}
