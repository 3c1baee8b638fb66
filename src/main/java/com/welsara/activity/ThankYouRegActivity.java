/*
 * Shows a fixed registration message on the shared thank-you layout, and routes both the Home
 * button and system Back through one onBackPressed override.
 */
package com.welsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welsara.R;

/**
 * Shown after FragmentNewCustomer registered a customer. Home and Back lead to the login screen,
 * where the customer signs in with the mobile number and password just registered.
 */
public class ThankYouRegActivity extends AppCompatActivity {

    Context context;

    Button btnHome;
    TextView txtThankU;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);

        context = ThankYouRegActivity.this;

        init();
        setToolbar();
        setListener();
    }

    private void init() {
        btnHome = findViewById(R.id.btnHome);
        txtThankU = findViewById(R.id.txtThankU);
        txtThankU.setText("Your registration is successfully submitted. Please login with your mobile number and password.");
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // No Up button is enabled, so Home and Back are the only ways out.
        getSupportActionBar().setTitle("");
    }

    public void setListener() {
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, so the button and the Back key take exactly the same
                // path.
                onBackPressed();
            }
        });
    }

    /**
     * Overridden without calling super: instead of returning to the previous screen, it starts a
     * new LoginActivity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
