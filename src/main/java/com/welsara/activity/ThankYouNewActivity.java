/*
 * Reuses the thank-you layout with its message replaced by the registration-link text; Home is the
 * only button that closes it.
 */
package com.welsara.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welsara.R;

/**
 * Shown after FragmentCustomerInfo sent a new customer the registration link (ThankYouActivity's
 * layout). Home returns to the dashboard underneath.
 */
public class ThankYouNewActivity extends AppCompatActivity {

    Button btnHome;
    TextView txtThankU;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        btnHome = findViewById(R.id.btnHome);
        txtThankU = findViewById(R.id.txtThankU);
        // Replaces whatever text the layout holds with this screen's own message.
        txtThankU.setText("The registration link has been sent to the customer.");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is blanked and Up is not enabled, so Home and system Back are the only ways
        // out.
        getSupportActionBar().setTitle("");
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes, so the user lands on whichever screen started this one.
                finish();
            }
        });
    }
}
