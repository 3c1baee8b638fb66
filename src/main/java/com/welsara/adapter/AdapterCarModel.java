package com.welsara.adapter;

import android.content.Context;

import com.welsara.listeners.OnCustomItemClicListener;

import java.util.ArrayList;

/**
 * Lists the tyre sizes that fit the chosen car model, in the same rows as AdapterTyreUpSizing: a
 * group label, then its tyres.
 */
public class AdapterCarModel extends AdapterTyreUpSizing {

    public AdapterCarModel(Context mContext, OnCustomItemClicListener listener, ArrayList<Object> items, ArrayList<Integer> viewTypes) {
        super(mContext, listener, items, viewTypes);
    }
}
