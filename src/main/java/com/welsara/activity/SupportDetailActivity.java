/*
 * Shows a read-only detail view of one support ticket. onCreate inflates the layout, binds the
 * views in init and sets up the toolbar. Then, only when the launching intent carries extras,
 * setData parses the JSON string under "data" and writes each field into its TextView as a bold
 * label followed by the plain value. A tyre photo is fetched with Picasso when the payload has a
 * non-empty image URL; otherwise its whole container is hidden. Views must be bound before setData
 * runs, because it writes into the fields that init fills.
 */
package com.welsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.welsara.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportDetailActivity extends AppCompatActivity {


    /**
     * Set in onCreate before anything else uses it; Picasso takes it as the context for loading
     * the tyre photo.
     */
    Context context;

    /**
     * Extras of the launching intent; setData reads the ticket JSON from its "data" key.
     */
    Bundle bundle;

    /**
     * Each TextView shows one ticket field and stays null until init binds it.
     */
    TextView txtName, txtEmail, txtMobile, txtTcktNo, txtCarManf, txtTyreSize, txtPattern, txtTyreSN, txtCarModel;
    TextView txtDOP, txtDOC, txtNOC, txtOdometerReading,txtTcktStatus,txtType;
    TextView txtCity,txtState;

    /**
     * Holds the tyre photo, so hiding it removes the whole photo block and not just the image.
     */
    LinearLayout llImage;
    ImageView imgTyreImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_detail);

        context = SupportDetailActivity.this;

        // Views are bound before setData runs, since setData writes straight into these fields.
        init();
        setToolbar();

        // Without extras, setData is skipped and every view keeps the text from its layout.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            setData();
      }

    }
    /**
     * Looks up each view by ID in the layout set in onCreate; an ID missing from that layout
     * leaves its field null.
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
        txtCity = findViewById(R.id.txtCity);
        txtState = findViewById(R.id.txtState);

        llImage = findViewById(R.id.llImage);
        imgTyreImg = findViewById(R.id.imgTyreImg);
    }
    /**
     * Uses the layout's Toolbar as the action bar with an empty title; its up arrow only finishes
     * this activity, returning to the screen beneath it on the back stack.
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

    private void setData() {

        try {
            JSONObject jsonObject = null;
            // The whole ticket arrives as one JSON string. getString throws JSONException on a
            // missing key, which ends filling at that field, so every later view keeps its layout
            // text.
            jsonObject = new JSONObject(bundle.getString("data"));

            // One bold style object is applied to every label below.
            StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);

            SpannableStringBuilder sb = new SpannableStringBuilder("Date of Purchase : " + jsonObject.getString("purchaseDate"));
            // Each bold span starts at 0 and ends at a fixed character count chosen for its label.
            // "Date of Purchase" is 16 characters, so 0..16 bolds that label and leaves " : " and
            // the value plain. Changing a label's wording means updating its end index by hand.
            sb.setSpan(b, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtDOP.setText(sb);

            SpannableStringBuilder sbDoc = new SpannableStringBuilder("Date of Complaint : " + jsonObject.getString("complaintDate"));
            sbDoc.setSpan(b, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtDOC.setText(sbDoc);

            SpannableStringBuilder sbNOC = new SpannableStringBuilder("Nature of Complaint : " + jsonObject.getString("complaintNature"));
            sbNOC.setSpan(b, 0, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtNOC.setText(sbNOC);

            SpannableStringBuilder sbOR = new SpannableStringBuilder("Odometer Reading : " + jsonObject.getString("odometerReading"));
            sbOR.setSpan(b, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtOdometerReading.setText(sbOR);

            SpannableStringBuilder sbCN = new SpannableStringBuilder("Ticket Number : " + jsonObject.getString("complaintTicket"));
            sbCN.setSpan(b, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTcktNo.setText(sbCN);

            SpannableStringBuilder sbTS = new SpannableStringBuilder("Ticket Status : " + jsonObject.getString("status"));
            sbTS.setSpan(b, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTcktStatus.setText(sbTS);

            // The type is fixed text here rather than read from the JSON.
            SpannableStringBuilder sbT= new SpannableStringBuilder("Type : Support");
            sbT.setSpan(b, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtType.setText(sbT);

            SpannableStringBuilder sbN = new SpannableStringBuilder("Name : " + jsonObject.getString("customerName"   ));
            sbN.setSpan(b, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtName.setText(sbN);


            // "Email Id" is 8 characters, which matches the span end of 8.
            SpannableStringBuilder sbE = new SpannableStringBuilder("Email Id : " + jsonObject.getString("customerEmail"));
            sbE.setSpan(b, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtEmail.setText(sbE);

            SpannableStringBuilder sbM = new SpannableStringBuilder("Mobile Number : " + jsonObject.getString("customerMobile"));
            sbM.setSpan(b, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtMobile.setText(sbM);

            SpannableStringBuilder sbCM = new SpannableStringBuilder("Car Manufacturer : " + jsonObject.getString("carManufacturerName"));
            sbCM.setSpan(b, 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtCarManf.setText(sbCM);

            SpannableStringBuilder sbTSize = new SpannableStringBuilder("Tyre Size : " + jsonObject.getString("tyreSize"));
            sbTSize.setSpan(b, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreSize.setText(sbTSize);

            SpannableStringBuilder sbP = new SpannableStringBuilder("Pattern : " + jsonObject.getString("tyrePattern"));
            sbP.setSpan(b, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtPattern.setText(sbP);

            SpannableStringBuilder sbTSerialNum = new SpannableStringBuilder("Tyre Serial No : " + jsonObject.getString("tyreSerialNumber"));
            sbTSerialNum.setSpan(b, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreSN.setText(sbTSerialNum);

            SpannableStringBuilder sbCarModelName = new SpannableStringBuilder("Car Model : " + jsonObject.getString("carModelName"));
            sbCarModelName.setSpan(b, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtCarModel.setText(sbCarModelName);


            // City and state use snake_case keys while the fields above use camelCase, so the
            // payload must supply both naming styles.
            SpannableStringBuilder sbSC = new SpannableStringBuilder("City Name : " + jsonObject.getString("customer_city"));
            sbSC.setSpan(b, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtCity.setText(sbSC);

            SpannableStringBuilder sbLS = new SpannableStringBuilder("State : " + jsonObject.getString("state_name"));
            sbLS.setSpan(b, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtState.setText(sbLS);


            // A non-empty tyre_image value is passed to Picasso as an image URL and loaded
            // asynchronously into imgTyreImg. An empty value hides the whole llImage block
            // instead.
            if (!jsonObject.getString("tyre_image").equalsIgnoreCase("")) {
                Picasso.with(context).load(jsonObject.getString("tyre_image")).into(imgTyreImg);
            } else {
                llImage.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            // Parse errors are only printed; the screen stays open showing whatever fields were
            // filled before the failure.
            e.printStackTrace();
        }


    }

}
