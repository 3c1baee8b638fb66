/*
 * Shows one tyre warranty claim and, when reached from the claim form, submits it. init chooses
 * the source from the launch extras: a claim id is fetched by getClaimDataVolley and drawn by
 * setClaimDataFromServer, otherwise the stored draft JSON is drawn by setData, which also works
 * out a provisional chargeable amount. Submit posts that draft and its photos through submitClaim.
 * On success the stored draft is cleared and the OTP screen opens, after uploadImage has walked
 * any server-given image list one request at a time. Both renderers fill imageList, which each
 * thumbnail hands to the image pager.
 */
package com.welsara.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.welsara.R;
import com.welsara.asynctasks.AsyncPostDataFileResponse;
import com.welsara.asynctasks.AsyncPostDataResp;
import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppHelper;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the claim views, the claim's wear figures and the state of the image request
 * chain. It also implements ListenerPostData, whose callbacks receive results from the AsyncPost
 * helpers keyed by request code: 1 for a claim post built by submitData and 2 for a detail fetch
 * started by getClaimData.
 */
public class ClaimDetailActivity extends AppCompatActivity implements ListenerPostData {

    Toolbar toolbar;
    Context context;
    Bundle bundle;
    /**
     * Text rows for every claim field, plus tvModify and tvSubmit, which act as the Modify and
     * Submit buttons. init binds all of them and setListener wires the two buttons.
     */
    TextView tvPattern, tvSizeCode, tvTyreSize, tvTyreSerialNo, tvCarManufacturer, tvCarModel, tvOdometerReading, tvDAteOfPurchase, tvDAteOfComplaint, tvDamageCondition,
            tvDamageCause, tvNatureOfComplaint, tvOe_Replacement, tvOriginalGroove, tvRemainingGroove, tvStatus,
            tvGoodwill, tvApproxRunningKm, tvInvoiceNumber, tvWarantyCardNumber, tvDealerName,
            tvState, tvCity, tvCustomerName, tvCustomerPhone, tvPurchaseDealer, tvInvoiceDate, tvClaimAdjustment,
            tvWear, tvAdjustment, tvTAx, tvRemark, tvFinalAmount, tvModify, tvSubmit, tvPercentageWear, tvChargeableAmount,
            tvPleaseNote, tvEmployeeName, tvSendToWarehouse;
    /**
     * Thumbnails for the serial-number photo, the defect photo and up to three extra photos. Their
     * current drawables are also where submitClaim takes the uploaded photo bytes from.
     */
    ImageView Img_RlTYreSerialNo, img_RlTYreDefect, img_RlExtra1, img_RlExtra2, img_RlExtra3;
    /**
     * Containers for the three extra photos, hidden by the renderers when the matching path or
     * image name is empty.
     */
    RelativeLayout RlExtra1, RlExtra2, RlExtra3;
    /**
     * llButton holds Modify and Submit and is shown only for the local draft. llImage2 is the row
     * the renderers hide or show depending on extras 2 and 3.
     */
    LinearLayout llButton, llImage2;
    TextView txtImage3, txtImage4, txtImage5;

    /**
     * Paths (draft) or image names (server) of the photos present, in serial, defect, extra1,
     * extra2, extra3 order, with empty entries skipped. It is serialized to a string and passed to
     * the pager on each thumbnail tap.
     */
    JSONArray imageList = new JSONArray();
    /**
     * Index of the next entry in aiImageUploadList. uploadImage increments it before its request
     * is sent, so when a response arrives it already points at the following entry.
     */
    int aiCount = 0;
    /**
     * Id returned by a successful claim post; openOtpScreen sends it on as "claim_id".
     */
    String claimId = "";
    /**
     * Entries with "url" and "label" from the post response's "ai_module_images". Each one is
     * requested in turn by uploadImage.
     */
    JSONArray aiImageUploadList;

    /**
     * Raw "strWearPer" text from the draft, forwarded unchanged to the OTP screen.
     */
    String strWearPer;
    /**
     * Wear rounded to two places for the amount formula. setData replaces a 0 here with 1, and
     * this adjusted value is the one the OTP screen receives.
     */
    float percentageWear;

    /**
     * Wear rounded to two places, without the 0-to-1 change; the Submit handler compares it with
     * 50. It stays 0 when setData does not run, as on the server path, where llButton is hidden.
     */
    float percentWear = 0;

    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, because every findViewById in init looks up
        // views in it.
        setContentView(R.layout.activity_cliam_detail);

        // context is set before init because init's click handlers and both loaders use it.
        // setToolbar runs after init because it needs the toolbar field that init assigns.
        context = this;
        intent = getIntent();
        init();
        setToolbar();
        setListener();


    }

    /**
     * Binds every view, attaches the pager handlers to the thumbnails, then picks the data source.
     * With no extras nothing is loaded, and the views keep their layout content.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        tvPattern = findViewById(R.id.tvPattern);
        tvSizeCode = findViewById(R.id.tvSizeCode);
        tvTyreSize = findViewById(R.id.tvTyreSize);
        tvTyreSerialNo = findViewById(R.id.tvTyreSerialNo);
        tvCarManufacturer = findViewById(R.id.tvCarManufacturer);
        tvCarModel = findViewById(R.id.tvCarModel);
        tvOdometerReading = findViewById(R.id.tvOdometerReading);
        tvDAteOfPurchase = findViewById(R.id.tvDAteOfPurchase);
        tvDAteOfComplaint = findViewById(R.id.tvDAteOfComplaint);
        tvDamageCondition = findViewById(R.id.tvDamageCondition);
        tvDamageCause = findViewById(R.id.tvDamageCause);
        tvNatureOfComplaint = findViewById(R.id.tvNatureOfComplaint);
        tvOe_Replacement = findViewById(R.id.tvOe_Replacement);
        tvOriginalGroove = findViewById(R.id.tvOriginalGroove);
        tvRemainingGroove = findViewById(R.id.tvRemainingGroove);
        tvStatus = findViewById(R.id.tvStatus);
        tvGoodwill = findViewById(R.id.tvGoodwill);
        tvApproxRunningKm = findViewById(R.id.tvApproxRunningKm);
        tvInvoiceNumber = findViewById(R.id.tvInvoiceNumber);
        tvWarantyCardNumber = findViewById(R.id.tvWarantyCardNumber);
        tvDealerName = findViewById(R.id.tvDealerName);
        tvState = findViewById(R.id.tvState);
        tvCity = findViewById(R.id.tvCity);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvCustomerPhone = findViewById(R.id.tvCustomerPhone);
        tvPurchaseDealer = findViewById(R.id.tvPurchaseDealer);
        tvInvoiceDate = findViewById(R.id.tvInvoiceDate);
        tvClaimAdjustment = findViewById(R.id.tvClaimAdjustment);
        tvWear = findViewById(R.id.tvWear);
        tvAdjustment = findViewById(R.id.tvAdjustment);
        tvTAx = findViewById(R.id.tvTAx);
        tvRemark = findViewById(R.id.tvRemark);
        tvFinalAmount = findViewById(R.id.tvFinalAmount);

        tvModify = findViewById(R.id.tvModify);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvPercentageWear = findViewById(R.id.tvPercentageWear);
        tvChargeableAmount = findViewById(R.id.tvChargeableAmount);
        tvPleaseNote = findViewById(R.id.tvPleaseNote);


        Img_RlTYreSerialNo = findViewById(R.id.Img_RlTYreSerialNo);
        img_RlTYreDefect = findViewById(R.id.img_RlTYreDefect);
        img_RlExtra1 = findViewById(R.id.img_RlExtra1);
        img_RlExtra2 = findViewById(R.id.img_RlExtra2);
        img_RlExtra3 = findViewById(R.id.img_RlExtra3);


        // The five thumbnails open the same pager with the full list. Only the starting page
        // differs, from 0 for the serial photo to the last page for extra 3.
        Img_RlTYreSerialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager receives the image list as one JSON array string under "media" and the
                // index to open under "page".
                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                intent.putExtra("page", 0);
                startActivity(intent);
            }
        });

        img_RlTYreDefect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                intent.putExtra("page", 1);
                startActivity(intent);
            }
        });

        img_RlExtra1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                intent.putExtra("page", 2);
                startActivity(intent);
            }
        });

        img_RlExtra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                intent.putExtra("page", 3);
                startActivity(intent);
            }
        });

        img_RlExtra3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                // Extra 3 is the last entry of the list, which holds only the photos present.
                intent.putExtra("page", imageList.length() - 1);
                startActivity(intent);
            }
        });


        RlExtra1 = findViewById(R.id.RlExtra1);
        RlExtra2 = findViewById(R.id.RlExtra2);
        RlExtra3 = findViewById(R.id.RlExtra3);

        llButton = findViewById(R.id.llButton);
        llImage2 = findViewById(R.id.llImage2);

        txtImage3 = findViewById(R.id.txtImage3);
        txtImage4 = findViewById(R.id.txtImage4);
        txtImage5 = findViewById(R.id.txtImage5);

        tvEmployeeName = findViewById(R.id.tvEmployeeName);
        tvSendToWarehouse = findViewById(R.id.tvSendToWarehouse);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            // Whenever extras exist, "from" must be among them, since equalsIgnoreCase is called
            // on it directly. "claim_history" or "notification", in any letter case, means a saved
            // claim: the buttons are hidden and the claim is fetched by "claim_id". Any other
            // value means the local draft, which is shown with Modify and Submit.
            if (bundle.getString("from").equalsIgnoreCase("claim_history") ||
                    bundle.getString("from").equalsIgnoreCase("notification")) {
                llButton.setVisibility(View.GONE);
                getClaimDataVolley(bundle.getString("claim_id"));

            } else {
                llButton.setVisibility(View.VISIBLE);
                setData();
            }

        }
    }

    /**
     * Draws the local draft stored through AppUtils.setClaimHIstory and sets the wear fields that
     * the Submit handler and the OTP screen use. Each getString throws JSONException on a missing
     * key. The single catch at the end then skips all remaining rows, so a key missing from the
     * draft leaves every later view as the layout defines it.
     */
    private void setData() {
        try {
            JSONObject jsonObject = new JSONObject(AppUtils.getClaimHIstory(context));
            Log.e("detailed data", jsonObject.toString());
            // One bold span object is applied to every row. The end index is the label's length,
            // so the bold covers the label and its trailing space: "TyreSize: " is 10 characters
            // and "Pattern: " is 9. Changing a label's text means changing its number too, or the
            // bold will cut into the label or stop short of it.
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            SpannableStringBuilder build = new SpannableStringBuilder("TyreSize: " + jsonObject.getString("tvtyreSize"));
            build.setSpan(boldSpan, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTyreSize.setText(build);

            // The size code row is filled only when the draft value is non-empty; otherwise its
            // layout text remains.
            if (!jsonObject.getString("tvSizeCode").equalsIgnoreCase("")) {
                SpannableStringBuilder build1 = new SpannableStringBuilder("Size code: " + jsonObject.getString("tvSizeCode"));
                build1.setSpan(boldSpan, 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvSizeCode.setText(build1);
            }

            SpannableStringBuilder build2 = new SpannableStringBuilder("Pattern: " + jsonObject.getString("tvPattern"));
            build2.setSpan(boldSpan, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPattern.setText(build2);

            SpannableStringBuilder build3 = new SpannableStringBuilder("Tyre Serial No.: " + jsonObject.getString("etTyreSerialNumber"));
            build3.setSpan(boldSpan, 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTyreSerialNo.setText(build3);

            SpannableStringBuilder build4 = new SpannableStringBuilder("Car Model: " + jsonObject.getString("etCarManufacturer"));
            build4.setSpan(boldSpan, 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCarModel.setText(build4);

            SpannableStringBuilder build5 = new SpannableStringBuilder("Odometer Reading: " + jsonObject.getString("etOdometer"));
            build5.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOdometerReading.setText(build5);

            SpannableStringBuilder build6 = new SpannableStringBuilder("Date of Purchase: " + jsonObject.getString("etDoPurchase"));
            build6.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDAteOfPurchase.setText(build6);

            SpannableStringBuilder build7 = new SpannableStringBuilder("Date of Complaint: " + jsonObject.getString("etDoComplaint"));
            build7.setSpan(boldSpan, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDAteOfComplaint.setText(build7);

            SpannableStringBuilder build8 = new SpannableStringBuilder("Damage Condition: " + jsonObject.getString("tvDamageCondition"));
            build8.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDamageCondition.setText(build8);

            SpannableStringBuilder build9 = new SpannableStringBuilder("Damage Cause: " + jsonObject.getString("tvDamageCause"));
            build9.setSpan(boldSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDamageCause.setText(build9);

            SpannableStringBuilder build10 = new SpannableStringBuilder("Nature of Complaint: " + jsonObject.getString("etNature_of_Complaint"));
            build10.setSpan(boldSpan, 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvNatureOfComplaint.setText(build10);

            SpannableStringBuilder build11 = new SpannableStringBuilder("OE/Replacement: " + jsonObject.getString("oE_Replacement"));
            build11.setSpan(boldSpan, 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOe_Replacement.setText(build11);

            // Unlike the other rows, the original groove depth comes from AppUtils rather than
            // from the draft JSON.
            SpannableStringBuilder build12 = new SpannableStringBuilder("Original Groove Depth: " + AppUtils.getOGD(context));
            build12.setSpan(boldSpan, 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOriginalGroove.setText(build12);

            SpannableStringBuilder build13 = new SpannableStringBuilder("Remaining Groove Depth: " + jsonObject.getString("etRGDepth"));
            build13.setSpan(boldSpan, 0, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRemainingGroove.setText(build13);

            // Status is hidden for user types "2" and "3" when the launch extras carry flag
            // "claim". Every other case shows the draft's "Accepted_rejected" value. The "flag"
            // extra must be present here, since equalsIgnoreCase is called on it.
            if ((AppUtils.getUserType(context).equalsIgnoreCase("2") ||
                    AppUtils.getUserType(context).equalsIgnoreCase("3")) && bundle.getString("flag").equalsIgnoreCase("claim")) {
                tvStatus.setVisibility(View.GONE);
                tvStatus.setText("");
            } else {
                tvStatus.setVisibility(View.VISIBLE);
                SpannableStringBuilder build14 = new SpannableStringBuilder("Status: " + jsonObject.getString("Accepted_rejected"));
                build14.setSpan(boldSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvStatus.setText(build14);
            }

            // The claim adjustment value picks the row text. "Goodwill" with a non-empty percent
            // shows the goodwill percent, while "Manufacturing" and "YPP" show the manufacturing
            // defect percent under their own labels. A "Goodwill" claim with an empty percent, or
            // any other value, leaves tvGoodwill's text as it was.
            if (!jsonObject.getString("etGoodwillpercent").equalsIgnoreCase("") &&
                    jsonObject.getString("Manufacturing_Goodwill").equalsIgnoreCase("Goodwill")) {
                SpannableStringBuilder build15 = new SpannableStringBuilder("GoodWill: " + jsonObject.getString("etGoodwillpercent") + " %");
                build15.setSpan(boldSpan, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvGoodwill.setText(build15);
            } else if (jsonObject.getString("Manufacturing_Goodwill").equalsIgnoreCase("Manufacturing")) {
                SpannableStringBuilder build15 = new SpannableStringBuilder("Manufacturing Defect: " + jsonObject.getString("tvManufacturingDefect") + "%");
                build15.setSpan(boldSpan, 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvGoodwill.setText(build15);
            } else if (jsonObject.getString("Manufacturing_Goodwill").equalsIgnoreCase("YPP")) {
                SpannableStringBuilder build15 = new SpannableStringBuilder("YPP Defect: " + jsonObject.getString("tvManufacturingDefect") + "%");
                build15.setSpan(boldSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvGoodwill.setText(build15);
            }
            // Once this point is reached, the wear, chargeable amount and note rows are shown.
            // setClaimDataFromServer does not fill these three rows.
            tvPercentageWear.setVisibility(View.VISIBLE);
            tvChargeableAmount.setVisibility(View.VISIBLE);
            tvPleaseNote.setVisibility(View.VISIBLE);

            // Example: a stored "12.345" parses to 12.345f and rounds half-up to 12.35. That value
            // becomes percentWear and is printed as "Percentage Wear: 12.35%".
            percentWear = round(Float.parseFloat(jsonObject.getString("strWearPer")), 2);

            SpannableStringBuilder build17 = new SpannableStringBuilder("Percentage Wear: " + round(Float.parseFloat(jsonObject.getString("strWearPer")), 2) + "%");
            build17.setSpan(boldSpan, 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPercentageWear.setText(build17);

            strWearPer = jsonObject.getString("strWearPer");
            // Holds the same rounded value as percentWear, kept separately because the amount
            // branch below may change it.
            percentageWear = round(Float.parseFloat(jsonObject.getString("strWearPer")), 2);

            // Up to 50% wear, a whole-number INR amount is shown; above 50%, a fixed message
            // replaces it. The 0-to-1 step means a wear of 0 is still charged as 1%.
            if (percentageWear <= 50) {
                if (percentageWear == 0) {
                    percentageWear = 1;
                }
                // Wear share of the YRP, plus 28% on top of it, plus the handling charge
                float firstAmount = (Float.valueOf(AppUtils.getYRP(context)) / 100) * percentageWear;

                Log.e("YRP", "***" + AppUtils.getYRP(context));
                Log.e("firstAmnt", "***" + firstAmount);
                float secAmount = (firstAmount * 28) / 100;
                Log.e("secAmount", "***" + secAmount);
                Log.e("HandlingCharge", "***" + AppUtils.getHandlingCharge(context));
                // Worked example with YRP 5000, wear 12.35 and a handling charge of 100: first =
                // 5000 / 100 * 12.35 = 617.5, second = 617.5 * 28 / 100 = 172.9, total = 617.5 +
                // 172.9 + 100 = 890.4, which the int cast truncates to 890. With wear 0, the 1%
                // substitute gives first 50 and second 14.
                int finalAmnt = (int) (firstAmount + secAmount + AppUtils.getHandlingCharge(context));
                Log.e("finalAmnt", "***" + finalAmnt);

                // The bold span of 19 covers "Chargeable Amount*:", and the amount follows after "
                // INR ".
                SpannableStringBuilder build14 = new SpannableStringBuilder("Chargeable Amount*: INR " + finalAmnt + "  (inclusive all taxes)");
                build14.setSpan(boldSpan, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvChargeableAmount.setText(build14);

            } else {
                // No amount is computed in this case. The Submit handler later asks for
                // confirmation in the same above-50 case, using percentWear.
                SpannableStringBuilder build14 = new SpannableStringBuilder("Chargeable Amount*: Wear percentage more than 50%, contact your respective Yokohama representative.");
                build14.setSpan(boldSpan, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvChargeableAmount.setText(build14);
            }
            SpannableStringBuilder build15 = new SpannableStringBuilder("T&C*: The above-mentioned amount and percentage wear is provisional, based on the primary information filled in at the point of sales. The final amount shall be calculated upon review by Yokohama India representative as per Yokohama India warranty policy.");
            build15.setSpan(boldSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPleaseNote.setText(build15);


            SpannableStringBuilder build18 = new SpannableStringBuilder("Approx Running Km: " + jsonObject.getString("etRunningKm"));
            build18.setSpan(boldSpan, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvApproxRunningKm.setText(build18);

            SpannableStringBuilder build19 = new SpannableStringBuilder("Invoice Number: " + jsonObject.getString("etInvoice_Number"));
            build19.setSpan(boldSpan, 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvInvoiceNumber.setText(build19);

            SpannableStringBuilder build20 = new SpannableStringBuilder("Warranty Registration Number: " + jsonObject.getString("etwarrantyCardNumber"));
            build20.setSpan(boldSpan, 0, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvWarantyCardNumber.setText(build20);

            // Dealer name, state and city are displayed as stored, with no label added, and the
            // bold covers the first 12, 13 and 12 characters of the stored text. getParams strips
            // the prefixes "Dealer Name: " and "Dealer City: " from the same stored values before
            // sending them.
            SpannableStringBuilder build21 = new SpannableStringBuilder(jsonObject.getString("etDealerName"));
            build21.setSpan(boldSpan, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDealerName.setText(build21);

            SpannableStringBuilder build22 = new SpannableStringBuilder(jsonObject.getString("tvState"));
            build22.setSpan(boldSpan, 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvState.setText(build22);

            // An empty city hides the row instead of showing blank text.
            if (!jsonObject.getString("etcity").equalsIgnoreCase("")) {
                SpannableStringBuilder build23 = new SpannableStringBuilder(jsonObject.getString("etcity"));
                build23.setSpan(boldSpan, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCity.setText(build23);
            } else {
                tvCity.setVisibility(View.GONE);
            }
            SpannableStringBuilder build24 = new SpannableStringBuilder("Customer Name: " + jsonObject.getString("etcustomerName"));
            build24.setSpan(boldSpan, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCustomerName.setText(build24);

            SpannableStringBuilder build25 = new SpannableStringBuilder("Customer Phone No.: " + jsonObject.getString("etcustomerPhone"));
            build25.setSpan(boldSpan, 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCustomerPhone.setText(build25);

            SpannableStringBuilder build26 = new SpannableStringBuilder("Purchase From(Dealer Name): " + jsonObject.getString("etPFDealerName"));
            build26.setSpan(boldSpan, 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPurchaseDealer.setText(build26);

            SpannableStringBuilder build28 = new SpannableStringBuilder("Invoice Date: " + jsonObject.getString("etInvoiceDate"));
            build28.setSpan(boldSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvInvoiceDate.setText(build28);

            // The row shows the display value "Manufacturing_Goodwill". The value sent to the
            // server is the separate "str_man_or_goodwill".
            SpannableStringBuilder build29 = new SpannableStringBuilder("Claim Adjustment: " + jsonObject.getString("Manufacturing_Goodwill"));
            build29.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvClaimAdjustment.setText(build29);

            // Like the dealer rows, tvWear shows the stored text as it is, with its first 6
            // characters in bold.
            SpannableStringBuilder build30 = new SpannableStringBuilder(jsonObject.getString("tvWear"));
            build30.setSpan(boldSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvWear.setText(build30);

            // An empty tax percent hides the row here, but the visibility pass further down can
            // make it visible again.
            if (!jsonObject.getString("etTaxpercent").equalsIgnoreCase("")) {
                SpannableStringBuilder build32 = new SpannableStringBuilder("Tax: " + jsonObject.getString("etTaxpercent") + " %");
                build32.setSpan(boldSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTAx.setText(build32);

            } else {
                tvTAx.setVisibility(View.GONE);
            }

            // The assigned employee row appears only when the draft holds a chosen employee.
            if (jsonObject.getString("str_selected_employee").equalsIgnoreCase("")) {
                tvEmployeeName.setVisibility(View.GONE);
                tvEmployeeName.setText("");

            } else {
                tvEmployeeName.setVisibility(View.VISIBLE);
                SpannableStringBuilder build100 = new SpannableStringBuilder("Assign to YIN: " + jsonObject.getString("str_selected_employee"));
                build100.setSpan(boldSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvEmployeeName.setText(build100);
            }

            // For user type "1" with flag "claim", the warehouse row is hidden. Otherwise "1"
            // shows Yes, "0" shows No and empty hides the row. Any other value leaves the row's
            // visibility and text untouched.
            if (AppUtils.getUserType(context).equalsIgnoreCase("1") && bundle.getString("flag").equalsIgnoreCase("claim")) {
                tvSendToWarehouse.setVisibility(View.GONE);
                tvSendToWarehouse.setText("");

            } else {
                if (jsonObject.getString("str_send_to_warehouse_status").equalsIgnoreCase("")) {
                    tvSendToWarehouse.setVisibility(View.GONE);
                    tvSendToWarehouse.setText("");

                } else if (jsonObject.getString("str_send_to_warehouse_status").equalsIgnoreCase("1")) {
                    tvSendToWarehouse.setVisibility(View.VISIBLE);
                    SpannableStringBuilder build101 = new SpannableStringBuilder("Send To Warehouse: Yes");
                    build101.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvSendToWarehouse.setText(build101);

                } else if (jsonObject.getString("str_send_to_warehouse_status").equalsIgnoreCase("0")) {
                    tvSendToWarehouse.setVisibility(View.VISIBLE);
                    SpannableStringBuilder build101 = new SpannableStringBuilder("Send To Warehouse: No");
                    build101.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvSendToWarehouse.setText(build101);
                }
            }


            // The remark row is filled even when the remark is empty, showing just the label.
            SpannableStringBuilder build35 = new SpannableStringBuilder("Remark: " + jsonObject.getString("etRemark"));
            build35.setSpan(boldSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRemark.setText(build35);


            // This inner try keeps a failure in the final amount row from skipping the rows after
            // it. Both branches leave tvFinalAmount hidden.
            try {
                if (!jsonObject.getString("tvFinalAmount").equalsIgnoreCase("")) {
                    SpannableStringBuilder build31 = new SpannableStringBuilder(jsonObject.getString("tvFinalAmount"));
                    build31.setSpan(boldSpan, 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvFinalAmount.setText(build31);
                    tvFinalAmount.setVisibility(View.GONE);

                } else {
                    tvFinalAmount.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Final visibility pass for the amount rows; it runs after the rows above, so its
            // choice is the one that holds. User type "2" or a stored "Rejected" hides them.
            // Otherwise tax, wear, adjustment and goodwill are made visible, overriding the
            // earlier hiding of an empty tax row. tvFinalAmount is not made visible in either
            // branch.
            if (AppUtils.getUserType(context).equalsIgnoreCase("2") ||
                    AppUtils.getAcceptedRejeted(context).equalsIgnoreCase("Rejected")) {
                tvFinalAmount.setVisibility(View.GONE);
                tvTAx.setVisibility(View.GONE);
                tvWear.setVisibility(View.GONE);
                tvClaimAdjustment.setVisibility(View.GONE);
                tvGoodwill.setVisibility(View.GONE);

            } else {
                tvTAx.setVisibility(View.VISIBLE);
                tvWear.setVisibility(View.VISIBLE);
                tvClaimAdjustment.setVisibility(View.VISIBLE);
                tvGoodwill.setVisibility(View.VISIBLE);
            }


            // The five image path keys are read here first, so a missing one throws before any
            // image is added or loaded.
            Log.e("Image path 1 is", "****" + jsonObject.getString("img_RlTYreSerialNoPath"));
            Log.e("Image path 2 is", "****" + jsonObject.getString("img_RlTYreDefectPath"));
            Log.e("Image path 3 is", "****" + jsonObject.getString("img_RlExtra1Path"));
            Log.e("Image path 4 is", "****" + jsonObject.getString("img_RlExtra2Path"));
            Log.e("Image path 5 is", "****" + jsonObject.getString("img_RlExtra3Path"));

            // Only non-empty paths are appended, in this fixed order. The list therefore holds 0
            // to 5 entries, and entries after a missing photo move up one place.
            if (!jsonObject.getString("img_RlTYreSerialNoPath").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("img_RlTYreSerialNoPath"));
            if (!jsonObject.getString("img_RlTYreDefectPath").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("img_RlTYreDefectPath"));
            if (!jsonObject.getString("img_RlExtra1Path").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("img_RlExtra1Path"));
            if (!jsonObject.getString("img_RlExtra2Path").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("img_RlExtra2Path"));
            if (!jsonObject.getString("img_RlExtra3Path").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("img_RlExtra3Path"));

            // The serial and defect photos are loaded without an emptiness check, unlike the three
            // extras below.
            File imgFile = new File(jsonObject.getString("img_RlTYreSerialNoPath"));
            File imgFile2 = new File(jsonObject.getString("img_RlTYreDefectPath"));

            // Local files are loaded with MemoryPolicy.NO_CACHE, which skips Picasso's memory
            // cache lookup, so each load decodes the file on disk instead of reusing a cached
            // bitmap.
            Picasso.with(context)
                    .load(imgFile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(Img_RlTYreSerialNo);

            Picasso.with(context)
                    .load(imgFile2)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(img_RlTYreDefect);

            // Each extra photo either loads into its thumbnail or has its container and caption
            // hidden.
            if (!jsonObject.getString("img_RlExtra1Path").equalsIgnoreCase("")) {
                File imgExtra1 = new File(jsonObject.getString("img_RlExtra1Path"));
                Picasso.with(context)
                        .load(imgExtra1)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(img_RlExtra1);
            } else {
                RlExtra1.setVisibility(View.GONE);
                txtImage3.setVisibility(View.GONE);

            }
            if (!jsonObject.getString("img_RlExtra2Path").equalsIgnoreCase("")) {
                File imgExtra2 = new File(jsonObject.getString("img_RlExtra2Path"));
                Picasso.with(context)
                        .load(imgExtra2)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(img_RlExtra2);
            } else {
                // A missing extra 2 hides its caption, its container and the whole llImage2 row.
                txtImage4.setVisibility(View.GONE);
                RlExtra2.setVisibility(View.GONE);
                llImage2.setVisibility(View.GONE);
            }

            if (!jsonObject.getString("img_RlExtra3Path").equalsIgnoreCase("")) {
                // This check runs after the one for extra 2, so a present extra 3 shows llImage2
                // again even when extra 2 hid it.
                llImage2.setVisibility(View.VISIBLE);
                File imgExtra3 = new File(jsonObject.getString("img_RlExtra3Path"));
                Picasso.with(context)
                        .load(imgExtra3)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(img_RlExtra3);
            } else {
                txtImage5.setVisibility(View.GONE);
                RlExtra3.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // Reached on any missing draft key. Rows already set keep their values, and the rest
            // stay as laid out.
            e.printStackTrace();
        }
    }

    /**
     * Uses the toolbar as the action bar, with an up arrow and no title. The arrow only finishes
     * this activity, which returns to the one below it.
     */
    private void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Modify only finishes this screen, handing control back to whatever launched it. Submit posts
     * the claim.
     */
    private void setListener() {
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // percentWear is the rounded wear from setData. Up to 50 the claim is posted at
                // once; above 50 a dialog asks first, and Yes posts it the same way. Both paths
                // send "0" as the month check flag.
                if (percentWear <= 50) {
                    submitClaim("0");

                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ClaimDetailActivity.this);
                    builder.setMessage("Wear% is more then 50%, Do you still want to proceed!");
                    builder.setTitle("Alert !");
                    // With setCancelable(false), the dialog closes only through Yes or No.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            submitClaim("0");
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    final AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });
    }


    /**
     * Posts the stored draft and its photos as one multipart request. isWarrantyMonthCheck is sent
     * as "is_warranty_month_check", and the success "2" path calls this method again with "1"
     * after the user agrees. A non-cancellable progress dialog stays up until either listener
     * dismisses it.
     */
    private void submitClaim(final String isWarrantyMonthCheck) {

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        // Each call creates its own queue and stops it once its one request finishes, so no queue
        // threads outlive the request.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        // Base URL and path come from string resources; submitData posts to the same endpoint.
        String urlEnd = getString(R.string.url_base) + getString(R.string.url_new_claim);

        // The listener receives the raw NetworkResponse, so the body bytes are decoded below. The
        // form fields come from getParams and the files from getByteData.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, urlEnd, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                pDialog.dismiss();

                // The body is decoded with the platform default charset. It must be a JSON object
                // holding a "CommandResult" object; any parse or missing-key failure lands in the
                // catch and shows the generic problem toast.
                String resultResponse = new String(response.data);
                try {
                    JSONObject json = new JSONObject(resultResponse);
                    Log.e("data", "****" + json);
                    JSONObject object = json.getJSONObject("CommandResult");
                    // "success" is compared as a string. "1" means the claim was accepted, "2"
                    // asks the user to confirm and resubmit, and anything else shows the server's
                    // "message".
                    if (object.getString("success").equalsIgnoreCase("1")) {
                        // Stores empty strings for the draft and for each id the form kept, then
                        // resets the mobile-number flag. From here on setData and getParams can no
                        // longer rebuild this claim from AppUtils.
                        AppUtils.setClaimHIstory(context, "");
                        AppUtils.setTyreDetails(context, "");
                        AppUtils.setCustomerWarrantyDetails(context, "");
                        AppUtils.setTyrePhotos(context, "");
                        AppUtils.setDealerInfo(context, "");
                        AppUtils.setStatus(context, "");
                        AppUtils.setDamageCondId(context, "");
                        AppUtils.setDamageCauseId(context, "");
                        AppUtils.setTyreId(context, "");
                        AppUtils.setTyrePriceId(context, "");
                        AppUtils.setCustomerMobileNumberExist(context, false);

                        // The new claim's id is read from "data" and kept for openOtpScreen.
                        claimId = object.getJSONObject("data").getString("id");

                        // With the AI module off, the OTP screen opens straight away. With it on,
                        // the first entry of "ai_module_images" is requested and uploadImage
                        // chains the rest. aiCount is reset first, so a second submission starts
                        // again at entry 0.
                        if (!AppUtils.isAIModuleOn(context)) {
                            openOtpScreen();

                        } else {
                            aiCount = 0;
                            aiImageUploadList = object.getJSONObject("data").getJSONArray("ai_module_images");
                            // If the list is empty, no fetch starts and the OTP screen opens
                            // straight away.
                            if (aiImageUploadList.length() > 0) {
                                JSONObject jsonObject = aiImageUploadList.getJSONObject(aiCount);
                                uploadImage(jsonObject.getString("url"), jsonObject.getString("label"));
                            } else {
                                openOtpScreen();
                            }
                        }


                    } else if (object.getString("success").equalsIgnoreCase("2")) {
                        // Success "2" carries a question in "message". Yes resubmits the whole
                        // request with the month check set to "1"; No only closes the dialog,
                        // leaving the stored draft in place.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ClaimDetailActivity.this);
                        builder.setMessage(object.getString("message"));
                        builder.setTitle("Alert !");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Yes confirms the month check, so the claim is sent again with "1".
                                submitClaim("1");
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        final AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        // Any other success value is shown as a short toast of the server message.
                        // The draft is kept, so Submit can be tried again.
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // JSON and key errors end here, including a missing "data" or "id" on success.
                    // If the failure came after the clearing step, the stored draft is already
                    // empty.
                    e.printStackTrace();
                    Toast.makeText(context, R.string.message_problem, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed first, so it does not stay up after a failure.
                pDialog.dismiss();

                // errorMessage is only logged; the user always sees the generic problem toast
                // below.
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    // These are exact class comparisons, so a subclass of TimeoutError or
                    // NoConnectionError falls through and keeps "Unknown error".
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    // When a response is present, its body must be JSON holding both "status" and
                    // "message". If either is missing, the JSONException leaves errorMessage at
                    // "Unknown error", whatever the status code.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Only 404, 401, 400 and 500 change the text; other codes keep "Unknown
                        // error". Example: a 401 with message "Token expired" logs "Token expired
                        // Please login again".
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Toast.makeText(context, R.string.message_problem, Toast.LENGTH_SHORT).show();
                Log.i("Error", errorMessage);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The Authorization header carries AppUtils.getAuthorizationToken() as it is; no
                // scheme prefix is added here.
                Map<String, String> headers = new HashMap<>();
                String creds = AppUtils.getAuthorizationToken();
                headers.put("Authorization", creds);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Form fields are rebuilt from the stored draft when the request is sent, combined
                // with the ids the form kept in AppUtils. A missing draft key throws into the
                // catch below, and then only the fields put before it are sent.
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject(AppUtils.getClaimHIstory(context));

                    String formattedDealerName, formattedDealerCity;
                    // The stored dealer name and city include display prefixes, which replace
                    // drops: "Dealer Name: North Depot" becomes "North Depot". replace removes
                    // every occurrence, not only a leading one, and leaves a value without the
                    // prefix unchanged.
                    formattedDealerName = jsonObject.getString("etDealerName").replace("Dealer Name: ", "");
                    formattedDealerCity = jsonObject.getString("etcity").replace("Dealer City: ", "");

                    params.put("user_id", AppUtils.getUserId(context));
                    params.put("user_role", AppUtils.getUserType(context));
                    params.put("tyre_size", AppUtils.getTyreId(context));
                    params.put("tyre_price_id", AppUtils.getTyrePriceId(context));
                    params.put("tyre_serial_no", jsonObject.getString("etTyreSerialNumber"));
                    params.put("car_manufacturer", jsonObject.getString("etCarManufacturer"));
                    params.put("car_model", jsonObject.getString("etCarModel"));
                    params.put("odometer_reading", jsonObject.getString("etOdometer"));
                    // The dates sent are the "strDOC", "strDOP" and "strInvdate" values, not the
                    // display values that setData shows from "etDoComplaint", "etDoPurchase" and
                    // "etInvoiceDate".
                    params.put("date_of_complaint", jsonObject.getString("strDOC"));
                    params.put("date_of_purchase", jsonObject.getString("strDOP"));
                    params.put("damage_condition", AppUtils.getDamageCondId(context));
                    params.put("damage_cause", AppUtils.getDamageCauseId(context));
                    params.put("nature_of_complaint", jsonObject.getString("etNature_of_Complaint"));
                    // oe_replacement, status and claim_adjustment likewise send the stored value
                    // strings rather than the text setData displays.
                    params.put("oe_replacement", jsonObject.getString("strOeReplValue"));
                    params.put("rgd", jsonObject.getString("etRGDepth"));
                    params.put("status", jsonObject.getString("strStatusValue"));
                    params.put("approx_running", jsonObject.getString("etRunningKm"));
                    params.put("invoice_number", jsonObject.getString("etInvoice_Number"));
                    params.put("invoice_date", jsonObject.getString("strInvdate"));
                    params.put("warranty_card_number", jsonObject.getString("etwarrantyCardNumber"));
                    params.put("dealer_id", jsonObject.getString("strycnId"));
                    params.put("dealer_name", formattedDealerName);
                    params.put("dealer_state_id", AppUtils.getStateId(context));
                    params.put("dealer_city", formattedDealerCity);
                    params.put("purchase_from_dealer", jsonObject.getString("etPFDealerName"));
                    params.put("customer_name", jsonObject.getString("etcustomerName"));
                    params.put("customer_phone", jsonObject.getString("etcustomerPhone"));
                    params.put("purchase_from_id", jsonObject.getString("strPurchaseFrmYcnId"));
                    params.put("remark", jsonObject.getString("etRemark"));
                    params.put("claim_adjustment", jsonObject.getString("str_man_or_goodwill"));
                    // wear_percent sends the unrounded stored text, while setData shows and tests
                    // a rounded copy.
                    params.put("wear_percent", jsonObject.getString("strWearPer"));
                    params.put("tax_percent", jsonObject.getString("etTaxpercent"));
                    params.put("final_amount", jsonObject.getString("strFinalAmnt"));
                    params.put("mnf_defect_percent", jsonObject.getString("strManDfctPer"));
                    params.put("goodwill_percent", jsonObject.getString("etGoodwillpercent"));
                    params.put("adjustment_percent", jsonObject.getString("etAdjustmentPercent"));
                    params.put("employee_id", jsonObject.getString("str_selected_employee_id"));
                    params.put("tyre_pattern", jsonObject.getString("tvPattern"));
                    // Submit passes "0"; the re-post after a success "2" confirmation passes "1".
                    params.put("is_warranty_month_check", isWarrantyMonthCheck);
                    // A stored "1" is sent as "1"; "2", empty or any other value is sent as "0".
                    if (jsonObject.getString("str_send_to_warehouse_status").equalsIgnoreCase("1")) {
                        params.put("sent_warehouse", "1");
                    } else if (jsonObject.getString("str_send_to_warehouse_status").equalsIgnoreCase("2")) {
                        params.put("sent_warehouse", "0");
                    } else {
                        params.put("sent_warehouse", "0");
                    }

                } catch (Exception e) {
                    // On failure, the map holds only the entries put before the failing key, and
                    // it is still returned and sent.
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // Photos are taken from the ImageViews' current drawables, not read from the
                // stored paths. Each part therefore holds whatever Picasso has loaded into that
                // view when the body is built. Serial and defect are always added; each extra is
                // added only when its stored path is non-empty.
                Map<String, DataPart> params = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject(AppUtils.getClaimHIstory(context));

                    // The map keys are the server field names. The file name inside each DataPart
                    // is a fixed string, whatever the photo.
                    params.put("tyre_serial", new DataPart("file_avatar.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), Img_RlTYreSerialNo.getDrawable()), "image/jpeg"));
                    params.put("tyre_defect", new DataPart("file_cover.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), img_RlTYreDefect.getDrawable()), "image/jpeg"));

                    if (!jsonObject.getString("img_RlExtra1Path").equalsIgnoreCase("")) {
                        params.put("extra1_name", new DataPart("file_cover1.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), img_RlExtra1.getDrawable()), "image/jpeg"));
                    }
                    if (!jsonObject.getString("img_RlExtra2Path").equalsIgnoreCase("")) {
                        params.put("extra2_name", new DataPart("file_cover2.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), img_RlExtra2.getDrawable()), "image/jpeg"));
                    }
                    if (!jsonObject.getString("img_RlExtra3Path").equalsIgnoreCase("")) {
                        params.put("extra3_name", new DataPart("file_cover3.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), img_RlExtra3.getDrawable()), "image/jpeg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        // Sets a 60 s socket timeout and zero retries, so a slow POST is not sent twice, and turns
        // off response caching.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyMultipartRequest.setShouldCache(false);
        requestQueue.add(volleyMultipartRequest);
    }

    /**
     * Builds the same claim post with the Apache multipart entity, attaching the photo files from
     * their stored paths instead of the displayed drawables. It posts through
     * AsyncPostDataFileResponse with request code 1, whose reply arrives in onPostRequestSucess.
     * Unlike submitClaim, it sends no employee, pattern, month check or warehouse fields.
     */
    private void submitData() {

        // All text parts are encoded as UTF-8.
        Charset charset = Charset.forName("UTF-8");
        MultipartEntity multipartEntity = new MultipartEntity();

        try {
            JSONObject jsonObject = new JSONObject(AppUtils.getClaimHIstory(context));

            String formattedDealerName, formattedDealerCity;
            formattedDealerName = jsonObject.getString("etDealerName").replace("Dealer Name: ", "");
            formattedDealerCity = jsonObject.getString("etcity").replace("Dealer City: ", "");

            StringBody user_id = new StringBody(AppUtils.getUserId(context), charset);
            StringBody user_role = new StringBody(AppUtils.getUserType(context), charset);

            StringBody tyre_size = new StringBody(AppUtils.getTyreId(context), charset);
            StringBody price_id = new StringBody(AppUtils.getTyrePriceId(context), charset);

            StringBody tyre_serial_no = new StringBody(jsonObject.getString("etTyreSerialNumber"), charset);
            StringBody car_manufacturer = new StringBody(jsonObject.getString("etCarManufacturer"), charset);
            StringBody car_model = new StringBody(jsonObject.getString("etCarModel"), charset);
            StringBody odometer_reading = new StringBody(jsonObject.getString("etOdometer"), charset);
            StringBody date_of_complaint = new StringBody(jsonObject.getString("strDOC"), charset);
            StringBody date_of_purchase = new StringBody(jsonObject.getString("strDOP"), charset);
            StringBody damage_condition = new StringBody(AppUtils.getDamageCondId(context), charset);
            StringBody damage_cause = new StringBody(AppUtils.getDamageCauseId(context), charset);
            StringBody nature_of_complaint = new StringBody(jsonObject.getString("etNature_of_Complaint"), charset);
            StringBody oe_replacement = new StringBody(jsonObject.getString("strOeReplValue"), charset);
            StringBody rgd = new StringBody(jsonObject.getString("etRGDepth"), charset);
            StringBody status = new StringBody(jsonObject.getString("strStatusValue"), charset);
            StringBody approx_running = new StringBody(jsonObject.getString("etRunningKm"), charset);
            StringBody invoice_number = new StringBody(jsonObject.getString("etInvoice_Number"), charset);
            StringBody invoice_date = new StringBody(jsonObject.getString("strInvdate"), charset);
            StringBody warranty_card_number = new StringBody(jsonObject.getString("etwarrantyCardNumber"), charset);

            StringBody dealer_id = new StringBody(jsonObject.getString("strycnId"), charset);

            StringBody dealer_name = new StringBody(formattedDealerName, charset);

            StringBody dealer_state_id = new StringBody(AppUtils.getStateId(context), charset);
            StringBody dealer_city = new StringBody(formattedDealerCity, charset);
            StringBody purchase_from_dealer = new StringBody(jsonObject.getString("etPFDealerName"), charset);
            StringBody customer_name = new StringBody(jsonObject.getString("etcustomerName"), charset);
            StringBody customer_phone = new StringBody(jsonObject.getString("etcustomerPhone"), charset);
            StringBody purchase_from_id = new StringBody(jsonObject.getString("strPurchaseFrmYcnId"), charset);
            StringBody remark = new StringBody(jsonObject.getString("etRemark"), charset);
            StringBody claim_adjustment = new StringBody(jsonObject.getString("str_man_or_goodwill"), charset);
            StringBody wear_percent = new StringBody(jsonObject.getString("strWearPer"), charset);
            StringBody tax_percent = new StringBody(jsonObject.getString("etTaxpercent"), charset);
            StringBody final_amount = new StringBody(jsonObject.getString("strFinalAmnt"), charset);
            StringBody mnf_defect_percent = new StringBody(jsonObject.getString("strManDfctPer"), charset);
            StringBody goodwill_percent = new StringBody(jsonObject.getString("etGoodwillpercent"), charset);
            StringBody adjustment_percent = new StringBody(jsonObject.getString("etAdjustmentPercent"), charset);

            // File parts are added before the text parts, and the text parts are added only after
            // every StringBody has been built.
            multipartEntity.addPart("tyre_serial", new FileBody(new File(jsonObject.getString("img_RlTYreSerialNoPath"))));
            multipartEntity.addPart("tyre_defect", new FileBody(new File(jsonObject.getString("img_RlTYreDefectPath"))));
            if (!jsonObject.getString("img_RlExtra1Path").equalsIgnoreCase("")) {
                multipartEntity.addPart("extra1_name", new FileBody(new File(jsonObject.getString("img_RlExtra1Path"))));
            }
            if (!jsonObject.getString("img_RlExtra2Path").equalsIgnoreCase("")) {
                multipartEntity.addPart("extra2_name", new FileBody(new File(jsonObject.getString("img_RlExtra2Path"))));
            }
            if (!jsonObject.getString("img_RlExtra3Path").equalsIgnoreCase("")) {
                multipartEntity.addPart("extra3_name", new FileBody(new File(jsonObject.getString("img_RlExtra3Path"))));
            }

            // Field names match those in submitClaim's getParams.
            multipartEntity.addPart("user_id", user_id);
            multipartEntity.addPart("user_role", user_role);
            multipartEntity.addPart("tyre_size", tyre_size);
            multipartEntity.addPart("tyre_price_id", price_id);
            multipartEntity.addPart("tyre_serial_no", tyre_serial_no);
            multipartEntity.addPart("car_manufacturer", car_manufacturer);
            multipartEntity.addPart("car_model", car_model);
            multipartEntity.addPart("odometer_reading", odometer_reading);
            multipartEntity.addPart("date_of_complaint", date_of_complaint);
            multipartEntity.addPart("date_of_purchase", date_of_purchase);
            multipartEntity.addPart("damage_condition", damage_condition);
            multipartEntity.addPart("damage_cause", damage_cause);
            multipartEntity.addPart("nature_of_complaint", nature_of_complaint);
            multipartEntity.addPart("oe_replacement", oe_replacement);
            multipartEntity.addPart("rgd", rgd);
            multipartEntity.addPart("status", status);
            multipartEntity.addPart("approx_running", approx_running);
            multipartEntity.addPart("invoice_number", invoice_number);
            multipartEntity.addPart("invoice_date", invoice_date);
            multipartEntity.addPart("warranty_card_number", warranty_card_number);
            multipartEntity.addPart("dealer_id", dealer_id);
            multipartEntity.addPart("dealer_name", dealer_name);

            multipartEntity.addPart("dealer_state_id", dealer_state_id);
            multipartEntity.addPart("dealer_city", dealer_city);
            multipartEntity.addPart("purchase_from_dealer", purchase_from_dealer);
            multipartEntity.addPart("customer_name", customer_name);
            multipartEntity.addPart("customer_phone", customer_phone);
            multipartEntity.addPart("purchase_from_id", purchase_from_id);
            multipartEntity.addPart("remark", remark);
            multipartEntity.addPart("claim_adjustment", claim_adjustment);
            multipartEntity.addPart("wear_percent", wear_percent);
            multipartEntity.addPart("tax_percent", tax_percent);
            multipartEntity.addPart("final_amount", final_amount);
            multipartEntity.addPart("mnf_defect_percent", mnf_defect_percent);
            multipartEntity.addPart("goodwill_percent", goodwill_percent);
            multipartEntity.addPart("adjustment_percent", adjustment_percent);

        } catch (UnsupportedEncodingException | JSONException e) {
            // A draft key missing before the file parts leaves the entity empty. One missing
            // during the extra checks leaves only the photo parts added so far. Either way the
            // entity is still posted below when the network is available.
            e.printStackTrace();
        }

        try {
            // Network availability is checked only here, after the entity is built. Without a
            // network, a network problem toast is shown and nothing is posted.
            if (AppUtils.isNetworkAvailable(context)) {
                String url = getString(R.string.url_base) + getString(R.string.url_new_claim);
                new AsyncPostDataFileResponse(context, 1, multipartEntity, url);

            } else {
                Toast.makeText(context, getResources().getString(R.string.message_network_problem), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e("exception", e.getMessage());
        }
    }

    @Override
    public void onPostRequestSucess(int requestCode, String result) {
        // Shared callback for the AsyncPost helpers, dispatched on requestCode: 1 is a claim post
        // and 2 is a detail fetch. Any parse failure or missing key shows the error_null_cursor
        // toast.
        Log.e("reponse ", "*****" + result);
        try {
            // On a code 1 success, the same stored claim data as in submitClaim is cleared, except
            // the mobile-number flag. The dashboard then opens, and finishAffinity closes this
            // activity and those below it in the task, so Back does not return to the form.
            if (requestCode == 1) {
                JSONObject json = new JSONObject(result);
                JSONObject jsonobj = json.getJSONObject("CommandResult");
                if (jsonobj.getString("success").equalsIgnoreCase("1")) {
                    AppUtils.setClaimHIstory(context, "");
                    AppUtils.setTyreDetails(context, "");
                    AppUtils.setCustomerWarrantyDetails(context, "");
                    AppUtils.setTyrePhotos(context, "");
                    AppUtils.setDealerInfo(context, "");
                    AppUtils.setStatus(context, "");
                    AppUtils.setDamageCondId(context, "");
                    AppUtils.setDamageCauseId(context, "");
                    AppUtils.setTyreId(context, "");
                    AppUtils.setTyrePriceId(context, "");

                    startActivity(new Intent(context, DashBoardActivity.class));
                    finishAffinity();

                } else {
                    Toast.makeText(context, jsonobj.getString("message"), Toast.LENGTH_LONG).show();
                }

            } else if (requestCode == 2) {
                // Code 2 carries claim details, and on success "data" is drawn the same way as
                // after a Volley detail fetch.
                Log.e("reponse", "*****" + result);
                JSONObject json = new JSONObject(result);
                JSONObject jsonobj = json.getJSONObject("CommandResult");
                if (jsonobj.getString("success").equalsIgnoreCase("1")) {
                    JSONObject object = jsonobj.getJSONObject("data");
                    setClaimDataFromServer(object);

                } else {
                    Toast.makeText(context, jsonobj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.error_null_cursor), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String result) {
        // Failures of either request code get the same long toast; result is not shown.
        Toast.makeText(context, getString(R.string.error_null_cursor), Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches claim details through AsyncPostDataResp as a form post with one "claim_id" field and
     * request code 2; the reply reaches onPostRequestSucess. Network availability is checked
     * first, and without it only a toast is shown.
     */
    private void getClaimData(String claimId) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("claim_id", claimId));
                new AsyncPostDataResp(this, 2, nameValuePairs, getString(R.string.url_base) + getString(R.string.url_claim_detail));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(context, getString(R.string.message_network_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches a saved claim's details with Volley and draws them with setClaimDataFromServer. The
     * request is a multipart POST carrying claim_id, user_id and user_role as text parts, with no
     * files.
     */
    private void getClaimDataVolley(final String claimId) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        // Unlike submitClaim's dialog, this one is cancellable, so the user can dismiss it while
        // the request continues.
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        String urlEnd = getString(R.string.url_base) + getString(R.string.url_claim_detail);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, urlEnd, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                pDialog.dismiss();
                String resultResponse = new String(response.data);
                Log.e("ClaimDetailsResp", "*****" + resultResponse);
                try {
                    JSONObject json = new JSONObject(resultResponse);
                    JSONObject jsonobj = json.getJSONObject("CommandResult");
                    // Only success "1" draws the claim. Other values toast the server message, and
                    // parse failures are only logged, leaving the screen as laid out.
                    if (jsonobj.getString("success").equalsIgnoreCase("1")) {
                        JSONObject object = jsonobj.getJSONObject("data");
                        setClaimDataFromServer(object);

                    } else {
                        Toast.makeText(context, jsonobj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged here. Unlike submitClaim and uploadImage, no toast is
                // shown, so the screen stays as laid out.
                pDialog.dismiss();

                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String creds = AppUtils.getAuthorizationToken();
                headers.put("Authorization", creds);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // user_id and user_role are read from AppUtils when the request is sent and go
                // along with the claim id.
                params.put("claim_id", claimId);
                params.put("user_id", AppUtils.getUserId(context));
                params.put("user_role", AppUtils.getUserType(context));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // An empty file map leaves the multipart body with only the three text fields.
                Map<String, DataPart> params = new HashMap<>();
                return params;
            }
        };

        // Uses the same request settings as submitClaim: 60 s timeout, no retries, no caching.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyMultipartRequest.setShouldCache(false);
        requestQueue.add(volleyMultipartRequest);
    }

    /**
     * Draws a claim from the server's "data" object. Server values are plain, so labels such as
     * "Dealer Name: " and "City: " are added here, unlike setData. Every key except
     * "tyre_size_code" must exist; the first missing one throws into the catch at the end and
     * skips every later row. The wear, chargeable amount and note rows are left untouched.
     */
    private void setClaimDataFromServer(JSONObject jsonObject) {
        try {
            Log.e("detailed data", jsonObject.toString());
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            SpannableStringBuilder build = new SpannableStringBuilder("TyreSize: " + jsonObject.getString("tyre_size"));
            build.setSpan(boldSpan, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTyreSize.setText(build);

            // Only this key is optional: has() avoids the JSONException that a missing key would
            // raise.
            if (jsonObject.has("tyre_size_code") && !jsonObject.getString("tyre_size_code").equalsIgnoreCase("")) {
                SpannableStringBuilder build1 = new SpannableStringBuilder("Size code: " + jsonObject.getString("tyre_size_code"));
                build1.setSpan(boldSpan, 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvSizeCode.setText(build1);
            }

            SpannableStringBuilder build2 = new SpannableStringBuilder("Pattern: " + jsonObject.getString("pattern"));
            build2.setSpan(boldSpan, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPattern.setText(build2);

            SpannableStringBuilder build3 = new SpannableStringBuilder("Tyre Serial No.: " + jsonObject.getString("tyre_serial_no"));
            build3.setSpan(boldSpan, 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTyreSerialNo.setText(build3);

            SpannableStringBuilder build4 = new SpannableStringBuilder("Car Model: " + jsonObject.getString("car_manufacturer"));
            build4.setSpan(boldSpan, 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCarModel.setText(build4);

            SpannableStringBuilder build5 = new SpannableStringBuilder("Odometer Reading: " + jsonObject.getString("odometer_reading"));
            build5.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOdometerReading.setText(build5);

            SpannableStringBuilder build6 = new SpannableStringBuilder("Date of Purchase: " + jsonObject.getString("purchase_on"));
            build6.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDAteOfPurchase.setText(build6);

            SpannableStringBuilder build7 = new SpannableStringBuilder("Date of Complaint: " + jsonObject.getString("complaint_on"));
            build7.setSpan(boldSpan, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDAteOfComplaint.setText(build7);

            SpannableStringBuilder build8 = new SpannableStringBuilder("Damage Condition: " + jsonObject.getString("damage_condition"));
            build8.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDamageCondition.setText(build8);

            SpannableStringBuilder build9 = new SpannableStringBuilder("Damage Cause: " + jsonObject.getString("damage_causes"));
            build9.setSpan(boldSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDamageCause.setText(build9);

            SpannableStringBuilder build10 = new SpannableStringBuilder("Nature of Complaint: " + jsonObject.getString("nature_of_complaint"));
            build10.setSpan(boldSpan, 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvNatureOfComplaint.setText(build10);

            SpannableStringBuilder build11 = new SpannableStringBuilder("OE/Replacement: " + jsonObject.getString("oe_replacement"));
            build11.setSpan(boldSpan, 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOe_Replacement.setText(build11);

            // The original groove depth comes from "ogd" in the server data, whereas setData reads
            // it from AppUtils.
            SpannableStringBuilder build12 = new SpannableStringBuilder("Original Groove Depth: " + jsonObject.getString("ogd"));
            build12.setSpan(boldSpan, 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOriginalGroove.setText(build12);

            SpannableStringBuilder build13 = new SpannableStringBuilder("Remaining Groove Depth: " + jsonObject.getString("rgd"));
            build13.setSpan(boldSpan, 0, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRemainingGroove.setText(build13);

            // Same status rule as in setData, reading "claim_status" instead; the "flag" extra
            // must be present.
            if ((AppUtils.getUserType(context).equalsIgnoreCase("2") ||
                    AppUtils.getUserType(context).equalsIgnoreCase("3")) && bundle.getString("flag").equalsIgnoreCase("claim")) {
                tvStatus.setVisibility(View.GONE);
                tvStatus.setText("");
            } else {
                tvStatus.setVisibility(View.VISIBLE);
                SpannableStringBuilder build14 = new SpannableStringBuilder("Status: " + jsonObject.getString("claim_status"));
                build14.setSpan(boldSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvStatus.setText(build14);
            }

            SpannableStringBuilder build18 = new SpannableStringBuilder("Approx Running Km: " + jsonObject.getString("approx_running"));
            build18.setSpan(boldSpan, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvApproxRunningKm.setText(build18);

            SpannableStringBuilder build19 = new SpannableStringBuilder("Invoice Number: " + jsonObject.getString("invoice_number"));
            build19.setSpan(boldSpan, 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvInvoiceNumber.setText(build19);

            SpannableStringBuilder build20 = new SpannableStringBuilder("Warranty Registration Number: " + jsonObject.getString("warranty_card_number"));
            build20.setSpan(boldSpan, 0, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvWarantyCardNumber.setText(build20);

            // Label lengths match the bold counts: "Dealer Name: " is 13, "State: " is 7 and
            // "City: " is 6.
            SpannableStringBuilder build21 = new SpannableStringBuilder("Dealer Name: " + jsonObject.getString("dealer_name"));
            build21.setSpan(boldSpan, 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDealerName.setText(build21);

            SpannableStringBuilder build22 = new SpannableStringBuilder("State: " + jsonObject.getString("state_name"));
            build22.setSpan(boldSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvState.setText(build22);

            SpannableStringBuilder build23 = new SpannableStringBuilder("City: " + jsonObject.getString("ycn_city"));
            build23.setSpan(boldSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCity.setText(build23);

            SpannableStringBuilder build24 = new SpannableStringBuilder("Customer Name: " + jsonObject.getString("customer_name"));
            build24.setSpan(boldSpan, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCustomerName.setText(build24);

            SpannableStringBuilder build25 = new SpannableStringBuilder("Customer Phone No.: " + jsonObject.getString("customer_phone"));
            build25.setSpan(boldSpan, 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCustomerPhone.setText(build25);

            SpannableStringBuilder build26 = new SpannableStringBuilder("Purchase From(Dealer Name): " + jsonObject.getString("purchase_dealer_name"));
            build26.setSpan(boldSpan, 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPurchaseDealer.setText(build26);

            SpannableStringBuilder build28 = new SpannableStringBuilder("Invoice Date: " + jsonObject.getString("invoice_date"));
            build28.setSpan(boldSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvInvoiceDate.setText(build28);

            // The employee row is filled unconditionally here, even with an empty name, and its
            // visibility is not changed.
            SpannableStringBuilder build100 = new SpannableStringBuilder("Assign to YIN: " + jsonObject.getString("employee_name"));
            build100.setSpan(boldSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvEmployeeName.setText(build100);

            // Same hiding rule as in setData. Otherwise "sent_warehouse" is shown exactly as the
            // server sends it, rather than being mapped to Yes or No.
            if (AppUtils.getUserType(context).equalsIgnoreCase("1") && bundle.getString("flag").equalsIgnoreCase("claim")) {
                tvSendToWarehouse.setVisibility(View.GONE);
                tvSendToWarehouse.setText("");
            } else {
                tvSendToWarehouse.setVisibility(View.VISIBLE);
                SpannableStringBuilder build101 = new SpannableStringBuilder("Send To Warehouse: " + jsonObject.getString("sent_warehouse"));
                build101.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvSendToWarehouse.setText(build101);
            }

            // Adjustment, wear, goodwill, tax and final amount are drawn only for an "Accepted"
            // claim, in any letter case; any other status hides all five.
            if (jsonObject.getString("claim_status").equalsIgnoreCase("Accepted")) {
                SpannableStringBuilder build29 = new SpannableStringBuilder("Claim Adjustment: " + jsonObject.getString("claim_adjustment"));
                build29.setSpan(boldSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvClaimAdjustment.setText(build29);

                SpannableStringBuilder build30 = new SpannableStringBuilder("Wear: " + jsonObject.getString("wear_percent"));
                build30.setSpan(boldSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvWear.setText(build30);

                // claim_adjustment_flag picks the goodwill row. "1" shows the manufacturing defect
                // percent; "2" shows the goodwill percent, hidden when empty; "3" shows the same
                // defect percent under the YPP label; any other value hides the row.
                if (jsonObject.getString("claim_adjustment_flag").equalsIgnoreCase("1")) {
                    SpannableStringBuilder build15 = new SpannableStringBuilder("Manufacturing Defect: " + jsonObject.getString("mnf_defect_percent") + "%");
                    build15.setSpan(boldSpan, 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvGoodwill.setText(build15);

                } else if (jsonObject.getString("claim_adjustment_flag").equalsIgnoreCase("2")) {
                    if (!jsonObject.getString("goodwill_percent").equalsIgnoreCase("")) {
                        SpannableStringBuilder build16 = new SpannableStringBuilder("GoodWill: " + jsonObject.getString("goodwill_percent") + " %");
                        build16.setSpan(boldSpan, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvGoodwill.setText(build16);
                        // tvAdjustment is hidden only in this branch.
                        tvAdjustment.setVisibility(View.GONE);
                    } else {
                        tvGoodwill.setVisibility(View.GONE);
                    }

                } else if (jsonObject.getString("claim_adjustment_flag").equalsIgnoreCase("3")) {
                    SpannableStringBuilder build17 = new SpannableStringBuilder("YPP Defect: " + jsonObject.getString("mnf_defect_percent") + "%");
                    build17.setSpan(boldSpan, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvGoodwill.setText(build17);
                } else {
                    tvGoodwill.setVisibility(View.GONE);
                }


                // The tax row is filled even when the percent is empty, unlike setData, which
                // hides it.
                SpannableStringBuilder build32 = new SpannableStringBuilder("Tax: " + jsonObject.getString("tax_percent") + " %");
                build32.setSpan(boldSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTAx.setText(build32);

                try {
                    // "Final Amount: Rs" is 16 characters, so the bold ends at Rs and the amount
                    // follows after a space. Unlike setData, this path makes the row visible.
                    SpannableStringBuilder build31 = new SpannableStringBuilder("Final Amount: Rs " + jsonObject.getString("final_amount"));
                    build31.setSpan(boldSpan, 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvFinalAmount.setText(build31);
                    tvFinalAmount.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                tvClaimAdjustment.setVisibility(View.GONE);
                tvWear.setVisibility(View.GONE);
                tvGoodwill.setVisibility(View.GONE);
                tvTAx.setVisibility(View.GONE);
                tvFinalAmount.setVisibility(View.GONE);
            }

            SpannableStringBuilder build35 = new SpannableStringBuilder("Remark: " + jsonObject.getString("remark"));
            build35.setSpan(boldSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRemark.setText(build35);


            Log.e("Image path 1 is", "****" + jsonObject.getString("tyre_serial_no_image_name"));
            Log.e("Image path 2 is", "****" + jsonObject.getString("tyre_defect_image_name"));
            Log.e("Image path 3 is", "****" + jsonObject.getString("tyre_extra1_image_name"));
            Log.e("Image path 4 is", "****" + jsonObject.getString("tyre_extra2_image_name"));
            Log.e("Image path 5 is", "****" + jsonObject.getString("tyre_extra3_image_name"));

            // Server image names are appended with the same order and empty-skip rule as in
            // setData, and the pager receives these strings.
            if (!jsonObject.getString("tyre_serial_no_image_name").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("tyre_serial_no_image_name"));
            if (!jsonObject.getString("tyre_defect_image_name").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("tyre_defect_image_name"));
            if (!jsonObject.getString("tyre_extra1_image_name").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("tyre_extra1_image_name"));
            if (!jsonObject.getString("tyre_extra2_image_name").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("tyre_extra2_image_name"));
            if (!jsonObject.getString("tyre_extra3_image_name").equalsIgnoreCase(""))
                imageList.put(jsonObject.getString("tyre_extra3_image_name"));


            // Here the values are loaded as URL strings with Picasso's default caching, unlike the
            // local files in setData.
            Picasso.with(context)
                    .load(jsonObject.getString("tyre_serial_no_image_name"))
                    .into(Img_RlTYreSerialNo);

            Picasso.with(context)
                    .load(jsonObject.getString("tyre_defect_image_name"))
                    .into(img_RlTYreDefect);

            if (!jsonObject.getString("tyre_extra1_image_name").equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(jsonObject.getString("tyre_extra1_image_name"))
                        .into(img_RlExtra1);
            } else {
                RlExtra1.setVisibility(View.GONE);
                txtImage3.setVisibility(View.GONE);

            }
            if (!jsonObject.getString("tyre_extra2_image_name").equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(jsonObject.getString("tyre_extra2_image_name"))
                        .into(img_RlExtra2);
            } else {
                txtImage4.setVisibility(View.GONE);
                RlExtra2.setVisibility(View.GONE);
                llImage2.setVisibility(View.GONE);
            }

            // As in setData, this check runs after the one for extra 2, so llImage2 is shown
            // whenever extra 3 exists.
            if (!jsonObject.getString("tyre_extra3_image_name").equalsIgnoreCase("")) {
                llImage2.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(jsonObject.getString("tyre_extra3_image_name"))
                        .into(img_RlExtra3);
            } else {
                txtImage5.setVisibility(View.GONE);
                RlExtra3.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // Any missing required key ends drawing here, and the rows already set keep their
            // values.
            e.printStackTrace();
        }
    }


    /**
     * Rounds half-up to the given number of decimals. Going through Float.toString makes the
     * rounding act on the float's shortest decimal text rather than its binary value:
     * round(2.675f, 2) works on "2.675" and gives 2.68, and round(33.333f, 2) gives 33.33.
     */
    public static float round(float d, int decimal) {
        return new BigDecimal(Float.toString(d)).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Opens the OTP screen for the stored claim, with the wear the claim was sent with.
     */
    private void openOtpScreen() {
        // The OTP screen gets the raw wear text, the rounded wear after the 0-to-1 change, and the
        // id from the last successful post. It relies on submitClaim having set claimId and
        // setData having set both wear fields.
        Intent intent = new Intent(context, OtpVerificationEclaimActivity.class);
        intent.putExtra("strWearPer", strWearPer);
        intent.putExtra("percentageWear", percentageWear);
        intent.putExtra("claim_id", claimId);
        startActivity(intent);
    }

    /**
     * Sends one GET to an entry's "url", with a progress dialog showing its "label". On a JSON
     * response it moves to the next entry of aiImageUploadList or, after the last one, opens the
     * OTP screen. Requests run strictly one after another, because each next call starts from the
     * previous response.
     */
    private void uploadImage(String imageUploadUrl, String title) {

        // Incremented before the request, so the response handler can compare it directly with the
        // list length. Example with three entries: submitClaim requests entry 0 and this makes
        // aiCount 1. Responses then request entries 1 and 2, and when aiCount is 3 the OTP screen
        // opens.
        aiCount++;

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(title + "...");
        pDialog.setCancelable(false);
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET, imageUploadUrl, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                pDialog.dismiss();

                String resultResponse = new String(response.data);
                try {
                    // The body must parse as a JSON object, though none of its content is used. A
                    // non-JSON reply shows the problem toast and stops the chain.
                    JSONObject json = new JSONObject(resultResponse);
                    Log.e("data", "****" + json);

                    if (aiImageUploadList.length() > aiCount) {
                        JSONObject jsonObject = aiImageUploadList.getJSONObject(aiCount);
                        uploadImage(jsonObject.getString("url"), jsonObject.getString("label"));
                    } else {
                        openOtpScreen();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.message_problem, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure stops the chain: the problem toast is shown, no further entry is
                // requested, and openOtpScreen is not called.
                pDialog.dismiss();

                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Toast.makeText(context, R.string.message_problem, Toast.LENGTH_SHORT).show();
                Log.i("Error", errorMessage);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String creds = AppUtils.getAuthorizationToken();
                headers.put("Authorization", creds);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // No form fields or files are added, so the GET carries only the Authorization
                // header.
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                return params;
            }
        };

        // Each step allows 180 s, three times the claim post's limit, with no retry and no
        // caching.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(180), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyMultipartRequest.setShouldCache(false);
        requestQueue.add(volleyMultipartRequest);


    }
}
