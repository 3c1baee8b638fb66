/*
 * Builds a screen with a toolbar and two text tabs over a shared container. onCreate inflates the
 * layout, looks up the views, sets up the toolbar and then attaches the tab listeners. Each tap
 * builds a new fragment and swaps it into rlContainer. The container stays empty until the first
 * tap.
 */
package com.welsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.welsara.R;
import com.welsara.fragments.FragmentCarModelNew;
import com.welsara.fragments.FragmentTyreUpSizingNew;

/**
 * Lets the user look up tyres either by tyre size (FragmentTyreUpSizingNew) or by car model
 * (FragmentCarModelNew); the chosen one is shown in rlContainer.
 */
public class TyreUpSizingOrCarModelActivity extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    TextView tvTyreUpSizing, tvCarModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), because init() finds the toolbar and both tabs in
        // it.
        setContentView(R.layout.activity_tyre_up_sizing_or_car_model);
        context = this;
        init();
        // setToolbar() and setListener() use the views init() found, so they must run after it.
        setToolbar();
        setListener();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        tvTyreUpSizing = findViewById(R.id.tvTyreUpSizing);
        tvCarModel = findViewById(R.id.tvCarModel);
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty title keeps the action bar from showing the activity label next to the up
        // arrow.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow closes this screen instead of leaving navigation to the
                // parent activity.
                finish();
            }
        });
    }

    private void setListener() {
        tvTyreUpSizing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is built on every tap, so tapping the shown tab again drops its
                // state and starts that lookup over.
                showFragment(new FragmentTyreUpSizingNew(), "FragmentTyreUpSizingNew");
            }
        });
        tvCarModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new FragmentCarModelNew(), "FragmentCarModelNew");
            }
        });
    }

    /**
     * Uses replace, so the container holds at most one of the two fragments; the tag names that
     * fragment for later lookups.
     */
    private void showFragment(Fragment fragment, String tag) {
        // Nothing is added to the back stack, so Back leaves the activity rather than returning to
        // the other tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, fragment, tag).commit();
    }
}
