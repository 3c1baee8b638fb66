/*
 * Shows one pending claim fetched from the server by the "claim_id" extra. A user whose type is
 * "1" can accept or reject it, pick a Manufacturing, YPP or Goodwill adjustment, see the wear and
 * final amount computed, and post the decision back. onCreate runs init, which starts
 * getClaimDataVolley. Its response fills dataObj, strTyreSize and strPattern through
 * setClaimDataFromServer and then runs calWearAndManfDefectPer, so the wear and defect percentages
 * exist before any mode tap. The focus listeners call calFinalAmount, which combines those
 * percentages or the goodwill field with the billing price and handling charge looked up in the
 * stored master data. Submit runs isValidDetails and then updatePendingClaim, which sends the
 * values these fields hold at that moment.
 */
package com.welsara.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.welsara.R;
import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimDetailForPendingActivity extends AppCompatActivity implements ListenerPostData {

    /**
     * Set to this activity in onCreate before init runs; every Toast, dialog, Picasso call and
     * AppUtils call uses it.
     */
    Context context;
    Toolbar toolbar;
    /**
     * Display views for the claim. Each is filled with a label prefix set in bold followed by the
     * value, either by setClaimDataFromServer from the server response or by setData from the
     * stored claim history.
     */
    TextView tvPattern, tvTyreSize, tvTyreSerialNo, tvCarManufacturer, tvCarModel,
            tvOdometerReading, tvDAteOfPurchase, tvDAteOfComplaint,
            tvDamageCondition, tvDamageCause, tvNatureOfComplaint, tvOe_Replacement,
            tvOriginalGroove, tvRemainingGroove, tvStatus, tvGoodwill, tvApproxRunningKm,
            tvInvoiceNumber, tvWarantyCardNumber, tvDealerName, tvState, tvCity,
            tvCustomerName, tvCustomerPhone, tvPurchaseDealer, tvInvoiceDate,
            tvClaimAdjustment, tvWear, tvAdjustment, tvTAx, tvRemark, tvFinalAmount,
            tvModify, tvSubmit, txtWear, tvEmployeeName, tvSendToWarehouse;
    /**
     * The tappable rows for the Accepted/Rejected choice and the three adjustment modes; the
     * matching checkBox ImageViews only swap between the selected and unselected radio drawables.
     */
    LinearLayout llAccepted, llRejected, llImage2, llcheckBoxGoodwill, llcheckBoxYPP, llcheckBoxManufacturing;
    TextInputLayout input_Adjustment_pers, input_Tax, input_Remark, input_Goodwill_percent;
    RelativeLayout RlExtra1, RlExtra2, RlExtra3;
    ImageView img_RlExtra1, img_RlExtra2, img_RlExtra3;
    ImageView checkBoxRejected, checkBoxAccepted, checkBoxManufacturing, checkBoxYPP, checkBoxGoodwill;
    TextView txtImage3, txtImage4, txtImage5, txtFinalAmount;
    LinearLayout llUserFields, llButton;
    EditText etAdjustmentPercent, etTaxpercent, etRemark, etGoodwillpercent;
    Intent intent;
    ImageView Img_RlTYreSerialNo, img_RlTYreDefect;
    Bundle bundle;
    String oE_Replacement = "Replacement";
    /**
     * Either "Rejected" or "Accepted", set by the two status rows. isValidDetails branches on it,
     * and the default makes a submit with no status tap be validated as a rejection.
     */
    String Accepted_rejected = "Rejected";
    /**
     * Sent as the "status" parameter: "1" after an Accepted tap, "2" after a Rejected tap. The
     * default agrees with Accepted_rejected.
     */
    String strStatusValue = "2";
    String str_man_or_goodwill = "2";// 1 for manufacturing, 2 for Goodwill, 3 for YPP
    /**
     * Label kept in step with str_man_or_goodwill by the three mode taps: "Manufacturing", "YPP"
     * or "Goodwill".
     */
    String Manufacturing_Goodwill = "Goodwill";
    CardView card_view5;
    /**
     * The "data" object of the claim-detail response, replaced when that response succeeds.
     * calWearAndManfDefectPer reads "ogd" and "rgd" from it. While it is still the empty object,
     * that read throws, the catch swallows it, and the percentage fields stay as they were.
     */
    JSONObject dataObj = new JSONObject();
    /**
     * Both start empty and are sent as they stand. strWearPer is set only by
     * calWearAndManfDefectPer. strFinalAmnt is set by calFinalAmount and cleared by each mode tap.
     */
    String strWearPer = "",strFinalAmnt="";
    /**
     * Unrounded 100 minus wear, as a float string. calFinalAmount parses it in mode 1, and the tax
     * focus listener uses its emptiness to tell whether wear was ever computed.
     */
    String strManDfctPer = "";
    /**
     * Set from "tyre_size" and "pattern" in setClaimDataFromServer; both are the keys that
     * calculatePYRP and calculateHandlingCharge match against the master data.
     */
    String strTyreSize = "";
    String strPattern = "";
    /**
     * 1 for Manufacturing and YPP, 2 for Goodwill; picks the adjustment source in calFinalAmount.
     * Its default, str_man_or_goodwill and Manufacturing_Goodwill all start in Goodwill mode.
     */
    int adjustmentType = 2;
    TextView tvManufacturingDefect;
    View view12;
    /**
     * Image names or paths appended in slot order (serial, defect, extra1, extra2, extra3),
     * skipping empty ones; passed as a JSON string to ViewImagePagerActivity.
     */
    JSONArray imageList = new JSONArray();

    //Function to round off the float values
    public static float round(float d, int decimalPlace) {
        // Going through Float.toString rounds the shortest decimal that prints the float, not its
        // exact binary value, so 12.345f becomes "12.345" and rounds half-up to 12.35.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        // floatValue returns the nearest float, so the result prints with at most the requested
        // decimals even though it is not exact in binary.
        return bd.floatValue();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before init, because init looks up every view by id in this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliam_detail_for_pending);
        context = this;
        intent = getIntent();
        // init also starts the claim request. Volley delivers the response on the main thread only
        // after onCreate returns, so setToolbar and setListener have attached everything before
        // any data is shown.
        init();
        setToolbar();
        setListener();
    }

    /**
     * Binds every view, starts the detail load when extras exist, shows or hides the decision card
     * by user type, and wires the five image taps to the pager.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        tvPattern = findViewById(R.id.tvPattern);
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
        txtWear = findViewById(R.id.txtWear);
        tvAdjustment = findViewById(R.id.tvAdjustment);
        tvTAx = findViewById(R.id.tvTAx);
        tvRemark = findViewById(R.id.tvRemark);
        tvFinalAmount = findViewById(R.id.tvFinalAmount);
        tvModify = findViewById(R.id.tvModify);
        tvSubmit = findViewById(R.id.tvSubmit);
        Img_RlTYreSerialNo = findViewById(R.id.Img_RlTYreSerialNo);
        img_RlTYreDefect = findViewById(R.id.img_RlTYreDefect);
        img_RlExtra1 = findViewById(R.id.img_RlExtra1);
        img_RlExtra2 = findViewById(R.id.img_RlExtra2);
        img_RlExtra3 = findViewById(R.id.img_RlExtra3);
        RlExtra1 = findViewById(R.id.RlExtra1);
        RlExtra2 = findViewById(R.id.RlExtra2);
        RlExtra3 = findViewById(R.id.RlExtra3);
        llImage2 = findViewById(R.id.llImage2);
        txtImage3 = findViewById(R.id.txtImage3);
        txtImage4 = findViewById(R.id.txtImage4);
        txtImage5 = findViewById(R.id.txtImage5);
        tvEmployeeName = findViewById(R.id.tvEmployeeName);
        tvSendToWarehouse = findViewById(R.id.tvSendToWarehouse);
        llAccepted = findViewById(R.id.llAccepted);
        llRejected = findViewById(R.id.llRejected);
        checkBoxRejected = findViewById(R.id.checkBoxRejected);
        checkBoxAccepted = findViewById(R.id.checkBoxAccepted);
        llcheckBoxManufacturing = findViewById(R.id.llcheckBoxManufacturing);
        llcheckBoxYPP = findViewById(R.id.llcheckBoxYPP);
        llcheckBoxGoodwill = findViewById(R.id.llcheckBoxGoodwill);
        input_Adjustment_pers = findViewById(R.id.input_Adjustment_pers);
        input_Tax = findViewById(R.id.input_Tax);
        input_Remark = findViewById(R.id.input_Remark);
        input_Goodwill_percent = findViewById(R.id.input_Goodwill_percent);
        etAdjustmentPercent = findViewById(R.id.etAdjustmentPercent);
        etTaxpercent = findViewById(R.id.etTaxpercent);
        etGoodwillpercent = findViewById(R.id.etGoodwillpercent);
        etRemark = findViewById(R.id.etRemark);
        tvManufacturingDefect = findViewById(R.id.tvManufacturingDefect);
        view12 = findViewById(R.id.view12);
        checkBoxManufacturing = findViewById(R.id.checkBoxManufacturing);
        checkBoxYPP = findViewById(R.id.checkBoxYPP);
        checkBoxGoodwill = findViewById(R.id.checkBoxGoodwill);
        llUserFields = findViewById(R.id.llUserFields);
        card_view5 = findViewById(R.id.card_view5);
        llButton = findViewById(R.id.llButton);
        txtFinalAmount = findViewById(R.id.txtFinalAmount);

        // Kept in a field because getParams in updatePendingClaim reads "claim_id" from it again
        // at submit time. With no extras nothing loads, bundle stays null, and that later read
        // fails inside the try, so getParams returns an empty map.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            String claimId = bundle.getString("claim_id");
            getClaimDataVolley(claimId);
        }
        // Only user type "1" gets the decision card and the Modify/Submit buttons; any other value
        // hides both, leaving the screen read-only.
        if (AppUtils.getUserType(context).equalsIgnoreCase("1")) {
            card_view5.setVisibility(View.VISIBLE);
            llButton.setVisibility(View.VISIBLE);
        } else {
            card_view5.setVisibility(View.GONE);
            llButton.setVisibility(View.GONE);
        }
        Img_RlTYreSerialNo = findViewById(R.id.Img_RlTYreSerialNo);
        img_RlTYreDefect = findViewById(R.id.img_RlTYreDefect);
        img_RlExtra1 = findViewById(R.id.img_RlExtra1);
        img_RlExtra2 = findViewById(R.id.img_RlExtra2);
        img_RlExtra3 = findViewById(R.id.img_RlExtra3);


        Img_RlTYreSerialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number is the tapped image's position in imageList, which holds only the
                // non-empty names, in slot order. Before the data loads, the list is "[]".
                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                // Page 0 matches the serial image only when its name was non-empty, since empty
                // slots are skipped when imageList is built.
                intent.putExtra("page", 0);
                startActivity(intent);
            }
        });
        img_RlTYreDefect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                // Page 1 assumes both the serial and the defect names were non-empty.
                intent.putExtra("page", 1);
                startActivity(intent);
            }
        });
        img_RlExtra1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                // Page 2 assumes the first three slots all had names; extra1's view is hidden when
                // its own name is empty.
                intent.putExtra("page", 2);
                startActivity(intent);
            }
        });
        img_RlExtra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                // If extra1 had no image, RlExtra1 is GONE and extra2 is the third entry, so page
                // 2; otherwise page 3. For example, with serial, defect, extra1 and extra2 all
                // present, the list has four entries and extra2 is index 3.
                intent.putExtra("page", RlExtra1.getVisibility() == View.VISIBLE ? 3 : 2);
                startActivity(intent);
            }
        });
        img_RlExtra3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewImagePagerActivity.class);
                intent.putExtra("media", imageList.toString());
                // extra3 is always appended last when present, so the last index points to it.
                // Before data loads the list is empty and this gives -1.
                intent.putExtra("page", imageList.length() - 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the same views from the locally stored claim history JSON (AppUtils.getClaimHIstory)
     * instead of the server response, using that store's own keys. It also fills imageList and
     * loads images from local files.
     */
    private void setData() {
        JSONObject object = null;
        try {
            object = new JSONObject(AppUtils.getClaimHIstory(context));
            Log.e("detailed data", object.toString());

            SpannableStringBuilder builder = null;
            StyleSpan style = new StyleSpan(Typeface.BOLD);
            builder = new SpannableStringBuilder("TyreSize: " + object.getString("tvtyreSize"));
            // The span end equals the label's length: "TyreSize: " has 10 characters, so only the
            // label is bold and the value stays regular. The same rule gives every other span end
            // below.
            builder.setSpan(style, 0, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTyreSize.setText(builder);

            builder = new SpannableStringBuilder("Pattern: " + object.getString("tvPattern"));
            builder.setSpan(style, 0, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvPattern.setText(builder);

            builder = new SpannableStringBuilder("Tyre Serial No.: " + object.getString("etTyreSerialNumber"));
            builder.setSpan(style, 0, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTyreSerialNo.setText(builder);

            builder = new SpannableStringBuilder("Car Model: " + object.getString("etCarManufacturer"));
            builder.setSpan(style, 0, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvCarModel.setText(builder);

            builder = new SpannableStringBuilder("Odometer Reading: " + object.getString("etOdometer"));
            builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvOdometerReading.setText(builder);

            builder = new SpannableStringBuilder("Date of Purchase: " + object.getString("etDoPurchase"));
            builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDAteOfPurchase.setText(builder);

            builder = new SpannableStringBuilder("Date of Complaint: " + object.getString("etDoComplaint"));
            builder.setSpan(style, 0, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDAteOfComplaint.setText(builder);

            builder = new SpannableStringBuilder("Damage Condition: " + object.getString("tvDamageCondition"));
            builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDamageCondition.setText(builder);

            builder = new SpannableStringBuilder("Damage Cause: " + object.getString("tvDamageCause"));
            builder.setSpan(style, 0, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDamageCause.setText(builder);

            builder = new SpannableStringBuilder("Nature of Complaint: " + object.getString("etNature_of_Complaint"));
            builder.setSpan(style, 0, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvNatureOfComplaint.setText(builder);

            builder = new SpannableStringBuilder("OE/Replacement: " + object.getString("oE_Replacement"));
            builder.setSpan(style, 0, 16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvOe_Replacement.setText(builder);

            // Original groove depth comes from AppUtils.getOGD rather than from the claim history
            // JSON.
            builder = new SpannableStringBuilder("Original Groove Depth: " + AppUtils.getOGD(context));
            builder.setSpan(style, 0, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvOriginalGroove.setText(builder);

            builder = new SpannableStringBuilder("Remaining Groove Depth: " + object.getString("etRGDepth"));
            builder.setSpan(style, 0, 24, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvRemainingGroove.setText(builder);

            builder = new SpannableStringBuilder("Status: " + object.getString("Accepted_rejected"));
            builder.setSpan(style, 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvStatus.setText(builder);
            // A non-empty goodwill percent in Goodwill mode shows "GoodWill: x %". In every other
            // case the stored manufacturing-defect text is shown in the same view instead.
            if (!object.getString("etGoodwillpercent").equalsIgnoreCase("")) {
                if (object.getString("Manufacturing_Goodwill").equalsIgnoreCase("Goodwill")) {
                    builder = new SpannableStringBuilder("GoodWill: " + object.getString("etGoodwillpercent") + " %");
                    builder.setSpan(style, 0, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvGoodwill.setText(builder);
                } else {
                    builder = new SpannableStringBuilder(object.getString("tvManufacturingDefect"));
                    builder.setSpan(style, 0, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvGoodwill.setText(builder);
                }
            } else {
                builder = new SpannableStringBuilder(object.getString("tvManufacturingDefect"));
                builder.setSpan(style, 0, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvGoodwill.setText(builder);
            }

            builder = new SpannableStringBuilder("Approx Running Km: " + object.getString("etRunningKm"));
            builder.setSpan(style, 0, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvApproxRunningKm.setText(builder);

            builder = new SpannableStringBuilder("Invoice Number: " + object.getString("etInvoice_Number"));
            builder.setSpan(style, 0, 16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvInvoiceNumber.setText(builder);

            builder = new SpannableStringBuilder("Warranty Registration Number: " + object.getString("etwarrantyCardNumber"));
            builder.setSpan(style, 0, 29, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvWarantyCardNumber.setText(builder);

            builder = new SpannableStringBuilder(object.getString("etDealerName"));
            builder.setSpan(style, 0, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDealerName.setText(builder);

            builder = new SpannableStringBuilder(object.getString("tvState"));
            builder.setSpan(style, 0, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvState.setText(builder);

            // An empty city hides the view instead of showing a blank value.
            if (!object.getString("etcity").equalsIgnoreCase("")) {
                builder = new SpannableStringBuilder(object.getString("etcity"));
                builder.setSpan(style, 0, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvCity.setText(builder);
            } else {
                tvCity.setVisibility(View.GONE);
            }

            builder = new SpannableStringBuilder("Customer Name: " + object.getString("etcustomerName"));
            builder.setSpan(style, 0, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvCustomerName.setText(builder);

            builder = new SpannableStringBuilder("Customer Phone No.: " + object.getString("etcustomerPhone"));
            builder.setSpan(style, 0, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvCustomerPhone.setText(builder);

            builder = new SpannableStringBuilder("Purchase From(Dealer Name): " + object.getString("etPFDealerName"));
            builder.setSpan(style, 0, 28, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvPurchaseDealer.setText(builder);

            builder = new SpannableStringBuilder("Invoice Date: " + object.getString("etInvoiceDate"));
            builder.setSpan(style, 0, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvInvoiceDate.setText(builder);

            builder = new SpannableStringBuilder("Claim Adjustment: " + object.getString("Manufacturing_Goodwill"));
            builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvClaimAdjustment.setText(builder);

            builder = new SpannableStringBuilder(object.getString("tvWear"));
            builder.setSpan(style, 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvWear.setText(builder);


            if (!object.getString("etTaxpercent").equalsIgnoreCase("")) {
                builder = new SpannableStringBuilder("Tax: " + object.getString("etTaxpercent") + " %");
                builder.setSpan(style, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvTAx.setText(builder);
            } else {
                tvTAx.setVisibility(View.GONE);
            }

            // The employee line is hidden and cleared when no employee was chosen; otherwise it is
            // shown with its label.
            if (object.getString("str_selected_employee").equalsIgnoreCase("")) {
                tvEmployeeName.setVisibility(View.GONE);
                tvEmployeeName.setText("");
            } else {
                tvEmployeeName.setVisibility(View.VISIBLE);
                builder = new SpannableStringBuilder("Assign to YIN: " + object.getString("str_selected_employee"));
                builder.setSpan(style, 0, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvEmployeeName.setText(builder);
            }

            // Status "" hides the line, "1" shows Yes and "2" shows No. Any other value leaves the
            // view as the layout had it.
            if (object.getString("str_send_to_warehouse_status").equalsIgnoreCase("")) {
                tvSendToWarehouse.setVisibility(View.GONE);
                tvSendToWarehouse.setText("");
            } else if (object.getString("str_send_to_warehouse_status").equalsIgnoreCase("1")) {
                tvSendToWarehouse.setVisibility(View.VISIBLE);
                builder = new SpannableStringBuilder("Send To Warehouse: Yes");
                builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvSendToWarehouse.setText(builder);
            } else if (object.getString("str_send_to_warehouse_status").equalsIgnoreCase("2")) {
                tvSendToWarehouse.setVisibility(View.VISIBLE);
                builder = new SpannableStringBuilder("Send To Warehouse: No");
                builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvSendToWarehouse.setText(builder);
            }

            builder = new SpannableStringBuilder("Remark: " + object.getString("etRemark"));
            builder.setSpan(style, 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvRemark.setText(builder);

            // A separate try, so a missing "tvFinalAmount" key only skips this view and the rest
            // of the form is still filled.
            try {
                if(!object.getString("tvFinalAmount").equalsIgnoreCase("")){
                    builder = new SpannableStringBuilder(object.getString("tvFinalAmount"));
                    builder.setSpan(style, 0, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvFinalAmount.setText(builder);
                }else{
                    tvFinalAmount.setVisibility(View.GONE);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // User type "2", or a stored choice of "Rejected", hides all five amount-related
            // views. The else branch shows four of them but leaves tvFinalAmount as the block
            // above set it, so an empty amount stays hidden.
            if (AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getAcceptedRejeted(context).equalsIgnoreCase("Rejected")) {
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
            Log.e("Image path 1 is", "****" + object.getString("img_RlTYreSerialNoPath"));
            Log.e("Image path 2 is", "****" + object.getString("img_RlTYreDefectPath"));
            Log.e("Image path 3 is", "****" + object.getString("img_RlExtra1Path"));
            Log.e("Image path 4 is", "****" + object.getString("img_RlExtra2Path"));
            Log.e("Image path 5 is", "****" + object.getString("img_RlExtra3Path"));
            // Appended in slot order and only when non-empty, which is what the page indices in
            // the image tap listeners rely on.
            if (!object.getString("img_RlTYreSerialNoPath").equalsIgnoreCase(""))
                imageList.put(object.getString("img_RlTYreSerialNoPath"));
            if (!object.getString("img_RlTYreDefectPath").equalsIgnoreCase(""))
                imageList.put(object.getString("img_RlTYreDefectPath"));
            if (!object.getString("img_RlExtra1Path").equalsIgnoreCase(""))
                imageList.put(object.getString("img_RlExtra1Path"));
            if (!object.getString("img_RlExtra2Path").equalsIgnoreCase(""))
                imageList.put(object.getString("img_RlExtra2Path"));
            if (!object.getString("img_RlExtra3Path").equalsIgnoreCase(""))
                imageList.put(object.getString("img_RlExtra3Path"));
            // Serial and defect images are loaded from files with no emptiness check. NO_CACHE
            // makes Picasso skip its memory cache, so a file rewritten at the same path is read
            // again.
            File imgFile1 = new File(object.getString("img_RlTYreSerialNoPath"));
            File imgFile2 = new File(object.getString("img_RlTYreDefectPath"));
            Picasso.with(context)
                    .load(imgFile1)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(Img_RlTYreSerialNo);

            Picasso.with(context)
                    .load(imgFile2)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(img_RlTYreDefect);

            // A missing extra1 hides both its image container and its caption.
            if (!object.getString("img_RlExtra1Path").equalsIgnoreCase("")) {
                File imgFile3 = new File(object.getString("img_RlExtra1Path"));
                Picasso.with(context)
                        .load(imgFile3)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(img_RlExtra1);
            } else {
                RlExtra1.setVisibility(View.GONE);
                txtImage3.setVisibility(View.GONE);
            }
            if (!object.getString("img_RlExtra2Path").equalsIgnoreCase("")) {
                File imgFile4 = new File(object.getString("img_RlExtra2Path"));
                Picasso.with(context)
                        .load(imgFile4)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(img_RlExtra2);
            } else {
                // Without extra2 the whole second image row is hidden, but the extra3 branch below
                // makes it visible again when extra3 exists. For example, extra2 "" with extra3
                // set gives llImage2 VISIBLE and RlExtra2 still GONE.
                txtImage4.setVisibility(View.GONE);
                RlExtra2.setVisibility(View.GONE);
                llImage2.setVisibility(View.GONE);
            }
            if (!object.getString("img_RlExtra3Path").equalsIgnoreCase("")) {
                llImage2.setVisibility(View.VISIBLE);
                File imgFile5 = new File(object.getString("img_RlExtra3Path"));
                // Unlike the other four images, extra3 is loaded without the NO_CACHE memory
                // policy.
                Picasso.with(context)
                        .load(imgFile5)
                        .into(img_RlExtra3);
            } else {
                txtImage5.setVisibility(View.GONE);
                RlExtra3.setVisibility(View.GONE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the layout toolbar as the action bar with an empty title. The up arrow finishes the
     * activity with no result set.
     */
    private void setToolbar() {

        // getSupportActionBar is non-null only after this call, so the two lines below depend on
        // it running first.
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

    /**
     * Wires the status rows, the three mutually exclusive adjustment modes, the focus-driven
     * amount recalculation, and the Modify and Submit buttons.
     */
    private void setListener() {

        llAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is also stored through AppUtils.setAcceptedRejeted, which setData
                // reads back to decide whether amounts are shown.
                AppUtils.setAcceptedRejeted(context, "Accepted");
                Accepted_rejected = "Accepted";
                strStatusValue = "1";
                checkBoxAccepted.setImageResource(R.drawable.selected_radio_button);
                checkBoxRejected.setImageResource(R.drawable.unselected_radio_button);
                // The adjustment inputs become visible only after Accepted.
                llUserFields.setVisibility(View.VISIBLE);
            }
        });

        llRejected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setAcceptedRejeted(context, "Rejected");
                Accepted_rejected = "Rejected";
                strStatusValue = "2";
                checkBoxAccepted.setImageResource(R.drawable.unselected_radio_button);
                checkBoxRejected.setImageResource(R.drawable.selected_radio_button);
                // Rejected hides the inputs but does not clear them, and getParams still sends
                // whatever they hold.
                llUserFields.setVisibility(View.GONE);
            }
        });

        llcheckBoxManufacturing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mode switch empties all four inputs and the shown amount first, so no tax,
                // remark or percent from another mode carries over. The amount is computed again
                // when tax is entered and loses focus.
                etTaxpercent.setText("");
                etRemark.setText("");
                etGoodwillpercent.setText("");
                etAdjustmentPercent.setText("");
                // adjustmentType 1 makes calFinalAmount use the computed defect share; adjustmentType
                // 2 makes it use the entered goodwill percent.
                adjustmentType = 1;
                str_man_or_goodwill = "1";
                txtFinalAmount.setText("");
                strFinalAmnt = "";
                input_Goodwill_percent.setVisibility(View.GONE);
                input_Adjustment_pers.setVisibility(View.GONE);
                view12.setVisibility(View.GONE);
                tvManufacturingDefect.setVisibility(View.VISIBLE);
                Manufacturing_Goodwill = "Manufacturing";
                checkBoxManufacturing.setImageResource(R.drawable.selected_radio_button);
                checkBoxGoodwill.setImageResource(R.drawable.unselected_radio_button);
                checkBoxYPP.setImageResource(R.drawable.unselected_radio_button);
                // Recomputes wear from dataObj and labels the defect line "Manufacturing Defect";
                // this also refreshes strWearPer and strManDfctPer for calFinalAmount.
                calWearAndManfDefectPer(1);
                if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                    calFinalAmount();
                }
            }
        });

        // Same as Manufacturing, but sends claim_adjustment "3" and labels the defect line "YPP
        // Defect".
        llcheckBoxYPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etTaxpercent.setText("");
                etRemark.setText("");
                etGoodwillpercent.setText("");
                etAdjustmentPercent.setText("");
                adjustmentType = 1;
                str_man_or_goodwill = "3";
                txtFinalAmount.setText("");
                strFinalAmnt = "";
                input_Goodwill_percent.setVisibility(View.GONE);
                input_Adjustment_pers.setVisibility(View.GONE);
                view12.setVisibility(View.GONE);
                tvManufacturingDefect.setVisibility(View.VISIBLE);
                Manufacturing_Goodwill = "YPP";
                checkBoxYPP.setImageResource(R.drawable.selected_radio_button);
                checkBoxManufacturing.setImageResource(R.drawable.unselected_radio_button);
                checkBoxGoodwill.setImageResource(R.drawable.unselected_radio_button);
                // Argument 2 selects the YPP label in calWearAndManfDefectPer; the numbers are the
                // same as in Manufacturing mode.
                calWearAndManfDefectPer(2);
                if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                    calFinalAmount();
                }
            }
        });
        // Goodwill mode hides the defect line and shows the goodwill input and its divider. It
        // does not recompute wear, so strWearPer and strManDfctPer keep the values from the last
        // computation and are still sent.
        llcheckBoxGoodwill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etTaxpercent.setText("");
                etRemark.setText("");
                etGoodwillpercent.setText("");
                etAdjustmentPercent.setText("");
                adjustmentType = 2;
                str_man_or_goodwill = "2";
                txtFinalAmount.setText("");
                strFinalAmnt = "";
                tvManufacturingDefect.setVisibility(View.GONE);
                input_Adjustment_pers.setVisibility(View.GONE);
                view12.setVisibility(View.VISIBLE);
                input_Goodwill_percent.setVisibility(View.VISIBLE);
                Manufacturing_Goodwill = "Goodwill";
                checkBoxManufacturing.setImageResource(R.drawable.unselected_radio_button);
                checkBoxYPP.setImageResource(R.drawable.unselected_radio_button);
                checkBoxGoodwill.setImageResource(R.drawable.selected_radio_button);
                if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                    if (!etGoodwillpercent.getText().toString().equalsIgnoreCase("")) {
                        calFinalAmount();
                    }
                }
            }
        });


        // Runs only when the field loses focus (b false) and both it and tax are non-empty.
        etAdjustmentPercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (!b) {
                    if (!etAdjustmentPercent.getText().toString().equalsIgnoreCase("")) {
                        if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                            calFinalAmount();
                        }
                    }
                }
            }
        });
        // On losing focus, a value above 99.99 shows a warning and skips the calculation; for
        // example "100" warns and "99.99" recalculates when tax is present.
        etGoodwillpercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (!b) {
                    if (!etGoodwillpercent.getText().toString().equalsIgnoreCase("")) {
                        if (Float.valueOf(etGoodwillpercent.getText().toString()) > 99.99) {
                            Toast.makeText(context, "Goodwill percent should be less than 100", Toast.LENGTH_SHORT).show();
                        } else if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                            calFinalAmount();
                        }
                    }
                }
            }
        });

        // On losing focus, tax above 99.99 only warns. With goodwill empty, it recalculates once
        // wear has been computed, which is the Manufacturing/YPP path. With goodwill filled, it
        // recalculates in Goodwill mode. Goodwill mode with an empty goodwill field also takes the
        // first branch, giving the full-price case in calFinalAmount.
        etTaxpercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (!b) {
                    if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                        if (Float.valueOf(etTaxpercent.getText().toString()) > 99.99) {
                            Toast.makeText(context, "Tax percent should be less than 100", Toast.LENGTH_SHORT).show();
                        } else if (etGoodwillpercent.getText().toString().equalsIgnoreCase("") &&
                                !strManDfctPer.equalsIgnoreCase("")) {
                            // Repeats the non-empty tax check already made by the enclosing
                            // condition.
                            if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                                calFinalAmount();
                            }
                        } else if(!etGoodwillpercent.getText().toString().equalsIgnoreCase("")){
                            calFinalAmount();
                        }
                    }
                }
            }
        });

        // Modify simply closes the screen without sending anything or setting a result.
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The update is posted only when validation passes; validation shows its own toast on
        // failure.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidDetails())
                    updatePendingClaim();
            }
        });

    }

    /**
     * Rejected needs only a remark. Accepted always needs a remark. In Goodwill mode ("2") it also
     * needs goodwill and tax, each at most 99.99. In Manufacturing ("1") and YPP ("3") mode it
     * needs tax at most 99.99. Percent fields must hold text that Float.valueOf can parse.
     */
    private boolean isValidDetails() {
        // Status is checked first. Any value other than "Rejected" or "Accepted" falls through to
        // the final true.
        if (Accepted_rejected.equalsIgnoreCase("Rejected")) {

            if (!etRemark.getText().toString().equalsIgnoreCase("")) {
                return true;
            } else {
                Toast.makeText(context, "Please fill *mandatory fields", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (Accepted_rejected.equalsIgnoreCase("Accepted")) {
            if (!etRemark.getText().toString().equalsIgnoreCase("")) {
                if (str_man_or_goodwill.equalsIgnoreCase("2")) {
                    if (!etGoodwillpercent.getText().toString().equalsIgnoreCase("")) {
                        if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                            if (Float.valueOf(etGoodwillpercent.getText().toString()) > 99.99) {
                                Toast.makeText(context, "Goodwill percent should be less than 100", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            if (Float.valueOf(etTaxpercent.getText().toString()) > 99.99) {
                                Toast.makeText(context, "Tax percent should be less than 100", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            return true;
                        } else {
                            Toast.makeText(context, "Please fill *mandatory fields", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        Toast.makeText(context, "Please fill *mandatory fields", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else if (str_man_or_goodwill.equalsIgnoreCase("1") || str_man_or_goodwill.equalsIgnoreCase("3")) {
                    if (!etTaxpercent.getText().toString().equalsIgnoreCase("")) {
                        if (Float.valueOf(etTaxpercent.getText().toString()) > 99.99) {
                            Toast.makeText(context, "Tax percent should be less than 100", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        Toast.makeText(context, "Please fill *mandatory fields", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                return true;
            } else {
                Toast.makeText(context, "Please fill *mandatory fields", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Computes wear as (ogd - rgd) / ogd * 100 from dataObj and defect as 100 - wear. For ogd 8
     * and rgd 6: wear 25.0, defect 75.0, shown as "Wear: 25.0%". With ogd 0 the float division
     * gives Infinity or NaN, round then throws on the BigDecimal, and the catch leaves both stored
     * strings unchanged.
     */
    private void calWearAndManfDefectPer(int value) {
        try {
            Float ogd = Float.valueOf(dataObj.getString("ogd"));
            Float wear = (ogd - Float.valueOf(dataObj.getString("rgd"))) / ogd * 100;

            Float manDfctPer = 100 - wear;

            Log.e("wear & manu is", "*****" + wear + "****" + manDfctPer);
            txtWear.setText("Wear: " + round(wear, 2) + "%");
            String manufactureDefect = String.valueOf(round(manDfctPer, 2));

            // 1 labels the line as Manufacturing Defect and 2 as YPP Defect. Any other value
            // changes no label but still stores the percentages.
            switch (value) {
                case 1:
                    tvManufacturingDefect.setText("Manufacturing Defect: " + manufactureDefect + "%");
                    break;

                case 2:
                    tvManufacturingDefect.setText("YPP Defect: " + manufactureDefect + "%");
                    break;
            }

            // Both are stored unrounded, for example "25.0" and "75.0"; only the on-screen text
            // went through round.
            strWearPer = String.valueOf(wear);
            strManDfctPer = String.valueOf(manDfctPer);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Final amount = first + first * tax / 100 + handling charge. In mode 1 the first amount is
     * price * (100 - defect) / 100, which is the wear share. Example: price 5000, defect 75, tax
     * 18, handling 100 gives 1250 + 225 + 100 = 1575. In Goodwill mode with goodwill 30 it gives
     * 3500 + 630 + 100 = 4230.
     */
    private void calFinalAmount() {
        float yrp = 0, firstAmnt = 0, secAmount = 0, finalAmnt = 0, HandlingCharge, adj_or_goodwill = 0;
        try {
            // calculatePYRP returns "0" when no master entry matches. A price that does not parse
            // is rethrown as an unchecked exception, which leaves the listener that called this.
            yrp = Float.valueOf(calculatePYRP());
            Log.e("p_yrp is", "****" + yrp);
        } catch (NumberFormatException e) {
            throw new RuntimeException(e);
        }
        if (adjustmentType == 1) {
            // Needs strManDfctPer to be set, which getClaimDataVolley ensures after a successful
            // load.
            adj_or_goodwill = 100 - Float.valueOf(strManDfctPer);
        } else if (adjustmentType == 2) {
            if (!etGoodwillpercent.getText().toString().equalsIgnoreCase("")) {
                adj_or_goodwill = 100 - Float.valueOf(etGoodwillpercent.getText().toString());
            }
        }

        Log.e("yrp", "***" + yrp);
        Log.e("adj_or_goodwill", "***" + adj_or_goodwill);
        // Every caller checks that tax is non-empty before calling this.
        float tax = Float.valueOf(etTaxpercent.getText().toString());
        // In Goodwill mode an adjustment of exactly 0 (empty goodwill field) falls back to the full
        // price. In Manufacturing and YPP mode a wear of 0 (rgd equals ogd, defect 100) stays 0, so
        // only the handling charge remains.
        if (adj_or_goodwill != 0 || adjustmentType == 1)
            firstAmnt = (yrp * adj_or_goodwill) / 100;
        else
            firstAmnt = yrp;
        secAmount = (firstAmnt * tax) / 100;
        Log.e("tax", "***" + tax);
        Log.e("firstAmnt", "***" + firstAmnt);
        Log.e("secAmount", "***" + secAmount);
        // Same lookup as the price; "0" when the size and pattern are not found.
        HandlingCharge = Float.parseFloat(calculateHandlingCharge());
        finalAmnt = firstAmnt + secAmount + HandlingCharge;

        Log.e("HandlingCharge", "***" + HandlingCharge);
        Log.e("finalAmnt", "***" + finalAmnt);

        txtFinalAmount.setText("Final Amount: Rs " + round(finalAmnt, 2));
        // Only the on-screen amount is rounded. The unrounded float string is what gets sent as
        // final_amount. Mode taps clear txtFinalAmount and this field together.
        strFinalAmnt=String.valueOf(finalAmnt);
    }

    /**
     * Parses the stored master data on each call and scans "tyre_sizes" in order. The first entry
     * whose ts_size and ts_pattern equal strTyreSize and strPattern, ignoring case, supplies
     * "billing_price". Any exception, or no match, returns "0".
     */
    private String calculatePYRP() {

        JSONObject masterObject = null;
        String answer = "0";
        try {
            masterObject = new JSONObject(AppUtils.getMasterData(context));


            JSONArray tyreSizes = masterObject.getJSONArray("tyre_sizes");


            for (int i = 0; i < tyreSizes.length(); i++) {
                JSONObject tyreSizeObject = tyreSizes.getJSONObject(i);

                // Before the claim loads both keys are "", so only an entry with empty size and
                // pattern could match.
                if (tyreSizeObject.getString("ts_size").equalsIgnoreCase(strTyreSize) && tyreSizeObject.getString("ts_pattern").equalsIgnoreCase(strPattern)) {
                    return tyreSizeObject.getString("billing_price");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Same scan as calculatePYRP but returns "handling_charge". Each calFinalAmount call parses
     * the master data twice, once for each lookup.
     */
    private String calculateHandlingCharge() {

        JSONObject masterObject = null;
        String answer = "0";
        try {
            masterObject = new JSONObject(AppUtils.getMasterData(context));


            JSONArray tyreSizes = masterObject.getJSONArray("tyre_sizes");


            for (int i = 0; i < tyreSizes.length(); i++) {
                JSONObject tyreSizeObject = tyreSizes.getJSONObject(i);

                if (tyreSizeObject.getString("ts_size").equalsIgnoreCase(strTyreSize) && tyreSizeObject.getString("ts_pattern").equalsIgnoreCase(strPattern)) {
                    return tyreSizeObject.getString("handling_charge");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answer;
    }

    private void updatePendingClaim() {
        // The dialog is dismissed in both the success and the error listener, so it closes on
        // every outcome Volley reports.
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.show();
        // Volley.newRequestQueue creates and starts a new queue, with its own threads, on each
        // call. It stops once its one request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        // The endpoint is the base URL string resource followed by the update path resource.
        String url = getString(R.string.url_base) + getString(R.string.url_update_pending_claim);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        pDialog.dismiss();
                        // The body bytes are decoded with the platform default charset.
                        String resultResponse = new String(response.data);
                        Log.e("PendingClaimRes", "*****" + resultResponse);
                        JSONObject result;
                        try {
                            result = new JSONObject(resultResponse);
                            Log.e("data", "****" + result);
                            JSONObject jsonObject = result.getJSONObject("CommandResult");
                            // Only success "1" closes the screen, returning result code 100 to the
                            // caller that started it for a result. Any other value keeps the
                            // screen open and shows the server message.
                            if (jsonObject.getString("success").equals("1")) {
                                setResult(100);
                                finish();
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // A null networkResponse means no HTTP reply arrived. The class test uses
                        // exact equality, so any other error type, subclasses included, keeps
                        // "Unknown error".
                        NetworkResponse errorResponse = error.networkResponse;
                        String errorMessage = "Unknown error";
                        if (errorResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect server";
                            }
                        } else {
                            String result = new String(errorResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                // Only 404, 401, 400 and 500 get a specific message; other codes
                                // keep "Unknown error". The body must be JSON with both status and
                                // message. Otherwise the JSONException is thrown before the code
                                // is checked, so even a 404 keeps "Unknown error".
                                if (errorResponse.statusCode == 404) {
                                    errorMessage = "Resource not found";
                                } else if (errorResponse.statusCode == 401) {
                                    errorMessage = message + " Please login again";
                                } else if (errorResponse.statusCode == 400) {
                                    errorMessage = message + " Check your inputs";
                                } else if (errorResponse.statusCode == 500) {
                                    errorMessage = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorMessage);
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", AppUtils.getAuthorizationToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    // claim_id comes from the launch extras kept in bundle, not from the loaded
                    // response.
                    params.put("claim_id", bundle.getString("claim_id"));
                    params.put("user_id", AppUtils.getUserId(context));
                    params.put("user_role", AppUtils.getUserType(context));
                    params.put("status", strStatusValue);
                    // The percent and amount values are sent as the unrounded float strings last
                    // computed. The amount is empty if not computed since the last adjustment tap.
                    params.put("yin_remark", etRemark.getText().toString().trim());
                    // "1" Manufacturing, "2" Goodwill, "3" YPP, as set by the mode taps.
                    params.put("claim_adjustment", str_man_or_goodwill);
                    params.put("wear_percent", strWearPer);
                    params.put("tax_percent", etTaxpercent.getText().toString().trim());
                    params.put("final_amount", strFinalAmnt);
                    params.put("mnf_defect_percent", strManDfctPer);
                    params.put("adjustment_percent", etAdjustmentPercent.getText().toString().trim());
                    // Unlike the other text fields, the goodwill percent is sent without trim.
                    params.put("goodwill_percent", etGoodwillpercent.getText().toString());


                    Log.e("PendingActivityPrams", "****" + params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return new HashMap<>();
            }
        };

        // A 60 second timeout with zero retries, so the update is sent at most once; caching is
        // off so nothing is replayed from cache.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyMultipartRequest.setShouldCache(false);
        requestQueue.add(volleyMultipartRequest);
    }



    /**
     * ListenerPostData callback. For fromWhere 1, success resets the stored values and returns to
     * DashBoardActivity. For fromWhere 2, it renders the "data" object. Any other value does
     * nothing, and any parse failure shows the generic error toast.
     */
    @Override
    public void onPostRequestSucess(int fromWhere, String result) {
        Log.e("reponse ", "*****" + result);
        try {
            if (fromWhere == 1) {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject commandObject = jsonObject.getJSONObject("CommandResult");
                if (commandObject.getString("success").equals("1")) {
                    // Ten stored values are set to empty strings before leaving, so none of them
                    // is left for the next screen to read.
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
                    Intent intent = new Intent(context, DashBoardActivity.class);
                    startActivity(intent);
                    // DashBoardActivity is started before finishAffinity, which then finishes this
                    // activity and the ones below it in the task.
                    finishAffinity();

                } else {
                    Toast.makeText(context, commandObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } else if (fromWhere == 2) {//This is for detailed view
                Log.e("reponse", "*****" + result);
                JSONObject jsonObject = new JSONObject(result);
                JSONObject commandObject = jsonObject.getJSONObject("CommandResult");
                if (commandObject.getString("success").equals("1")) {
                    JSONObject dataObject = commandObject.getJSONObject("data");
                    setClaimDataFromServer(dataObject);
                } else {
                    Toast.makeText(context, commandObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.error_null_cursor), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPostRequestFailed(int fromWhere, String result) {
        // Every failure shows the same generic message, whatever result holds.
        Toast.makeText(context, getString(R.string.error_null_cursor), Toast.LENGTH_LONG).show();
    }

    /**
     * Loads one claim by id with the same single-use queue and 60 second, no-retry policy as
     * updatePendingClaim. Success fills the views and computes wear; errors are only logged.
     */
    private void getClaimDataVolley(final String claim_id) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        String url = getString(R.string.url_base) + getString(R.string.url_claim_detail);
        VolleyMultipartRequest objectRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        pDialog.dismiss();
                        String resultResponse = new String(response.data);
                        JSONObject result = null;
                        try {
                            result = new JSONObject(resultResponse);
                            JSONObject jsonObject = result.getJSONObject("CommandResult");
                            if (jsonObject.getString("success").equals("1")) {
                                // dataObj must be replaced before calWearAndManfDefectPer runs,
                                // because that method reads "ogd" and "rgd" from it.
                                dataObj = jsonObject.getJSONObject("data");
                                setClaimDataFromServer(dataObj);
                                // Runs after rendering, so strTyreSize and strPattern are set as
                                // well, and the initial wear and defect use the Manufacturing
                                // label.
                                calWearAndManfDefectPer(1);
                            } else {
                                // A non-success reply leaves dataObj empty; later calculations
                                // then find no percentages.
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        NetworkResponse errorResponse = error.networkResponse;
                        String errorMessage = "Unknown error";
                        if (errorResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect server";
                            }
                        } else {
                            String result = new String(errorResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (errorResponse.statusCode == 404) {
                                    errorMessage = "Resource not found";
                                } else if (errorResponse.statusCode == 401) {
                                    errorMessage = message + " Please login again";
                                } else if (errorResponse.statusCode == 400) {
                                    errorMessage = message + " Check your inputs";
                                } else if (errorResponse.statusCode == 500) {
                                    errorMessage = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Unlike the submit path, no toast is shown here; the message only goes to
                        // the log, and the screen keeps its unfilled views.
                        Log.i("Error", errorMessage);
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", AppUtils.getAuthorizationToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("claim_id", claim_id);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return new HashMap<>();
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        objectRequest.setShouldCache(false);
        requestQueue.add(objectRequest);

    }


    /**
     * Renders the server's claim fields, stores the size and pattern used for price lookups, shows
     * adjustment details only for accepted claims, and fills imageList and the five image views.
     */
    private void setClaimDataFromServer(JSONObject dataObject) {
        try {
            Log.e("detailed data", dataObject.toString());

            SpannableStringBuilder builder = null;
            StyleSpan style = new StyleSpan(Typeface.BOLD);
            builder = new SpannableStringBuilder("TyreSize: " + dataObject.getString("tyre_size"));
            builder.setSpan(style, 0, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTyreSize.setText(builder);
            // Stored for calculatePYRP and calculateHandlingCharge; the string must match the
            // master data's ts_size, ignoring case.
            strTyreSize = dataObject.getString("tyre_size");

            builder = new SpannableStringBuilder("Pattern: " + dataObject.getString("pattern"));
            builder.setSpan(style, 0, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvPattern.setText(builder);
            strPattern = dataObject.getString("pattern");

            builder = new SpannableStringBuilder("Tyre Serial No.: " + dataObject.getString("tyre_serial_no"));
            builder.setSpan(style, 0, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTyreSerialNo.setText(builder);

            builder = new SpannableStringBuilder("Car Model: " + dataObject.getString("car_manufacturer"));
            builder.setSpan(style, 0, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvCarModel.setText(builder);

            builder = new SpannableStringBuilder("Odometer Reading: " + dataObject.getString("odometer_reading"));
            builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvOdometerReading.setText(builder);

            builder = new SpannableStringBuilder("Date of Purchase: " + dataObject.getString("purchase_on"));
            builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDAteOfPurchase.setText(builder);

            builder = new SpannableStringBuilder("Date of Complaint: " + dataObject.getString("complaint_on"));
            builder.setSpan(style, 0, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDAteOfComplaint.setText(builder);

            builder = new SpannableStringBuilder("Damage Condition: " + dataObject.getString("damage_condition"));
            builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDamageCondition.setText(builder);

            builder = new SpannableStringBuilder("Damage Cause: " + dataObject.getString("damage_causes"));
            builder.setSpan(style, 0, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDamageCause.setText(builder);

            builder = new SpannableStringBuilder("Nature of Complaint: " + dataObject.getString("nature_of_complaint"));
            builder.setSpan(style, 0, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvNatureOfComplaint.setText(builder);

            builder = new SpannableStringBuilder("OE/Replacement: " + dataObject.getString("oe_replacement"));
            builder.setSpan(style, 0, 16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvOe_Replacement.setText(builder);

            builder = new SpannableStringBuilder("Original Groove Depth: " + dataObject.getString("ogd"));
            builder.setSpan(style, 0, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvOriginalGroove.setText(builder);

            builder = new SpannableStringBuilder("Remaining Groove Depth: " + dataObject.getString("rgd"));
            builder.setSpan(style, 0, 24, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvRemainingGroove.setText(builder);

            // The real claim_status is shown only when otp_status is "Otp verified", ignoring
            // case; otherwise a fixed not-verified status replaces it.
            if (dataObject.getString("otp_status").equalsIgnoreCase("Otp verified")) {
                builder = new SpannableStringBuilder("Status: " + dataObject.getString("claim_status"));
                builder.setSpan(style, 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvStatus.setText(builder);

            } else {
                builder = new SpannableStringBuilder("Status: OTP NOT VERIFIED ");
                builder.setSpan(style, 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvStatus.setText(builder);
            }
            builder = new SpannableStringBuilder("Approx Running Km: " + dataObject.getString("approx_running"));
            builder.setSpan(style, 0, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvApproxRunningKm.setText(builder);

            builder = new SpannableStringBuilder("Invoice Number: " + dataObject.getString("invoice_number"));
            builder.setSpan(style, 0, 16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvInvoiceNumber.setText(builder);

            builder = new SpannableStringBuilder("Warranty Registration Number: " + dataObject.getString("warranty_card_number"));
            builder.setSpan(style, 0, 29, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvWarantyCardNumber.setText(builder);

            builder = new SpannableStringBuilder("Dealer Name: " + dataObject.getString("dealer_name"));
            builder.setSpan(style, 0, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDealerName.setText(builder);

            builder = new SpannableStringBuilder("State: " + dataObject.getString("state_name"));
            builder.setSpan(style, 0, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvState.setText(builder);

            builder = new SpannableStringBuilder("City: " + dataObject.getString("ycn_city"));
            builder.setSpan(style, 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvCity.setText(builder);

            builder = new SpannableStringBuilder("Customer Name: " + dataObject.getString("customer_name"));
            builder.setSpan(style, 0, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvCustomerName.setText(builder);

            builder = new SpannableStringBuilder("Customer Phone No.: " + dataObject.getString("customer_phone"));
            builder.setSpan(style, 0, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvCustomerPhone.setText(builder);

            builder = new SpannableStringBuilder("Purchase From(Dealer Name): " + dataObject.getString("purchase_dealer_name"));
            builder.setSpan(style, 0, 28, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvPurchaseDealer.setText(builder);

            builder = new SpannableStringBuilder("Invoice Date: " + dataObject.getString("invoice_date"));
            builder.setSpan(style, 0, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvInvoiceDate.setText(builder);

            builder = new SpannableStringBuilder("Assign to YIN: " + dataObject.getString("employee_name"));
            builder.setSpan(style, 0, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvEmployeeName.setText(builder);

            builder = new SpannableStringBuilder("Send To Warehouse: " + dataObject.getString("sent_warehouse"));
            builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvSendToWarehouse.setText(builder);
            // Adjustment, wear, goodwill or defect, tax and final amount are shown only for a
            // claim_status of "Accepted"; every other status hides all five.
            if (dataObject.getString("claim_status").equalsIgnoreCase("Accepted")) {
                builder = new SpannableStringBuilder("Claim Adjustment: " + dataObject.getString("claim_adjustment"));
                builder.setSpan(style, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvClaimAdjustment.setText(builder);

                builder = new SpannableStringBuilder("Wear: " + dataObject.getString("wear_percent"));
                builder.setSpan(style, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvWear.setText(builder);

                // claim_adjustment_flag "1" shows the manufacturing defect percent. Otherwise a
                // non-empty goodwill percent is shown and tvAdjustment is hidden, and an empty one
                // hides the goodwill line.
                if (dataObject.getString("claim_adjustment_flag").equalsIgnoreCase("1")) {
                    builder = new SpannableStringBuilder("Manufacturing Defect: " + dataObject.getString("mnf_defect_percent") + "%");
                    builder.setSpan(style, 0, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvGoodwill.setText(builder);
                } else {
                    if (!dataObject.getString("goodwill_percent").equalsIgnoreCase("")) {
                        builder = new SpannableStringBuilder("GoodWill: " + dataObject.getString("goodwill_percent") + " %");
                        builder.setSpan(style, 0, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        tvGoodwill.setText(builder);
                        tvAdjustment.setVisibility(View.GONE);
                    } else {
                        tvGoodwill.setVisibility(View.GONE);
                    }
                }

                builder = new SpannableStringBuilder("Tax: " + dataObject.getString("tax_percent") + " %");
                builder.setSpan(style, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvTAx.setText(builder);

                // A separate try, so a missing "final_amount" only leaves that view as it was.
                try {
                    builder = new SpannableStringBuilder("Final Amount: Rs " + dataObject.getString("final_amount"));
                    builder.setSpan(style, 0, 16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvFinalAmount.setText(builder);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                tvClaimAdjustment.setVisibility(View.GONE);
                tvWear.setVisibility(View.GONE);
                tvGoodwill.setVisibility(View.GONE);
                tvTAx.setVisibility(View.GONE);
                tvFinalAmount.setVisibility(View.GONE);
            }
            builder = new SpannableStringBuilder("Remark: " + dataObject.getString("remark"));
            builder.setSpan(style, 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvRemark.setText(builder);

            Log.e("Image path 1 is", "****" + dataObject.getString("tyre_serial_no_image_name"));
            Log.e("Image path 2 is", "****" + dataObject.getString("tyre_defect_image_name"));
            Log.e("Image path 3 is", "****" + dataObject.getString("tyre_extra1_image_name"));
            Log.e("Image path 4 is", "****" + dataObject.getString("tyre_extra2_image_name"));
            Log.e("Image path 5 is", "****" + dataObject.getString("tyre_extra3_image_name"));
            // Same slot-order rule as setData: empty names are skipped, so page indices shift when
            // an earlier slot is empty.
            if (!dataObject.getString("tyre_serial_no_image_name").equalsIgnoreCase(""))
                imageList.put(dataObject.getString("tyre_serial_no_image_name"));
            if (!dataObject.getString("tyre_defect_image_name").equalsIgnoreCase(""))
                imageList.put(dataObject.getString("tyre_defect_image_name"));
            if (!dataObject.getString("tyre_extra1_image_name").equalsIgnoreCase(""))
                imageList.put(dataObject.getString("tyre_extra1_image_name"));
            if (!dataObject.getString("tyre_extra2_image_name").equalsIgnoreCase(""))
                imageList.put(dataObject.getString("tyre_extra2_image_name"));
            if (!dataObject.getString("tyre_extra3_image_name").equalsIgnoreCase(""))
                imageList.put(dataObject.getString("tyre_extra3_image_name"));

            // The serial and defect images are loaded from the response strings with no emptiness
            // check; the extras load only when named.
            Picasso.with(context)
                    .load(dataObject.getString("tyre_serial_no_image_name"))
                    .into(Img_RlTYreSerialNo);
            Picasso.with(context)
                    .load(dataObject.getString("tyre_defect_image_name"))
                    .into(img_RlTYreDefect);
            if (!dataObject.getString("tyre_extra1_image_name").equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(dataObject.getString("tyre_extra1_image_name"))
                        .into(img_RlExtra1);
            } else {
                RlExtra1.setVisibility(View.GONE);
                txtImage3.setVisibility(View.GONE);
            }
            if (!dataObject.getString("tyre_extra2_image_name").equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(dataObject.getString("tyre_extra2_image_name"))
                        .into(img_RlExtra2);
            } else {
                txtImage4.setVisibility(View.GONE);
                RlExtra2.setVisibility(View.GONE);
                // Hiding the row for a missing extra2 is undone by the extra3 branch when extra3
                // is present, the same as in setData.
                llImage2.setVisibility(View.GONE);
            }
            if (!dataObject.getString("tyre_extra3_image_name").equalsIgnoreCase("")) {
                llImage2.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(dataObject.getString("tyre_extra3_image_name"))
                        .into(img_RlExtra3);
            } else {
                txtImage5.setVisibility(View.GONE);
                RlExtra3.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
