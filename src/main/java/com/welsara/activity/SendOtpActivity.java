/*
 * Sends the typed OTP with the stored warranty card number, not a value passed in the intent, so
 * the number must have been saved before this screen opens. A refused OTP leaves the user here to
 * retry. An accepted one broadcasts the finish action, opens the thank-you screen and closes this
 * one.
 */
package com.welsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welsara.R;
import com.welsara.asynctasks.VolleyPostDataResp;
import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the OTP the customer received for the warranty just submitted (its card number is stored by
 * WarrantyReviewActivity) and checks it with url_verify_otp. On success the warranty screens close
 * on the finish-warranty broadcast and ThankYouActivity opens with from = "1".
 */
public class SendOtpActivity extends AppCompatActivity implements ListenerPostData {

    Context context;
    EditText edtOtp;
    TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_otp);
        context = this;
        edtOtp = findViewById(R.id.edtOtp);
        tvSubmit = findViewById(R.id.tvSubmit);
        setToolbar();

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // The OTP is sent trimmed with no local check, so an empty field still makes a
                // request.
                params.put("otp", edtOtp.getText().toString().trim());
                params.put("warranty_card_number", AppUtils.getWarrantyCardNo(context));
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
            if (commandResult.getString("success").equalsIgnoreCase("1")) {
                // Broadcast before ThankYouActivity starts, so any screen registered for this
                // action receives it; this activity finishes itself separately below.
                sendBroadcast(new Intent("com.package.ACTION_FINISH_WARRANTY"));
                Intent intent = new Intent(context, ThankYouActivity.class);
                intent.putExtra("from", "1");
                startActivity(intent);
                finish();
            } else {
                // A refusal only shows the server message; the field keeps its text, so the user
                // can correct it and submit again.
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A reply that is not the expected JSON is only logged, with no message to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String result) {
        // Transport failures show the text the request layer passes, and the screen stays open.
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }
}
