/*
 * Starts the add-warranty flow, with the first step chosen by user type. onCreate inflates the
 * layout and registers a receiver for the finish-warranty broadcast. On a fresh start it then adds
 * either the dealer picker or the customer form into R.id.rlMain. The receiver listens for the
 * same action as AddWarrantyActivity's, so one broadcast closes both screens. It stays registered
 * from init until onDestroy.
 */
package com.welsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsara.R;
import com.welsara.fragments.FragmentCustomerInfo;
import com.welsara.fragments.FragmentDealerInfo;
import com.welsara.utils.AppUtils;

public class AddWarrrantyActivityNew extends AppCompatActivity {

    RelativeLayout rlMain;

    Context context;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    BroadcastReceiver brWarranty;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_warrranty_new);
        context = this;
        // init must run after setContentView, because it looks up toolbar and rlMain in the
        // inflated layout.
        init();
        // After a rotation the framework restores the shown fragment itself, so only a fresh start
        // adds one.
        if (savedInstanceState == null) {
            // User types "2", "3" and "5" have their own dealer data and get the customer form; every
            // other type first picks the dealer, which FragmentDealerInfo hands to FragmentCustomerInfo.
            if (!(AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getUserType(context).equalsIgnoreCase("3")
                    || AppUtils.getUserType(context).equalsIgnoreCase("5"))) {

                // Each branch fetches the fragment manager itself, so on a recreated activity
                // fragmentManager and fragmentTransaction stay null.
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                FragmentDealerInfo fragmentDealerInfo = new FragmentDealerInfo();
                // Both branches add into the same container under different tags, so a fresh start
                // shows exactly one of the two fragments.
                fragmentTransaction.add(R.id.rlMain, fragmentDealerInfo, "FragmentDealerInfo");
                fragmentTransaction.commit();

            } else {

                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                FragmentCustomerInfo fragmentCustomerInfo = new FragmentCustomerInfo();
                fragmentTransaction.add(R.id.rlMain, fragmentCustomerInfo, "FragmentCustomerInfo");
                fragmentTransaction.commit();
            }
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        rlMain = findViewById(R.id.rlMain);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_FINISH_WARRANTY");
        // Any broadcast with the finish-warranty action finishes this activity, whichever fragment
        // is showing.
        brWarranty = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                AddWarrrantyActivityNew.this.finish();
            }
        };
        registerReceiver(brWarranty, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init; skipping it would leak the receiver, which
        // holds a reference to this activity.
        unregisterReceiver(brWarranty);
    }

    private void setToolbar() {
    }
}
