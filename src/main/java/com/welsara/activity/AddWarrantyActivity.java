/*
 * Hosts the warranty entry form. onCreate inflates the layout, registers a receiver for the
 * finish-warranty broadcast and sets up the toolbar, then on a fresh start puts a
 * FragmentAddWarranty into the container. The receiver lives from onCreate to onDestroy, so any
 * component sending that action closes the screen; the toolbar's up arrow closes it too.
 */
package com.welsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsara.R;
import com.welsara.fragments.FragmentAddWarranty;

public class AddWarrantyActivity extends AppCompatActivity {
    Context context;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    BroadcastReceiver brWarranty;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init and setToolbar, because both look up R.id.toolbar in
        // it.
        setContentView(R.layout.activity_add_warranty);
        context = this;
        init();
        setToolbar();

        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its form back from the fragment manager.
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            FragmentAddWarranty fragmentAddWarranty = new FragmentAddWarranty();
            // The tag lets other code find this form again through findFragmentByTag.
            fragmentTransaction.add(R.id.rlContainer, fragmentAddWarranty, "fragmentAddWarranty");
            fragmentTransaction.commit();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_FINISH_WARRANTY");
        brWarranty = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                AddWarrantyActivity.this.finish();
            }
        };
        // Registered for the whole lifetime of the activity, so the broadcast finishes it even
        // while it is in the background.
        registerReceiver(brWarranty, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(brWarranty);
    }

    private void setToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar above is what gives getSupportActionBar a bar here; the empty title
        // leaves no title text beside the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // The up arrow finishes this activity directly instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
