/*
 * Shows a read-only summary of a support request, using the same bold-label layout as the ticket
 * detail screen. It reads mostly snake_case JSON keys and takes the type from the payload.
 * onCreate binds the views, sets up the toolbar and attaches the Modify and Submit listeners, then
 * fills the fields from the "data" extra only when extras exist. Modify and the toolbar's up arrow
 * both finish this activity, returning to the screen beneath it on the back stack.
 */
package com.welsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welsara.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportReviewActivity extends AppCompatActivity {
    Context context;

    Bundle bundle;

    /**
     * Bound in init and written by setData, so init must run first.
     */
    TextView txtName, txtEmail, txtMobile, txtTcktNo, txtCarManf, txtTyreSize, txtPattern, txtTyreSN, txtCarModel;
    TextView txtDOP, txtDOC, txtNOC, txtOdometerReading,txtTcktStatus,txtType;
    /**
     * Action buttons whose click listeners are attached in setListener.
     */
    TextView tvModify, tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_review);

        context = SupportReviewActivity.this;

        init();
        setToolbar();
        // setListener uses tvModify and tvSubmit, so it must come after init has bound them.
        setListener();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            setData();
        }

    }

    /**
     * Finds each view by ID in activity_support_review; an ID missing from that layout leaves its
     * field null.
     */
    private void init() {
        txtName = findViewById(R.id.txtName);
        txtEmail = findViewById(R.id.txtEmail);
        txtMobile = findViewById(R.id.txtMobile);
        txtTcktNo = findViewById(R.id.txtTcktNo);
        txtCarManf = findViewById(R.id.txtCarManf);
        txtTcktStatus = findViewById(R.id.txtTcktStatus);
        txtType = findViewById(R.id.txtType);
        txtCarModel = findViewById(R.id.txtCarModel);
        txtOdometerReading = findViewById(R.id.txtOdometerReading);
        txtDOP = findViewById(R.id.txtDOP);
        txtDOC = findViewById(R.id.txtDOC);
        txtNOC = findViewById(R.id.txtNOC);
        txtTyreSize = findViewById(R.id.txtTyreSize);
        txtPattern = findViewById(R.id.txtPattern);
        txtTyreSN = findViewById(R.id.txtTyreSN);

        tvModify = findViewById(R.id.tvModify);
        tvSubmit = findViewById(R.id.tvSubmit);
    }

    /**
     * Installs the layout's Toolbar as the action bar with an empty title; the up arrow just
     * finishes the activity.
     */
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

    private void setListener() {
        // Modify changes nothing on this screen; it finishes the activity, returning to the one
        // beneath it on the back stack.
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
    private void setData() {

        try {
            JSONObject jsonObject = null;
            // A missing key makes getString throw JSONException, which ends filling at that field,
            // so later views keep their layout text.
            jsonObject = new JSONObject(bundle.getString("data"));

            StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);

            SpannableStringBuilder sb = new SpannableStringBuilder("Date of Purchase : " + jsonObject.getString("purchase_date"));
            // Span ends are fixed character counts: 16 is the length of "Date of Purchase", so
            // only the label is bold and " : " plus the value stay plain.
            sb.setSpan(b, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtDOP.setText(sb);

            SpannableStringBuilder sbDoc = new SpannableStringBuilder("Date of Complaint : " + jsonObject.getString("complaint_date"));
            sbDoc.setSpan(b, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtDOC.setText(sbDoc);

            SpannableStringBuilder sbNOC = new SpannableStringBuilder("Nature of Complaint : " + jsonObject.getString("complaint_nature"));
            sbNOC.setSpan(b, 0, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtNOC.setText(sbNOC);

            SpannableStringBuilder sbOR = new SpannableStringBuilder("Odometer Reading : " + jsonObject.getString("odometer_reading"));
            sbOR.setSpan(b, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtOdometerReading.setText(sbOR);

            // Unlike the detail screen, the type is read from the payload's typeName key instead
            // of being fixed text.
            SpannableStringBuilder sbT= new SpannableStringBuilder("Type : " + jsonObject.getString("typeName"));
            sbT.setSpan(b, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtType.setText(sbT);

            SpannableStringBuilder sbN = new SpannableStringBuilder("Name : " + jsonObject.getString("customer_name"));
            sbN.setSpan(b, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtName.setText(sbN);


            SpannableStringBuilder sbE = new SpannableStringBuilder("Email Id : " + jsonObject.getString("customer_email"));
            sbE.setSpan(b, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtEmail.setText(sbE);

            SpannableStringBuilder sbM = new SpannableStringBuilder("Mobile Number : " + jsonObject.getString("customer_mobile"));
            sbM.setSpan(b, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtMobile.setText(sbM);

            // The value under car_manufacturer_id is shown exactly as received; nothing here turns
            // it into a name.
            SpannableStringBuilder sbCM = new SpannableStringBuilder("Car Manufacturer : " + jsonObject.getString("car_manufacturer_id"));
            sbCM.setSpan(b, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtCarManf.setText(sbCM);

            // tyreSizeName, tyrePattern and typeName are camelCase while the other keys are
            // snake_case, so the payload must carry both styles.
            SpannableStringBuilder sbTSize = new SpannableStringBuilder("Tyre Size : " + jsonObject.getString("tyreSizeName"));
            sbTSize.setSpan(b, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreSize.setText(sbTSize);

            SpannableStringBuilder sbP = new SpannableStringBuilder("Pattern : " + jsonObject.getString("tyrePattern"));
            sbP.setSpan(b, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtPattern.setText(sbP);

            SpannableStringBuilder sbTSerialNum = new SpannableStringBuilder("Tyre Serial No : " + jsonObject.getString("tyre_serial_number"));
            sbTSerialNum.setSpan(b, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreSN.setText(sbTSerialNum);

            // The value under car_model_id is displayed as-is, with no lookup.
            SpannableStringBuilder sbCarModelName = new SpannableStringBuilder("Car Model : " + jsonObject.getString("car_model_id"));
            sbCarModelName.setSpan(b, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtCarModel.setText(sbCarModelName);
        } catch (JSONException e) {
            // Errors are only printed; the activity stays open with the fields filled before the
            // failure.
            e.printStackTrace();
        }


    }


}
