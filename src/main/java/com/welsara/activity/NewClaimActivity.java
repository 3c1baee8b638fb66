/*
 * Sets up a toolbar whose Up button closes the whole claim flow at any step, then commits the
 * first step fragment into rlContainer.
 */
package com.welsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsara.R;
import com.welsara.fragments.FragmentTyreDetails;

/**
 * Hosts the e-claim steps in rlContainer, starting with FragmentTyreDetails; each step replaces
 * the one before it there.
 */
public class NewClaimActivity extends AppCompatActivity {
    Context context;
    private FragmentManager fragmentManager;
    /**
     * Kept as a field but used in this class only for the first commit in onCreate; a transaction
     * can be committed once.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_claim);
        context = this;
        setToolbar();

        // The first step is added without addToBackStack, so Back from it leaves the activity
        // instead of emptying the container.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        FragmentTyreDetails fragmentTyreDetails = new FragmentTyreDetails();
        fragmentTransaction.add(R.id.rlContainer, fragmentTyreDetails, "fragmentTyreDetails");
        fragmentTransaction.commit();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Up finishes the activity directly and skips the fragment back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
