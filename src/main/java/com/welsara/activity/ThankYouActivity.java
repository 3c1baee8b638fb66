/*
 * Confirms a submission and sends the user onward. The "from" extra picks the message: "1" marks a
 * warranty registration, which also opens a warranty URL in an external viewer one second later
 * when the AI warranty module flag is on. Any other value shows the support-ticket message. A
 * receiver for the logout broadcast, registered in init and unregistered in onDestroy, closes the
 * screen on logout. Both the Home button and Back start WarrantyActivity.
 */
package com.welsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welsara.R;
import com.welsara.utils.AppUtils;

public class ThankYouActivity extends AppCompatActivity {

    Context context;
    Bundle bundle;

    Button btnHome;
    TextView txtThankU;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);

        context = ThankYouActivity.this;

        init();
        setToolbar();
        setListener();
        // The URL is built from the stored card number and dealer code before the card number is
        // cleared below, so the delayed launch still uses the values present when the screen was
        // created.
        String url = context.getString(R.string.url_warranty) + AppUtils.getWarrantyCardNo(context)+
                "&dealerid=" + AppUtils.getGCCode(context)+ "&servicetype=warranty";
        Log.e("URL",url);
        bundle = getIntent().getExtras();

        if (bundle != null) {
            // The comparison ignores case, and only the string "1" selects the warranty message.
            if (bundle.getString("from").equalsIgnoreCase("1")) {
                txtThankU.setText("Your warranty registration is successfully submitted.");

                if(AppUtils.isAIWarrantyModuleOn(context)) {
                    // The no-argument Handler posts to the main thread's looper; the 1000 ms delay
                    // lets the thank-you screen draw before the external viewer is started.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Log.e("URL", url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                // Any failure, such as no app being able to open the URL, is only
                                // printed.
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            } else {
                txtThankU.setText("Thank you for generating the support ticket.Please allow us 48 working hours to resolve the issue.");
            }
        }
        // Runs whether or not extras exist, overwriting the stored card number with an empty
        // string after url has already captured it.
        AppUtils.setWarrantyCardNo(context,"");
    }

    private void init() {
        btnHome = findViewById(R.id.btnHome);
        txtThankU = findViewById(R.id.txtThankU);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");

        // Any broadcast with this action finishes the screen, so a logout elsewhere also closes
        // it.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };

        registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * No up arrow is enabled here, so the only ways out are the Home button and Back.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
       getSupportActionBar().setTitle("");
    }

    public void setListener(){
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, WarrantyActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init, so the receiver does not outlive the
        // activity.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; like Home, it starts WarrantyActivity and
        // finishes this one.
        Intent intent = new Intent(context, WarrantyActivity.class);
        startActivity(intent);
        finish();
    }
}
