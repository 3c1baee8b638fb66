/*
 * Shows the result of an e-claim. When the extras contain the otpverificationfailed key, it shows
 * a failure view. Otherwise it shows a success view with the rounded wear percentage, either a
 * chargeable amount or a referral message, and a provisional-terms note. Only when extras exist
 * does onCreate bind the views, build that text in init and choose the status icon. init also
 * registers a logout receiver that onDestroy unregisters. The amount uses the stored YRP value, a
 * handling charge and an 18-month flag from AppUtils, and that flag is reset to false once the
 * text is built.
 */
package com.welsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welsara.R;
import com.welsara.utils.AppUtils;

import java.math.BigDecimal;

public class ThankYouEclaimActivity extends AppCompatActivity {
    Context context;
    Bundle bundle;

    Button btnHome;
    LinearLayout llSuccess;
    ImageView imgStatus;
    TextView tvFailed, tvPercentageWear, tvChargeableAmount, tvPleaseNote;

    /**
     * Wear as a string from the extras; init parses and rounds it.
     */
    String strWearPer;
    /**
     * Read from the extras first, then overwritten in init with the rounded value parsed from
     * strWearPer.
     */
    float percentageWear = 0;

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you_eclaim);

        context = ThankYouEclaimActivity.this;

        bundle = getIntent().getExtras();

        if (bundle != null) {
            strWearPer = bundle.getString("strWearPer");
            percentageWear = bundle.getFloat("percentageWear");
            // init reads bundle, so it is called only inside this non-null check.
            init();
            // Only the key's presence matters here; its value is never read.
            if(bundle.containsKey("otpverificationfailed")){
                tvFailed.setVisibility(View.VISIBLE);
                llSuccess.setVisibility(View.GONE);
                imgStatus.setImageResource(R.drawable.cross_failed);
            } else {
                tvFailed.setVisibility(View.GONE);
                llSuccess.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.green_tick_icon);
            }
        }
        setListener();
    }

    private void init() {
        btnHome = findViewById(R.id.btnHome);
        llSuccess = findViewById(R.id.llSuccess);
        imgStatus = findViewById(R.id.imgStatus);
        tvFailed = findViewById(R.id.tvFailed);
        tvPercentageWear = findViewById(R.id.tvPercentageWear);
        tvChargeableAmount = findViewById(R.id.tvChargeableAmount);
        tvPleaseNote = findViewById(R.id.tvPleaseNote);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();

            }
        };

        registerReceiver(broadcastReceiver, intentFilter);

        // Success details are built only when the failure key is absent, matching the visibility
        // chosen in onCreate.
        if(!bundle.containsKey("otpverificationfailed")) {
            StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
            try {
                // Parsing and rounding here only feed the displayed text; any failure is printed
                // and the view keeps its layout text.
                SpannableStringBuilder spannableStringBuilderPercentageWear = new SpannableStringBuilder("Percentage Wear: " + round(Float.parseFloat(strWearPer), 2) + "%");
                spannableStringBuilderPercentageWear.setSpan(b, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvPercentageWear.setText(spannableStringBuilderPercentageWear);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rounds to two places so the comparisons below use the same value the user sees; for
            // example, 49.996 becomes 50.0 and still counts as at most 50.
            percentageWear = round(Float.parseFloat(strWearPer), 2);
            // A charge is computed only for wear of at most 50 with the 18-month flag unset; every
            // other case goes to the message branch.
            if (percentageWear <= 50 && !AppUtils.isOver18Month(context)) {
                // Zero wear is billed as 1 percent, so the first amount is never zero.
                if (percentageWear == 0)
                    percentageWear = 1;
                // Worked example: a YRP of 5000 and wear of 10 give a first amount of 5000 / 100 *
                // 10 = 500 and a second amount of 500 * 28 / 100 = 140. With a handling charge of
                // 100, the total is 740.
                float firstAmnt = (Float.valueOf(AppUtils.getYRP(context)) / 100) * percentageWear;
                float secAmount = (firstAmnt * 28)/100;
                Log.e("firstAmnt", "***" + firstAmnt);
                Log.e("secAmount", "***" + secAmount);
                Log.e("HandlingCharge", "***" + AppUtils.getHandlingCharge(context));
                // The int cast drops any fraction instead of rounding, so 740.9 becomes 740.
                int finalAmnt = (int) (firstAmnt + secAmount + AppUtils.getHandlingCharge(context));
                Log.e("finalAmnt", "***" + finalAmnt);
                SpannableStringBuilder spannableStringBuilderChargeableAmount = new SpannableStringBuilder("Chargeable Amount*: INR " + finalAmnt + "  (inclusive all taxes)");
                // 19 is the length of "Chargeable Amount*:", so only that label is bold.
                spannableStringBuilderChargeableAmount.setSpan(b, 0, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvChargeableAmount.setText(spannableStringBuilderChargeableAmount);

            } else {
                String text = "";
                // This branch runs only when wear is above 50 or the flag is set, so one of the
                // three messages below is always chosen.
                if (percentageWear > 50 && AppUtils.isOver18Month(context)) {
                    text = "Chargeable Amount*: Wear percentage more than 50% and the tyre purchase date is more than 18 Months, contact your respective Yokohama representative.";
                } else if (percentageWear > 50) {
                    text = "Chargeable Amount*: Wear percentage more than 50%, contact your respective Yokohama representative.";
                } else if (AppUtils.isOver18Month(context)) {
                    text = "Chargeable Amount*: The tyre purchase date is more than 18 Months, contact your respective Yokohama representative.";
                }
                SpannableStringBuilder spannableStringBuilderChargeableAmount = new SpannableStringBuilder(text);
                spannableStringBuilderChargeableAmount.setSpan(b, 0, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvChargeableAmount.setText(spannableStringBuilderChargeableAmount);
            }
            SpannableStringBuilder spannableStringBuilderPleaseNote = new SpannableStringBuilder("T&C*: The above-mentioned amount and percentage wear is provisional, based on the primary information filled in at the point of sales. The final amount shall be calculated upon review by Yokohama India representative as per Yokohama India warranty policy.");
            // "T&C*:" is 5 characters, which matches the span end of 5.
            spannableStringBuilderPleaseNote.setSpan(b, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvPleaseNote.setText(spannableStringBuilderPleaseNote);
        }
        // Clears the 18-month flag after use, on the failure path as well, so the next claim does
        // not inherit it.
        AppUtils.setOver18Month(context,false);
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
        // Pairs with the registerReceiver call in init.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back goes to DashBoardActivity, while the Home button goes to WarrantyActivity.
        Intent i = new Intent(context,DashBoardActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Rounds half up using a BigDecimal built from Float.toString, which gives the float's
     * shortest decimal form, so hidden binary digits do not affect the rounding. For example,
     * 12.345f becomes "12.345" and then 12.35. The result is converted back to float, so it may
     * not hold exactly two decimals in binary.
     */
    public static float round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
