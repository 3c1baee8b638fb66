/*
 * Shows a saved warranty registration, read-only. onCreate finds the views and sets up a toolbar
 * whose back arrow closes the screen. When the launching Intent carries extras, setData parses the
 * "data" extra as a JSON object and writes one "Label : value" line, with a bold label, into each
 * view. init must run before setData, because setData writes into the view fields that init fills.
 * Nothing is sent anywhere; the screen only displays what it was given.
 */
package com.welsara.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.welsara.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyDetailActivity extends AppCompatActivity {

    Context context;
    TextView txtRemark, txtName, txtEmail, txtMobile, txtCarManf, txtRegNo, txtState, txtDealerName, txtDealerLoc, txtInvoiceDate,
            txtInvoiceNo, txtAmount, txtTyreQty, txtTyreSize, txtPattern, txtTyreSN, txtOdometerReading,txtWarCrdNo;
    CardView card_view_4;
    ImageView imgInvBackImg;
    Bundle bundle;
    TextView txtCity, txtCustOrDealer, txtOwnerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_detail);
        context = this;

        init();
        setToolbar();

        // With no extras, setData is skipped and every view keeps the text it has in the layout.
        bundle = getIntent().getExtras();
        if (bundle!=null)
        {
            setData();
        }
    }

    private void init() {
        txtName = findViewById(R.id.txtName);
        txtEmail = findViewById(R.id.txtEmail);
        txtMobile = findViewById(R.id.txtMobile);
        txtCarManf = findViewById(R.id.txtCarManf);
        txtRegNo = findViewById(R.id.txtRegNo);
        txtState = findViewById(R.id.txtState);
        txtDealerName = findViewById(R.id.txtDealerName);
        txtDealerLoc = findViewById(R.id.txtDealerLoc);
        txtInvoiceDate = findViewById(R.id.txtInvoiceDate);
        txtInvoiceNo = findViewById(R.id.txtInvoiceNo);
        txtAmount = findViewById(R.id.txtAmount);
        txtTyreQty = findViewById(R.id.txtTyreQty);
        txtTyreSize = findViewById(R.id.txtTyreSize);
        txtPattern = findViewById(R.id.txtPattern);
        txtTyreSN = findViewById(R.id.txtTyreSN);
        txtOdometerReading = findViewById(R.id.txtOdometerReading);
       txtWarCrdNo = findViewById(R.id.txtWarCrdNo);

        imgInvBackImg = findViewById(R.id.imgInvBackImg);
        card_view_4 = findViewById(R.id.card_view_4);
    }

    private void setToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar. The empty title clears the default title text, so the bar shows no title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Tapping the up arrow finishes this activity, which returns the user to whichever screen
        // started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each bold span ends at the label's length. For example, "Mobile Number" is 13 characters, so
     * the span is (0, 13). Changing a label's text also means changing its end index.
     */
    private void setData() {
        // Each getString throws JSONException when its key is absent, so one missing key stops the
        // method at that point. Views filled before it keep their new text, and the rest keep
        // their layout text.
        try {
            JSONObject jsonObject = new JSONObject(bundle.getString("data"));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            SpannableStringBuilder cs_reg_No = new SpannableStringBuilder("Warranty Registration No. : " + jsonObject.getString("warrantyCardNumber"));
            cs_reg_No.setSpan(boldSpan, 0, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtWarCrdNo.setText(cs_reg_No);

            SpannableStringBuilder s1 = new SpannableStringBuilder("Name" + " : " + jsonObject.getString("customer_name"));
            s1.setSpan(boldSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtName.setText(s1);

            SpannableStringBuilder s3 = new SpannableStringBuilder("Mobile Number" + " : " + jsonObject.getString("customer_mobile"));
            s3.setSpan(boldSpan, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtMobile.setText(s3);

            // Built but not shown; a missing "ownerCity" still aborts the rest
            SpannableStringBuilder s4 = new SpannableStringBuilder("City Name" + " : " + jsonObject.getString("ownerCity"));
            s4.setSpan(boldSpan, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableStringBuilder s5 = new SpannableStringBuilder("Car Registration No" + " : " + jsonObject.getString("caRregistrationNumber"));
            s5.setSpan(boldSpan, 0, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtRegNo.setText(s5);

            SpannableStringBuilder s6 = new SpannableStringBuilder("State" + " : " + jsonObject.getString("ownerState"));
            s6.setSpan(boldSpan, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtState.setText(s6);

            SpannableStringBuilder s7 = new SpannableStringBuilder("Dealer Name" + " : " + jsonObject.getString("dealerName"));
            s7.setSpan(boldSpan, 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtDealerName.setText(s7);

            SpannableStringBuilder s18 = new SpannableStringBuilder("City" + " : " + jsonObject.getString("dealerLocation"));
            s18.setSpan(boldSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtDealerLoc.setText(s18);

            SpannableStringBuilder s8 = new SpannableStringBuilder("Invoice Date" + " : " + jsonObject.getString("invoiceDate"));
            s8.setSpan(boldSpan, 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtInvoiceDate.setText(s8);

            SpannableStringBuilder s9 = new SpannableStringBuilder("Invoice Number" + " : " + jsonObject.getString("invoiceNumber"));
            s9.setSpan(boldSpan, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtInvoiceNo.setText(s9);

            // The invoice amount is optional. When the key is absent, the row is set to GONE,
            // which also removes its space from the layout, rather than showing a bare label.
            if (jsonObject.has("invoice_amount"))
            {
                SpannableStringBuilder s20 = new SpannableStringBuilder("Invoice Amount" + " : " + jsonObject.getString("invoice_amount"));
                s20.setSpan(boldSpan, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtAmount.setText(s20);
            }
            else {
                txtAmount.setVisibility(View.GONE);
            }

            SpannableStringBuilder s10 = new SpannableStringBuilder("Tyre Quantity" + " : " + jsonObject.getString("tyreQuantity"));
            s10.setSpan(boldSpan, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreQty.setText(s10);

            SpannableStringBuilder s11 = new SpannableStringBuilder("Tyre Size" + " : " + jsonObject.getString("tyreSize"));
            s11.setSpan(boldSpan, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreSize.setText(s11);

            SpannableStringBuilder s12 = new SpannableStringBuilder("Pattern" + " : " + jsonObject.getString("tyrePattern"));
            s12.setSpan(boldSpan, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtPattern.setText(s12);

            SpannableStringBuilder s13 = new SpannableStringBuilder("Tyre Serial No" + " : " + jsonObject.getString("tyreSerialNumber"));
            s13.setSpan(boldSpan, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreSN.setText(s13);


            // For a JSON null, org.json's getString returns the text "null". Comparing the trimmed
            // value case-insensitively treats that, or a literal "NULL", as having no reading. In
            // that case the row shows the bold label and " : " with nothing after it. A missing
            // key still throws here.
            if (!jsonObject.getString("odometer_reading").trim().equalsIgnoreCase("null"))
            {
                SpannableStringBuilder s14 = new SpannableStringBuilder("Odometer Reading" + " : " + jsonObject.getString("odometer_reading"));
                s14.setSpan(boldSpan, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtOdometerReading.setText(s14);
            }
            else
            {
                SpannableStringBuilder s14 = new SpannableStringBuilder("Odometer Reading" + " : " );
                s14.setSpan(boldSpan, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtOdometerReading.setText(s14);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
