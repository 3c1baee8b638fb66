/*
 * Shows a warranty registration passed in as a JSON string extra named "data" for confirmation,
 * and posts it on Submit. setData fills the views, builds tyre_serial and loads the invoice image.
 * sendWarrantyData later reads tyre_serial and the image, so setData has to have run before a
 * submit carries that data. The upload is a Volley multipart POST: getParams parses the same extra
 * again for the form fields, and getByteData turns whatever image is in imgInvBackImg into the
 * "invoice_image" part. On success, the returned warranty card number is stored through AppUtils,
 * SendOtpActivity is started and this screen finishes. Modify and the toolbar arrow only close the
 * screen.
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
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;
import com.welsara.R;
import com.welsara.utils.AppHelper;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyReviewActivity extends AppCompatActivity {

    Context context;
    TextView txtRemark, txtName, txtEmail, txtMobile, txtCarManf, txtRegNo, txtState, txtDealerName, txtDealerLoc, txtInvoiceDate,
            txtInvoiceNo, txtTyreQty, txtTyreSize, txtPattern, txtTyreSN, tvModify, tvSubmit,txtWarrantyCardNo;
    Bundle bundle;
    /**
     * Holds the tyre serial numbers joined with ", ", for example "A1, B2". setData builds it and
     * getParams sends it as "tyre_serial". It stays null if setData never reaches it.
     */
    String tyre_serial;
    ImageView imgInvBackImg;
    TextView txtCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_review);
        context = this;

        init();
        setToolbar();
        // The listeners are attached before setData runs, but all of this happens within onCreate,
        // before the user can tap anything.
        setListener();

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
        txtTyreQty = findViewById(R.id.txtTyreQty);
        txtTyreSize = findViewById(R.id.txtTyreSize);
        txtPattern = findViewById(R.id.txtPattern);
        txtTyreSN = findViewById(R.id.txtTyreSN);
        txtRemark = findViewById(R.id.txtRemark);
        tvModify = findViewById(R.id.tvModify);
        tvSubmit = findViewById(R.id.tvSubmit);
        imgInvBackImg = findViewById(R.id.imgInvBackImg);
    }

    private void setToolbar()
    {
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

        // Modify sends nothing. It just finishes, returning to the screen that launched this one.
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tap calls sendWarrantyData, which creates and sends a new request.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWarrantyData();
            }
        });
    }

    /**
     * Labels follow the detail screen's format: the span end equals the label length, and the flag
     * is Spanned.SPAN_INCLUSIVE_INCLUSIVE. The screen shows "ownerStateName" and "tyreSizeName",
     * while getParams sends "ownerState" and "tyreSize".
     */
    private void setData() {
        // A missing key makes getString throw, which ends setData at that point. For example, a
        // missing "tyreSerialNumber" leaves tyre_serial null and skips the image load.
        try {
            JSONObject jsonObject = new JSONObject(bundle.getString("data"));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            SpannableStringBuilder s1 = new SpannableStringBuilder("Name" + " : " + jsonObject.getString("customer_name"));
            s1.setSpan(boldSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtName.setText(s1);

            SpannableStringBuilder s2 = new SpannableStringBuilder("Email Id" + " : " + jsonObject.getString("customer_email"));
            s2.setSpan(boldSpan, 0, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtEmail.setText(s2);

            SpannableStringBuilder s3 = new SpannableStringBuilder("Mobile Number" + " : " + jsonObject.getString("customer_mobile"));
            s3.setSpan(boldSpan, 0, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtMobile.setText(s3);

            // Built but not shown; a missing "ownerCity" still aborts the rest
            SpannableStringBuilder s4 = new SpannableStringBuilder("City Name" + " : " + jsonObject.getString("ownerCity"));
            s4.setSpan(boldSpan, 0, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableStringBuilder s5 = new SpannableStringBuilder("Car Registration No" + " : " + jsonObject.getString("caRregistrationNumber"));
            s5.setSpan(boldSpan, 0, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtRegNo.setText(s5);

            SpannableStringBuilder s6 = new SpannableStringBuilder("State" + " : " + jsonObject.getString("ownerStateName"));
            s6.setSpan(boldSpan, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtState.setText(s6);

            SpannableStringBuilder s7 = new SpannableStringBuilder("Dealer Name" + " : " + jsonObject.getString("dealerName"));
            s7.setSpan(boldSpan, 0, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtDealerName.setText(s7);

            SpannableStringBuilder s18 = new SpannableStringBuilder("City" + " : " + jsonObject.getString("dealerLocation"));
            s18.setSpan(boldSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtDealerLoc.setText(s18);

            SpannableStringBuilder s8 = new SpannableStringBuilder("Invoice Date" + " : " + jsonObject.getString("invoiceDate"));
            s8.setSpan(boldSpan, 0, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtInvoiceDate.setText(s8);

            SpannableStringBuilder s9 = new SpannableStringBuilder("Invoice Number" + " : " + jsonObject.getString("invoiceNumber"));
            s9.setSpan(boldSpan, 0, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtInvoiceNo.setText(s9);

            SpannableStringBuilder s10 = new SpannableStringBuilder("Tyre Quantity" + " : " + jsonObject.getString("tyreQuantity"));
            s10.setSpan(boldSpan, 0, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreQty.setText(s10);

            SpannableStringBuilder s11 = new SpannableStringBuilder("Tyre Size" + " : " + jsonObject.getString("tyreSizeName"));
            s11.setSpan(boldSpan, 0, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreSize.setText(s11);

            SpannableStringBuilder s12 = new SpannableStringBuilder("Pattern" + " : " + jsonObject.getString("tyrePattern"));
            s12.setSpan(boldSpan, 0, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtPattern.setText(s12);

            SpannableStringBuilder s13 = new SpannableStringBuilder("Tyre Serial No" + " : " + jsonObject.getString("tyreSerialNumber"));
            s13.setSpan(boldSpan, 0, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // tyre_serial starts as the first serial alone. The optional blocks below add to it.
            tyre_serial = jsonObject.getString("tyreSerialNumber");
            txtTyreSN.setText(s13);

            // The view text is read back as a plain String, which drops the earlier span, so bold
            // is applied again to the 14 characters of "Tyre Serial No". For example, "Tyre Serial
            // No : A1" with a second serial "B2" becomes "Tyre Serial No : A1, B2", and
            // tyre_serial becomes "A1, B2".
            if (jsonObject.has("tyreSerialNumber2"))
            {
                SpannableStringBuilder tyre_Serial_2 = new SpannableStringBuilder(txtTyreSN.getText().toString() + ", " + jsonObject.getString("tyreSerialNumber2"));
                tyre_Serial_2.setSpan(boldSpan, 0, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tyre_serial = tyre_serial+", "+jsonObject.getString("tyreSerialNumber2");
                txtTyreSN.setText(tyre_Serial_2);

            }

            // Each optional serial is checked on its own. If only "tyreSerialNumber3" is present,
            // it is appended directly after the first serial, with no gap.
            if (jsonObject.has("tyreSerialNumber3"))
            {
                SpannableStringBuilder tyre_Serial_3 = new SpannableStringBuilder(txtTyreSN.getText().toString() + ", " + jsonObject.getString("tyreSerialNumber3"));
                tyre_Serial_3.setSpan(boldSpan, 0, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tyre_serial = tyre_serial+", "+jsonObject.getString("tyreSerialNumber3");
                txtTyreSN.setText(tyre_Serial_3);

            }

            if (jsonObject.has("tyreSerialNumber4"))
            {
                SpannableStringBuilder tyre_Serial_4 = new SpannableStringBuilder(txtTyreSN.getText().toString() + ", " + jsonObject.getString("tyreSerialNumber4"));
                tyre_Serial_4.setSpan(boldSpan, 0, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tyre_serial = tyre_serial+", "+jsonObject.getString("tyreSerialNumber4");
                txtTyreSN.setText(tyre_Serial_4);
            }

            if (jsonObject.has("tyreSerialNumber5"))
            {
                SpannableStringBuilder tyre_Serial_5 = new SpannableStringBuilder(txtTyreSN.getText().toString() + ", " + jsonObject.getString("tyreSerialNumber5"));
                tyre_Serial_5.setSpan(boldSpan, 0, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tyre_serial = tyre_serial+", "+jsonObject.getString("tyreSerialNumber5");
                txtTyreSN.setText(tyre_Serial_5);
            }

            // "Tyre Serial No : " is 17 characters, so substring(17) is the serial list as shown
            // on screen. It is logged next to tyre_serial so the two can be compared.
            Log.e("tyreSerialNumber:","***"+txtTyreSN.getText().toString().substring(17)+"***OR***"+tyre_serial);

            // getString throws when "warranty_no" is absent, which ends setData before the remark
            // and the invoice image are set.
            if (!jsonObject.getString("warranty_no").equalsIgnoreCase(""))
            {
                SpannableStringBuilder ed = new SpannableStringBuilder("Warranty Registration No" + " : " + jsonObject.getString("warranty_no"));
                ed.setSpan(boldSpan, 0, 26, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            SpannableStringBuilder s15 = new SpannableStringBuilder("Remark" + " : " + jsonObject.getString("remark"));
            s15.setSpan(boldSpan, 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            txtRemark.setText(s15);

            // A non-empty "invoiceImage" is treated as a local file path. Picasso loads it into
            // imgInvBackImg asynchronously. An empty value loads the image_icon drawable instead,
            // and getByteData would later upload that drawable.
            if (!jsonObject.getString("invoiceImage").equalsIgnoreCase("")) {

                File file=new File(jsonObject.getString("invoiceImage"));
                Picasso.with(context).load(file).into(imgInvBackImg);
            } else {
                Picasso.with(context).load(R.drawable.image_icon).into(imgInvBackImg);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a connection, only a toast is shown and nothing is sent. Otherwise one multipart
     * POST is sent, and its two callbacks decide whether to move on to SendOtpActivity or to stay
     * here with a message.
     */
    private void sendWarrantyData() {

        if (AppUtils.isNetworkAvailable(context)) {

            // The dialog cannot be cancelled by the user. Both the success and error callbacks
            // dismiss it, so it stays up exactly until the request ends.
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            // A new queue is created for each submit, and it is stopped as soon as its single
            // request finishes, so its worker threads don't stay alive after the call.
            RequestQueue rQueue = Volley.newRequestQueue(context);
            rQueue.addRequestFinishedListener(finished -> rQueue.stop());

            // The endpoint is the base URL resource joined directly to the add-warranty path
            // resource, so any "/" between them must be part of one of the two strings.
            final String url = getString(R.string.url_base) + getString(R.string.url_add_warranty);

            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            pDialog.dismiss();
                            // The body is decoded with the platform default charset. It is
                            // expected to look like
                            // {"CommandResult":{"success":"1","data":{"warranty_card_number":...}}}.
                            String resultResponse = new String(response.data);
                            try {
                                JSONObject resultObj = new JSONObject(resultResponse);
                                Log.e("data", "****" + resultObj);
                                JSONObject commandResponse = resultObj.getJSONObject("CommandResult");

                                // "success" is compared as text, so both the string "1" and a JSON
                                // number 1 (read by getString as "1") count as success. Any other
                                // value shows the server's "message" and keeps this screen open.
                                if (commandResponse.getString("success").equalsIgnoreCase("1")) {
                                    JSONObject jsonData = commandResponse.getJSONObject("data");
                                    // The card number is stored before SendOtpActivity starts, so
                                    // that screen can read it from AppUtils. getParams also sends
                                    // this stored value as "new_warranty_number" on later submits.
                                    AppUtils.setWarrantyCardNo(context,jsonData.getString("warranty_card_number"));
                                    Intent intent = new Intent(context, SendOtpActivity.class);
                                    Log.e("warranty_card_number","#####"+jsonData.getString("warranty_card_number"));
                                    startActivity(intent);

                                    // Finishing removes the review from the back stack, so Back
                                    // from the OTP screen does not return here.
                                    finish();
                                } else {
                                    Toast.makeText(context, commandResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                                Toast.makeText(context, "Unknown error", Toast.LENGTH_SHORT).show();
                            }

                        }


                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pDialog.dismiss();
                            String errorMsg = "Unknown error";
                            NetworkResponse networkResponse = error.networkResponse;

                            // With no response at all, only TimeoutError and NoConnectionError get
                            // their own text. The exact class is compared, so their subclasses
                            // fall through to "Unknown error".
                            if (networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMsg = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMsg = "Failed to connect server";
                                }
                            } else {
                                String result = new String(networkResponse.data);
                                try {
                                    // The error body must be JSON with both "status" and
                                    // "message". If either is missing, the catch below leaves
                                    // errorMsg as "Unknown error", even for a 404.
                                    JSONObject response = new JSONObject(result);
                                    String status = response.getString("status");
                                    String message = response.getString("message");

                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);

                                    // The status code picks the message. For example, a 400 with
                                    // message "Invalid date." shows "Invalid date. Check your
                                    // inputs". Codes other than 404, 401, 400 and 500 keep
                                    // "Unknown error".
                                    if (networkResponse.statusCode == 404) {
                                        errorMsg = "Resource not found";
                                    } else if (networkResponse.statusCode == 401) {
                                        errorMsg = message + " Please login again";
                                    } else if (networkResponse.statusCode == 400) {
                                        errorMsg = message + " Check your inputs";
                                    } else if (networkResponse.statusCode == 500) {
                                        errorMsg = message + " Something is getting wrong";
                                    }
                                } catch (JSONException e) {
                                    pDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                            // errorMsg is logged and shown, and this screen stays open for another try.
                            Log.i("Error", errorMsg);
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The header value comes straight from AppUtils.getAuthorizationToken, with
                    // nothing added to it.
                    headers.put("Authorization", AppUtils.getAuthorizationToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    try
                    {

                        // The form fields are parsed again from the same "data" extra, not from
                        // the views. This is why the form sends ids such as "ownerState" and
                        // "tyreSize" while the screen shows their names.
                        JSONObject jsonObject = new JSONObject(bundle.getString("data"));

                        params.put("user_id", AppUtils.getUserId(context));
                        params.put("user_role",AppUtils.getUserType(context));
                        // car_manufacturer, customer_city and warranty_no are sent with fixed
                        // values, whatever the extra contains.
                        params.put("car_manufacturer", "-");
                        params.put("customer_city", "");
                        params.put("state_id", jsonObject.getString("ownerState"));
                        params.put("car_registration", jsonObject.getString("caRregistrationNumber"));
                        params.put("dealer_name", jsonObject.getString("dealerName"));
                        params.put("dealer_location", jsonObject.getString("dealerLocation"));
                        params.put("invoice_date", jsonObject.getString("invoiceDate"));
                        params.put("invoice_number", jsonObject.getString("invoiceNumber"));
                        params.put("tyre_quantity", jsonObject.getString("tyreQuantity"));
                        params.put("purchase_tyre_size", jsonObject.getString("tyreSize"));
                        params.put("purchase_pattern", jsonObject.getString("tyrePattern"));
                        // tyre_serial is the comma-joined list that setData built, not a single
                        // JSON field.
                        params.put("tyre_serial", tyre_serial);
                        params.put("remark", jsonObject.getString("remark"));
                        params.put("customer_name",jsonObject.getString("customer_name"));
                        params.put("customer_email",jsonObject.getString("customer_email"));
                        params.put("customer_mobile", jsonObject.getString("customer_mobile"));
                        params.put("new_warranty_number",AppUtils.getWarrantyCardNo(context));
                        params.put("warranty_no","");

                        Log.e("warranty_no","### new_warranty_no"+AppUtils.getWarrantyCardNo(context)+"*** old_warranty_no"+jsonObject.getString("warranty_no"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    try {

                        // The image is read from the ImageView at send time, so the upload is
                        // whatever Picasso has shown there, whether the invoice file or the
                        // placeholder. It is sent as a JPEG part named "file_invoice.jpg". If the
                        // conversion throws, the map stays empty and the request goes out without
                        // an image.
                        params.put("invoice_image",new DataPart("file_invoice.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), imgInvBackImg.getDrawable()), "image/jpeg"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return params;
                }
            };

            // The timeout is 60 seconds (60000 ms), and the retry count is 0, so a request that
            // times out is not sent again. The user has to tap Submit again.
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Caching is turned off so that a POST response is never stored or served from cache.
            volleyMultipartRequest.setShouldCache(false);

            rQueue.add(volleyMultipartRequest);

        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

}
