/*
 * Shows a read-only summary of warranty details passed in as a JSON string, then uploads them as a
 * multipart POST when the user submits. onCreateView parses the "WarrantyData" argument in setData
 * into the jsonObject field and builds the comma-joined tyre_serial string. The request's
 * getParams and getByteData read that same state later, at send time. On a reply whose "success"
 * is "1", the returned warranty card number is stored through AppUtils and this fragment is hidden
 * beneath a newly added FragmentSendOtp. Modify and the toolbar back arrow both pop the back stack
 * without sending anything.
 */
package com.welsara.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

/**
 * The views and parsed data live in fields so the click listeners and the Volley callbacks, which
 * run after onCreateView returns, can reach them.
 */
public class FragmentNewWarrantyReview extends Fragment {

    Toolbar toolbar;
    View view;
    Context context;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Bundle bundle;
    /**
     * Parsed once in setData and read again by getParams and getByteData when the request is
     * built, so it must not be replaced between display and submit.
     */
    JSONObject jsonObject;
    /**
     * Comma-joined list of every serial present, for example "A1, B2, C3" when three serial keys
     * exist; it is sent as the tyre_serial parameter.
     */
    String tyre_serial;
    TextView txtDealerName, txtState, txtCity, txtMobile, txtCustomerName, txtRegNo, txtInvoiceDate, txtInvoiceNo,
             txtAmoungt, txtTyreQty, txtTyreSize, txtPattern, txtTyreSN, txtRemark, tvModify, tvSubmit;
    LinearLayout llImage;
    ImageView imgInvBackImg;
    CardView card_other_info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_new_warranty_review, container, false);
        // The activity serves as the Context for inflating toasts, Picasso, the request queue and
        // the AppUtils lookups.
        context = getActivity();
        bundle = getArguments();

        // Order matters: init must bind the TextViews before setData writes into them, and
        // setListener needs tvModify and tvSubmit bound.
        setToolbar();
        init();
        setData();
        setListener();

        return view;
    }

    /**
     * Binds widgets from the inflated layout and keeps the FragmentManager that the success
     * callback later uses to open the OTP screen.
     */
    private void init() {
        fragmentManager = getFragmentManager();
        txtDealerName = view.findViewById(R.id.txtDealerName);
        txtState = view.findViewById(R.id.txtState);
        txtCity = view.findViewById(R.id.txtCity);
        llImage = view.findViewById(R.id.llImage);
        imgInvBackImg = view.findViewById(R.id.imgInvBackImg);
        txtMobile = view.findViewById(R.id.txtMobile);
        txtCustomerName = view.findViewById(R.id.txtCustomerName);
        txtRegNo = view.findViewById(R.id.txtRegNo);
        txtInvoiceDate = view.findViewById(R.id.txtInvoiceDate);
        txtInvoiceNo = view.findViewById(R.id.txtInvoiceNo);
        txtAmoungt = view.findViewById(R.id.txtAmoungt);
        txtTyreQty = view.findViewById(R.id.txtTyreQty);
        txtTyreSize = view.findViewById(R.id.txtTyreSize);
        txtPattern = view.findViewById(R.id.txtPattern);
        txtTyreSN = view.findViewById(R.id.txtTyreSN);
        tvModify = view.findViewById(R.id.tvModify);
        tvSubmit = view.findViewById(R.id.tvSubmit);
    }

    /**
     * Back navigation drops this screen by popping the back stack, the same action as the Modify
     * button.
     */
    private void setToolbar() {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Modify returns to the previous back-stack entry unchanged; Submit is the only path that
     * reaches the network.
     */
    private void setListener(){

        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds and sends a new request; while it runs, the non-cancelable
                // progress dialog covers the screen.
                sendWarrantyData();
            }
        });
    }

    /**
     * Requires the arguments to hold "WarrantyData" as a JSON string. Every key read with
     * getString must exist, or a JSONException skips all remaining fields and the image setup and
     * is only printed.
     */
    private void setData(){
        try {
            jsonObject = new JSONObject(bundle.getString("WarrantyData"));

            SpannableStringBuilder ssb_dealername = new SpannableStringBuilder("Dealer Name : "+jsonObject.getString("DealerName"));
            StyleSpan bss_dealername = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            // The bold span covers the leading label only: "Dealer Name" is 11 characters, so
            // indexes 0 to 11 embolden it and leave the value plain.
            ssb_dealername.setSpan(bss_dealername, 0, 11,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtDealerName.setText(ssb_dealername);

            SpannableStringBuilder ssb_statename = new SpannableStringBuilder("State : "+jsonObject.getString("DealerState"));
            StyleSpan bss_statename = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_statename.setSpan(bss_statename, 0, 5,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtState.setText(ssb_statename);

            SpannableStringBuilder ssb_cityname = new SpannableStringBuilder("City : "+jsonObject.getString("DealerCity"));
            StyleSpan bss_cityname = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_cityname.setSpan(bss_cityname, 0, 6,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtCity.setText(ssb_cityname);

            SpannableStringBuilder ssb_mobile = new SpannableStringBuilder("Mobile Number : "+jsonObject.getString("Mobile"));
            StyleSpan bss_mobile = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_mobile.setSpan(bss_mobile, 0, 13,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtMobile.setText(ssb_mobile);

            SpannableStringBuilder ssb_custo = new SpannableStringBuilder("Customer Name : "+jsonObject.getString("CustomerName"));
            StyleSpan bss_custo = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_custo.setSpan(bss_custo, 0, 15,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtCustomerName.setText(ssb_custo);

            SpannableStringBuilder ssb_regno = new SpannableStringBuilder("Car Registration No : "+jsonObject.getString("CarRegNo"));
            StyleSpan bss_regno = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_regno.setSpan(bss_regno, 0, 21,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtRegNo.setText(ssb_regno);

            SpannableStringBuilder ssb_invdate = new SpannableStringBuilder("Invoice Date : "+jsonObject.getString("InvoiceDate"));
            StyleSpan bss_invdate = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_invdate.setSpan(bss_invdate, 0, 12,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtInvoiceDate.setText(ssb_invdate);

            SpannableStringBuilder ssb_invno = new SpannableStringBuilder("Invoice Number : "+jsonObject.getString("InvoiceNumber"));
            StyleSpan bss_invno = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_invno.setSpan(bss_invno, 0, 14,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtInvoiceNo.setText(ssb_invno);

            SpannableStringBuilder ssb_invamnt = new SpannableStringBuilder("Invoice Amount : "+jsonObject.getString("InvoiceAmount"));
            StyleSpan bss_invamnt = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_invamnt.setSpan(bss_invamnt, 0, 14,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtAmoungt.setText(ssb_invamnt);

            SpannableStringBuilder ssb_tyreqty = new SpannableStringBuilder("Tyre Quantity : "+jsonObject.getString("TyreQuantity"));
            StyleSpan bss_tyreqty = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_tyreqty.setSpan(bss_tyreqty, 0, 13,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreQty.setText(ssb_tyreqty);

            SpannableStringBuilder ssb_tyresize = new SpannableStringBuilder("Tyre Size : "+jsonObject.getString("TyreSizeName"));
            StyleSpan bss_tyresize = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_tyresize.setSpan(bss_tyresize, 0, 9,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtTyreSize.setText(ssb_tyresize);

            SpannableStringBuilder ssb_pattern = new SpannableStringBuilder("Pattern : "+jsonObject.getString("TyrePattern"));
            StyleSpan bss_pattern = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_pattern.setSpan(bss_pattern, 0, 7,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtPattern.setText(ssb_pattern);

            SpannableStringBuilder ssb_serialNo = new SpannableStringBuilder("Tyre Serial No : "+jsonObject.getString("TyreSerialNumber"));
            StyleSpan bss_serialNo = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            ssb_serialNo.setSpan(bss_serialNo, 0, 14,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The raw serial is kept apart from the label text so the value sent to the server
            // carries no "Tyre Serial No : " prefix.
            tyre_serial = jsonObject.getString("TyreSerialNumber");
            txtTyreSN.setText(ssb_serialNo);

            // Each optional extra serial is appended to both the displayed text and tyre_serial,
            // so with keys 1 to 3 present the label reads "Tyre Serial No : A1, B2, C3".
            if (jsonObject.has("TyreSerialNumber2")) {
                // getText().toString() drops the earlier span, which is why a new bold span is
                // applied to the rebuilt text each time.
                SpannableStringBuilder ssb_serialNo1 = new SpannableStringBuilder(txtTyreSN.getText().toString()+", "+jsonObject.getString("TyreSerialNumber2"));
                StyleSpan bss_serialNo1 = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                ssb_serialNo1.setSpan(bss_serialNo1, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tyre_serial = tyre_serial +", "+jsonObject.getString("TyreSerialNumber2");
                txtTyreSN.setText(ssb_serialNo1);
            }
            if (jsonObject.has("TyreSerialNumber3")) {

                SpannableStringBuilder ssb_serialNo2 = new SpannableStringBuilder(txtTyreSN.getText().toString()+", "+jsonObject.getString("TyreSerialNumber3"));
                StyleSpan bss_serialNo2 = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                ssb_serialNo2.setSpan(bss_serialNo2, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tyre_serial = tyre_serial +", "+jsonObject.getString("TyreSerialNumber3");
                txtTyreSN.setText(ssb_serialNo2);
            }
            if (jsonObject.has("TyreSerialNumber4")) {
                SpannableStringBuilder ssb_serialNo3 = new SpannableStringBuilder(txtTyreSN.getText().toString()+", "+jsonObject.getString("TyreSerialNumber4"));
                StyleSpan bss_serialNo3 = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                ssb_serialNo3.setSpan(bss_serialNo3, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tyre_serial = tyre_serial +", "+jsonObject.getString("TyreSerialNumber4");
                txtTyreSN.setText(ssb_serialNo3);
            }

            if (jsonObject.has("TyreSerialNumber5")) {
                SpannableStringBuilder ssb_serialNo4 = new SpannableStringBuilder(txtTyreSN.getText().toString()+", "+jsonObject.getString("TyreSerialNumber5"));
                StyleSpan bss_serialNo4 = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                ssb_serialNo4.setSpan(bss_serialNo4, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tyre_serial = tyre_serial +", "+jsonObject.getString("TyreSerialNumber5");
                txtTyreSN.setText(ssb_serialNo4);
            }

            // "Tyre Serial No : " is 17 characters, so substring(17) strips the label and leaves
            // only the serial list, which is logged next to tyre_serial for comparison.
            String shownSerials = txtTyreSN.getText().toString().substring(17);
            Log.e("TyreSerialNumber:", "***"+shownSerials+"***OR***"+tyre_serial);


            // An empty invoiceImage path means no invoice photo was taken; getByteData checks the
            // same condition, so the placeholder drawable is never uploaded.
            if(!jsonObject.getString("invoiceImage").equalsIgnoreCase("")){
                // The non-empty value is treated as a local file path, and Picasso loads it into
                // the preview.
                File imgFile = new  File(jsonObject.getString("invoiceImage"));
                Picasso.with(context)
                        .load(imgFile)
                        .into(imgInvBackImg);
                llImage.setVisibility(View.VISIBLE);
            }else {
                // The image row is hidden, but the placeholder is still loaded into the view.
                llImage.setVisibility(View.GONE);
                Picasso.with(context)
                        .load(R.drawable.image_icon)
                        .into(imgInvBackImg);
            }
        } catch (JSONException e) {
            // Parse failures are only printed; the screen stays partly filled, and Submit still
            // works with whatever jsonObject holds.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing beyond a toast when offline. Otherwise it shows a blocking dialog and sends one
     * multipart POST whose headers, fields and file part are supplied by the overrides below.
     */
    private void sendWarrantyData() {
        if (AppUtils.isNetworkAvailable(context)) {
            // Final so both callbacks can dismiss it; setCancelable(false) keeps the user from
            // leaving the screen while the request is in flight.
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            // A new queue is created for every submit rather than shared.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // Stops this per-call queue once its single request finishes, so its dispatcher
            // threads do not outlive the upload.
            requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

            // The endpoint is the base URL string resource concatenated with the add-warranty path
            // resource.
            String apiURL = getString(R.string.url_base)+getString(R.string.url_add_warranty_new);

            VolleyMultipartRequest sendData = new VolleyMultipartRequest(Request.Method.POST,apiURL ,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // Dismissed first so the dialog closes whatever the body contains.
                            pDialog.dismiss();
                            String resultResponse = new String(response.data);
                            try {
                                JSONObject obj = new JSONObject(resultResponse);
                                Log.e("data","****"+obj);
                                JSONObject commandResult = obj.getJSONObject("CommandResult");
                                // Only a string "success" equal to "1" counts as success; any
                                // other value shows the server's "message" as a toast.
                                if(commandResult.getString("success").equalsIgnoreCase("1")){
                                    // This local jsonObject shadows the field and holds only the
                                    // reply's "data" object.
                                    JSONObject jsonObject = commandResult.getJSONObject("data");
                                    // Stores the returned card number so later screens can read it
                                    // through AppUtils.
                                    AppUtils.setWarrantyCardNo(context, jsonObject.getString("warranty_card_number"));
                                    Log.e("warranty_card_number","#####"+jsonObject.getString("warranty_card_number"));
                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    Fragment otp = new FragmentSendOtp();
                                    // Depends on this fragment having been added with the tag
                                    // "FragmentNewWarrantyReview"; the hide keeps its state alive
                                    // under the OTP screen.
                                    fragmentTransaction.hide(getFragmentManager().findFragmentByTag("FragmentNewWarrantyReview"));
                                    fragmentTransaction.add(R.id.rlMain, otp,"FragmentSendOtp");
                                    // Adding to the back stack lets back from the OTP screen
                                    // reverse the transaction, removing it and showing this review
                                    // again.
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragmentTransaction.commit();
                                }else {
                                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception je){
                                // Any parse or missing-key failure in the reply is only printed
                                // and no toast appears.
                                pDialog.dismiss();
                                je.printStackTrace();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pDialog.dismiss();
                            NetworkResponse networkResponse = error.networkResponse;
                            String errorMessage = "Unknown error";
                            // With no response body the error is classified only by exact class,
                            // so a subclass of TimeoutError or NoConnectionError falls through to
                            // "Unknown error".
                            if (networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMessage = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMessage = "Failed to connect server";
                                }
                            } else {
                                // The error body must be JSON with "status" and "message". If
                                // parsing fails, or the code is not 404, 401, 400 or 500, the
                                // message stays "Unknown error". The message is logged and shown as a
                                // toast.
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
                                        errorMessage = message+" Please login again";
                                    } else if (networkResponse.statusCode == 400) {
                                        errorMessage = message+" Check your inputs";
                                    } else if (networkResponse.statusCode == 500) {
                                        errorMessage = message+" Something is getting wrong";
                                    }
                                } catch (JSONException e) {
                                    pDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                            // Every error path ends here, so the user always sees a toast even
                            // when the body could not be parsed.
                            Log.i("Error", errorMessage);
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    }) {

                // Sends the stored authorization token in the Authorization header on every
                // attempt.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", AppUtils.getAuthorizationToken());
                    return headers;
                }

                // Called by Volley while it builds the body, so it reads the jsonObject field and
                // tyre_serial as they are at send time.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // If any getString throws, the keys put before it are still sent and the rest
                    // are missing, because the partly filled map is returned.
                    try {
                        params.put("user_id", AppUtils.getUserId(context));
                        params.put("user_role", AppUtils.getUserType(context));
                        params.put("customer_name", jsonObject.getString("CustomerName"));
                        params.put("customer_mobile", jsonObject.getString("Mobile"));
                        params.put("car_registration", jsonObject.getString("CarRegNo"));
                        // For user types "2" and "3", the state id comes from the logged-in user's
                        // stored state; every other type uses the "DealerStateId" carried in the
                        // warranty JSON.
                        if(AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getUserType(context).equalsIgnoreCase("3")){
                            params.put("dealer_state_id", AppUtils.getStateId(context));
                        }else {
                            params.put("dealer_state_id", jsonObject.getString("DealerStateId"));
                        }
                        params.put("dealer_name", jsonObject.getString("DealerName"));
                        params.put("dealer_city", jsonObject.getString("DealerCity"));
                        params.put("invoice_date", jsonObject.getString("InvoiceDate"));
                        params.put("invoice_number", jsonObject.getString("InvoiceNumber"));
                        params.put("invoice_amount", jsonObject.getString("InvoiceAmount"));
                        params.put("tyre_quantity", jsonObject.getString("TyreQuantity"));
                        params.put("odometer_reading", jsonObject.getString("OdometerReading"));
                        // This field reads "TyreSize", while the screen shows "TyreSizeName", so
                        // the JSON must carry both keys.
                        params.put("purchase_tyre_size", jsonObject.getString("TyreSize"));
                        params.put("purchase_pattern", jsonObject.getString("TyrePattern"));
                        // The comma-joined serial string built in setData, for example "A1, B2".
                        params.put("tyre_serial", tyre_serial);
                        // This value is whatever card number AppUtils holds when the request is
                        // built; a successful reply overwrites it afterwards.
                        params.put("new_warranty_number", AppUtils.getWarrantyCardNo(context));

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return params;
                }

                // The file part exists only when an invoice path was given; otherwise the map is
                // empty and only text fields are sent.
                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    try {
                        if(!jsonObject.getString("invoiceImage").equalsIgnoreCase("")) {
                            // The bytes come from the drawable currently shown in imgInvBackImg,
                            // not from reading the file, so Picasso must have finished loading it
                            // before Submit.
                            params.put("invoice_image", new DataPart("file_invoice.jpg", AppHelper.getFileDataFromDrawable(context, imgInvBackImg.getDrawable()), "image/jpeg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // Allows 60 seconds per attempt and zero retries, so a timeout reaches the error
            // listener as TimeoutError instead of posting the warranty again.
            sendData.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is turned off so each submit reaches the server instead of being answered
            // from a cached reply.
            sendData.setShouldCache(false);
            requestQueue.add(sendData);
        } else {
            // Offline submits send nothing and leave the screen unchanged, so the user can tap
            // Submit again.
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }
}
