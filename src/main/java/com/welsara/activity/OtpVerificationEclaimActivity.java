/*
 * Keeps the launching intent's extras in bundle, reads the claim id from it for the OTP request
 * and passes the whole bundle on to ThankYouEclaimActivity. Each tap on Verify sends one request.
 * The screen finishes only after a reply that parses, whether the server accepts the OTP or not.
 */
package com.welsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.chaos.view.PinView;
import com.welsara.R;
import com.welsara.asynctasks.VolleyPostDataResp;
import com.welsara.listeners.ListenerPostData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the OTP the server sent to the customer for a submitted claim ("claim_id") and checks it
 * with url_verify_otp. Either way ThankYouEclaimActivity opens with the extras ClaimDetailActivity
 * passed; a refused OTP adds "otpverificationfailed", which shows its failure view.
 */
public class OtpVerificationEclaimActivity extends AppCompatActivity implements ListenerPostData {
    Context context;
    Bundle bundle;
    PinView pinView;
    TextView tvVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification_eclaim);
        context = this;
        // The caller must supply extras that contain claim_id; the same Bundle is later forwarded
        // to the thank-you screen.
        bundle = getIntent().getExtras();
        pinView = findViewById(R.id.pinView);
        tvVerify = findViewById(R.id.tvVerify);
        setToolbar();

        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // No length or empty check is made; the PinView's text, trimmed, goes to the
                // server, which decides whether it is valid.
                params.put("otp", pinView.getText().toString().trim());
                params.put("claim_id", bundle.getString("claim_id"));
                new VolleyPostDataResp(context, 1, params, getString(R.string.url_base) + getString(R.string.url_verify_otp));
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPostRequestSucess(int requestCode, String result) {
        try {
            JSONObject commandResult = new JSONObject(result).getJSONObject("CommandResult");
            // The intent is built and given all incoming extras before the success check, so
            // accepted and refused OTPs reach the same screen with the same data and differ only
            // in the flag added below.
            Intent intent = new Intent(context, ThankYouEclaimActivity.class);
            intent.putExtras(bundle);
            if (!commandResult.getString("success").equalsIgnoreCase("1")) {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                intent.putExtra("otpverificationfailed", true);
            }
            startActivity(intent);
            // Finishing after either outcome means Back from the thank-you screen skips this one.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            // Only an unparsable reply keeps the user here, with a generic problem message, so
            // Verify can be tapped again.
            Toast.makeText(context, R.string.message_problem, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String result) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }
}
