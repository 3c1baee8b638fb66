/*
 * Collects a customer's mobile number, name and car registration for a dealer, then either posts
 * them to the server as a link request or hands them to the tyre screen. onCreateView inflates the
 * layout, finds the views, fills the dealer header and attaches the listeners. A valid mobile is
 * posted to the check-customer endpoint, and the reply fills the name and a spinner of
 * registrations that always ends in "Add New Car". Picking that entry reveals a typed registration
 * field. Send Link posts customer and dealer data and opens a thank-you screen, while Next packs
 * the same data as JSON for FragmentTyreInfo.
 */
package com.welsara.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welsara.R;
import com.welsara.activity.ThankYouNewActivity;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Next hides this fragment by looking up the tag "FragmentCustomerInfo", so it must be added to
 * its fragment manager under that tag. Every view field below is set only after onCreateView has
 * run.
 */
public class FragmentCustomerInfo extends Fragment {
    Context context;
    EditText edtMobile, edtCustomerName, edtRegNo;
    TextView txtCheckCustomer, txtDealerName, txtState, txtCity, txtNext, txtSelectedVehicle, txtSendLink;
    LinearLayout llCustomerDetail, llAddNewCar;
    RelativeLayout rlVehicleList;
    Spinner spnSelectedVehicle;
    /**
     * Backs the registration spinner; checkCustomer refills it on each successful check, and it
     * always ends with "Add New Car". The listeners rely on that last position.
     */
    List<String> vehicleList = new ArrayList<>();
    Toolbar toolbar;
    View view;
    Bundle bundle;
    /**
     * Dealer data parsed from the "DealerDetail" argument, used only when the user type is not
     * "2", "3" or "5". Next later adds Mobile, CustomerName and CarRegNo keys to this same object.
     */
    JSONObject dealerInfo;
    String dealerName, dealerState, dealerCity;

    /**
     * True only while the "Add New Car" spinner entry is selected. Send Link and Next then read
     * the registration from edtRegNo instead of txtSelectedVehicle.
     */
    boolean isRegNofieldShown = false;
    /**
     * customerName is filled by Next with the name's first character upper-cased. regNo is not
     * read here, since sendLinkToCustomer takes its own parameter of that name.
     */
    String customerName = "", regNo = "";

    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated and stored before setToolbar and init, because both find their
        // widgets through this field.
        view = inflater.inflate(R.layout.fragment_customer_info, container,false);
        context = getActivity();

        setToolbar();
        init();

        // Dealer header source: user types "2", "3" and "5" read dealer name, state and city from
        // AppUtils, and every other type reads them from the DealerDetail JSON argument.
        bundle = getArguments();
        if (AppUtils.getUserType(context).equalsIgnoreCase("2") || AppUtils.getUserType(context).equalsIgnoreCase("3")
                || AppUtils.getUserType(context).equalsIgnoreCase("5")){
            StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
            SpannableStringBuilder str = new SpannableStringBuilder("Name : "+AppUtils.getGCCode(context)+" - "+AppUtils.getDealerName(context));
            // The bold span covers only the label. "Name : " is seven characters, so span 0..6
            // bolds "Name :" and leaves the space and the value plain.
            str.setSpan(b, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtDealerName.setText(str);

            SpannableStringBuilder strState = new SpannableStringBuilder("State : "+AppUtils.getDealerState(context));
            // "State : " is one character longer than the other labels, so its span ends at 7 to
            // bold "State :".
            strState.setSpan(b, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtState.setText(strState);

            SpannableStringBuilder strCity = new SpannableStringBuilder("City : "+AppUtils.getDealerCity(context));
            strCity.setSpan(b, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtCity.setText(strCity);
        }else {
            if (bundle!=null){
                try {
                    // getString throws JSONException when DealerName, DealerState or DealerCity is
                    // missing. The catch below then leaves the header texts that follow unset.
                    dealerInfo = new JSONObject(bundle.getString("DealerDetail"));
                    StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
                    SpannableStringBuilder str = new SpannableStringBuilder("Name : "+dealerInfo.getString("DealerName"));
                    str.setSpan(b, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    txtDealerName.setText(str);

                    SpannableStringBuilder strState = new SpannableStringBuilder("State : "+dealerInfo.getString("DealerState"));
                    strState.setSpan(b, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    txtState.setText(strState);

                    SpannableStringBuilder strCity = new SpannableStringBuilder("City : "+dealerInfo.getString("DealerCity"));
                    strCity.setSpan(b, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    txtCity.setText(strCity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Listeners are attached last, because setListener uses view fields that init has just
        // assigned.
        setHasOptionsMenu(true);
        setListener();
        return view;
    }

    private void init() {
        // Kept for Next, which begins the transaction that swaps this fragment for
        // FragmentTyreInfo.
        fragmentManager = getFragmentManager();
        edtMobile = view.findViewById(R.id.edtMobile);
        txtCheckCustomer = view.findViewById(R.id.txtCheckCustomer);
        edtCustomerName = view.findViewById(R.id.edtCustomerName);
        txtSelectedVehicle = view.findViewById(R.id.txtSelectedVehicle);
        edtRegNo = view.findViewById(R.id.edtRegNo);
        txtSendLink = view.findViewById(R.id.txtSendLink);
        txtNext = view.findViewById(R.id.txtNext);
        spnSelectedVehicle = view.findViewById(R.id.spnSelectedVehicle);
        llCustomerDetail = view.findViewById(R.id.llCustomerDetail);
        llAddNewCar = view.findViewById(R.id.llAddNewCar);
        txtDealerName = view.findViewById(R.id.txtDealerName);
        txtState = view.findViewById(R.id.txtState);
        txtCity = view.findViewById(R.id.txtCity);
        rlVehicleList = view.findViewById(R.id.rlVehicleList);

        edtCustomerName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // Any edit to the mobile clears the name and hides the customer block. Details fetched for
        // one number therefore never stay visible under a different number, and the user must
        // check again.
        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the name runs the name watcher with an empty string; that makes no
                // change, so no further setText follows.
                edtCustomerName.setText("");
                llCustomerDetail.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setListener() {
        // Upper-cases the first letter of the word being typed, with the cursor kept in place.
        edtCustomerName.addTextChangedListener(new TextWatcher() {
            // mStart holds the end of the last inserted text, i.e. start + count. For example,
            // typing one character at index 4 gives 5.
            int mStart = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mStart = start + count;
            }


            @Override
            public void afterTextChanged(Editable editable) {
                // Strings of length one and longer both have their first letter (or the last
                // word's first letter) upper-cased. An empty string passes through unchanged.
                String string = editable.toString();
                if(string.length() >= 1) {
                    if (string.length() > 1) {
                        if (string.contains(" ")) {
                            // Everything up to and including the last space is kept as is. For
                            // example, "john smith" splits into "john " and "smith" and becomes
                            // "john Smith". Earlier words were already capitalised while they were
                            // typed.
                            String leadingWords = string.substring(0, string.lastIndexOf(" ") + 1);
                            // A name ending in a space, such as "john ", has no last word to
                            // capitalise, so it is left unchanged.
                            if (leadingWords.length() == string.length()) {
                                string = leadingWords;
                            } else {
                                String lastWord = string.substring(string.lastIndexOf(" ") + 1);
                                String capFirstLetterOfWord = lastWord.substring(0, 1).toUpperCase() + lastWord.substring(1);
                                string = leadingWords + capFirstLetterOfWord;
                            }
                        } else {
                            // A single word with no space has only its first character
                            // upper-cased, so "mary" becomes "Mary".
                            string = string.substring(0, 1).toUpperCase() + string.substring(1);
                        }
                    }else{
                        string = string.substring(0, 1).toUpperCase() + string.substring(1);
                    }
                    }
                // The text is only rewritten when capitalising changed it. The setText below
                // re-enters this watcher with an equal string, which stops the recursion after one
                // round.
                if(!string.equals(edtCustomerName.getText().toString())){
                    // This one-shot watcher is added before setText so that it fires during that
                    // call. setText moves the cursor, and its own onTextChanged sets mStart to the
                    // full length, so the edit point is kept in cursor first; the watcher puts the
                    // cursor back there and then removes itself, and is never left attached.
                    final int cursor = mStart;
                    edtCustomerName.addTextChangedListener(new TextWatcher() {

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        public void afterTextChanged(Editable s) {

                            edtCustomerName.setSelection(cursor);
                            edtCustomerName.removeTextChangedListener(this);
                        }
                    });
                    edtCustomerName.setText(string);

                }
            }
        });

        // A tap anywhere on the surrounding layout opens the spinner's dropdown, so the whole row
        // acts as the picker.
        rlVehicleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spnSelectedVehicle.performClick();
            }
        });

        // The chosen registration is echoed into txtSelectedVehicle, which Send Link and Next read
        // when no new car is being added.
        spnSelectedVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strVehicleNo = parent.getItemAtPosition(position).toString();
                txtSelectedVehicle.setText(strVehicleNo);
                // The last position is always "Add New Car". With two fetched registrations the
                // list has three entries, and position 2 reveals the typed-registration field.
                // With no registrations, position 0 is that entry.
                if (position == vehicleList.size()-1){
                    llAddNewCar.setVisibility(View.VISIBLE);
                    isRegNofieldShown = true;
                    // The typed field is cleared each time "Add New Car" is chosen, so an earlier
                    // entry is not reused.
                    edtRegNo.setText("");
                }else {
                    llAddNewCar.setVisibility(View.GONE);
                    isRegNofieldShown = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtCheckCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile must be non-empty and at least 10 characters long before the check
                // request is sent. For example, "98765" only shows the 10-digit toast.
                if (!edtMobile.getText().toString().equalsIgnoreCase("")){
                    if (edtMobile.getText().toString().length()<10){

                        Toast.makeText(context, "Please fill 10 digit mobile no.", Toast.LENGTH_SHORT).show();
                    }else {
                        // The keyboard is hidden before the blocking progress dialog appears.
                        AppUtils.onKeyBoardDown(context);
                        checkCustomer();
                    }
                }else {
                    Toast.makeText(context, "Please fill mobile no.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Forces the registration to upper case. The setText re-enters this watcher with an
        // already upper-case string, so it runs once more and stops. The cursor then moves to the
        // end.
        edtRegNo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.equals(str.toUpperCase())) {
                    str = str.toUpperCase();
                    edtRegNo.setText(str);
                    edtRegNo.setSelection(edtRegNo.length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//empty
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {//empty
            }
        });

        txtSendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With "Add New Car" selected, the link needs a name and a typed registration of
                // at least 6 characters. If both fail, only the missing-name toast shows, because
                // the name is checked first.
                if (isRegNofieldShown){
                    if (!edtCustomerName.getText().toString().equalsIgnoreCase("") && edtRegNo.getText().toString().length()>= 6){
                        sendLinkToCustomer(edtRegNo.getText().toString());
                    }else {
                        if (edtCustomerName.getText().toString().isEmpty()){
                            Toast.makeText(context, "Please fill customer name", Toast.LENGTH_SHORT).show();
                        }else if (edtRegNo.getText().toString().length() < 6){
                            Toast.makeText(context, "Invalid registration number, minimum length is 6", Toast.LENGTH_SHORT).show();
                        }
                    }

                }else {
                    if (!edtCustomerName.getText().toString().equalsIgnoreCase("")){
                        // Otherwise the registration sent is the spinner choice shown in
                        // txtSelectedVehicle, and only the name is required.
                        sendLinkToCustomer(txtSelectedVehicle.getText().toString());
                    }else {
                        Toast.makeText(context, "Please fill customer name", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // Builds a JSON string under the argument key "DealerAndCustomerDetail" and opens
        // FragmentTyreInfo. The validation is the same as Send Link's.
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppUtils.onKeyBoardDown(context);
                    if (!edtCustomerName.getText().toString().equalsIgnoreCase("")){
                        // Only the first character is upper-cased here; the rest of the name is
                        // kept as typed.
                        customerName = Character.toUpperCase(edtCustomerName.getText().toString().charAt(0)) + edtCustomerName.getText().toString().substring(1);
                        if (isRegNofieldShown){
                            if (edtRegNo.getText().toString().length()>=6){
                                Bundle bundle = new Bundle();
                                // Types "2", "3" and "5" get a fresh JSON object built from
                                // AppUtils, with DealerName as the two AppUtils values joined by "
                                // - ". Other types extend the dealerInfo object that came in as an
                                // argument.
                                if (AppUtils.getUserType(context).equalsIgnoreCase("2")|| AppUtils.getUserType(context).equalsIgnoreCase("3")
                                        || AppUtils.getUserType(context).equalsIgnoreCase("5")){
                                    JSONObject info = new JSONObject();
                                    info.put("DealerName",AppUtils.getGCCode(context)+" - "+AppUtils.getDealerName(context));
                                    info.put("DealerState", AppUtils.getDealerState(context));
                                    info.put("DealerCity", AppUtils.getDealerCity(context));
                                    info.put("DealerStateId", AppUtils.getStateId(context));
                                    info.put("Mobile",edtMobile.getText().toString());
                                    info.put("CustomerName", customerName);
                                    info.put("CarRegNo", edtRegNo.getText().toString());
                                    bundle.putString("DealerAndCustomerDetail", info.toString());
                                }else {
                                    // These puts change the shared dealerInfo. Pressing Next again
                                    // after coming back overwrites the same three keys, so no
                                    // duplicate entries build up.
                                    dealerInfo.put("Mobile",edtMobile.getText().toString());
                                    dealerInfo.put("CustomerName", customerName);
                                    dealerInfo.put("CarRegNo", edtRegNo.getText().toString());
                                    bundle.putString("DealerAndCustomerDetail", dealerInfo.toString());
                                }
                                // The new fragment is added into rlMain over this one, which is
                                // hidden rather than replaced. Its view and entered fields
                                // survive, and a back press restores it.
                                fragmentTransaction = fragmentManager.beginTransaction();
                                FragmentTyreInfo fragment = new FragmentTyreInfo();
                                fragment.setArguments(bundle);
                                // Relies on this fragment having been added with the tag
                                // "FragmentCustomerInfo".
                                fragmentTransaction.hide(getFragmentManager().findFragmentByTag("FragmentCustomerInfo"));
                                fragmentTransaction.add(R.id.rlMain, fragment, "FragmentTyreInfo");
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                fragmentTransaction.commit();
                            }else {
                                Toast.makeText(context, "Invalid registration number, minimum length is 6", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Bundle bundle = new Bundle();
                            if (AppUtils.getUserType(context).equalsIgnoreCase("2")|| AppUtils.getUserType(context).equalsIgnoreCase("3")
                                    || AppUtils.getUserType(context).equalsIgnoreCase("5")){
                                JSONObject info = new JSONObject();
                                info.put("DealerName",AppUtils.getGCCode(context)+" - "+AppUtils.getDealerName(context));
                                info.put("DealerState", AppUtils.getDealerState(context));
                                info.put("DealerCity", AppUtils.getDealerCity(context));
                                info.put("DealerStateId", AppUtils.getStateId(context));
                                info.put("Mobile",edtMobile.getText().toString());
                                info.put("CustomerName", customerName);
                                info.put("CarRegNo", txtSelectedVehicle.getText().toString());
                                bundle.putString("DealerAndCustomerDetail", info.toString());
                                }else {
                                dealerInfo.put("Mobile",edtMobile.getText().toString());
                                dealerInfo.put("CustomerName", customerName);
                                dealerInfo.put("CarRegNo", txtSelectedVehicle.getText().toString());
                                bundle.putString("DealerAndCustomerDetail", dealerInfo.toString());
                            }
                            fragmentTransaction = fragmentManager.beginTransaction();
                            FragmentTyreInfo fragment = new FragmentTyreInfo();
                            fragment.setArguments(bundle);
                            fragmentTransaction.hide(getFragmentManager().findFragmentByTag("FragmentCustomerInfo"));
                            fragmentTransaction.add(R.id.rlMain, fragment, "FragmentTyreInfo");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            fragmentTransaction.commit();
                        }
                    }else {
                        if (edtCustomerName.getText().toString().isEmpty()){
                            Toast.makeText(context, "Please fill customer name", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. A cancelled result shows a toast asking for the damage
        // cause.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result=data.getStringExtra("result");

            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(context, "select damage cause", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the mobile number and, on success, fills the name field and the registration spinner
     * from the reply. Without network access it only shows a toast.
     */
    private void checkCustomer(){
        if (AppUtils.isNetworkAvailable(context)){
            // The dialog cannot be cancelled, so it blocks the screen until the success or error
            // listener dismisses it.
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            // Each call builds its own request queue. The finished listener stops that queue once
            // its single request is done, so its threads do not keep running.
            RequestQueue rq = Volley.newRequestQueue(context);
            rq.addRequestFinishedListener(finished -> rq.stop());
            String url = getString(R.string.url_base) + getString(R.string.url_check_customer);
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            pDialog.dismiss();
                            String resultResponse = new String(response.data);
                            // parse success output
                            try {
                                Log.e("data","****"+resultResponse);
                                JSONObject jsonObject = new JSONObject(resultResponse);
                                JSONObject object = jsonObject.getJSONObject("CommandResult");
                                String status = object.getString("success");
                                // Success requires CommandResult.success to equal "1",
                                // case-insensitively. Any other value shows CommandResult.message
                                // instead.
                                if (status.equalsIgnoreCase("1")){
                                    JSONObject dataObject = object.getJSONObject("data");
                                    // An existing customer pre-fills the stored name. A new
                                    // customer gets an empty name field, and the customer block is
                                    // shown in both cases.
                                    if (dataObject.getString("customer_exist").equalsIgnoreCase("1") ){
                                        edtCustomerName.setText(dataObject.getString("customer_name"));
                                    }else {
                                        edtCustomerName.setText("");
                                    }
                                    llCustomerDetail.setVisibility(View.VISIBLE);

                                    // The list is cleared before refilling, so repeated checks do
                                    // not pile up old registrations.
                                    vehicleList.clear();
                                    JSONArray jsonArray = dataObject.getJSONArray("vehicles");
                                    if (jsonArray.length()>0){
                                        for (int i=0; i<jsonArray.length(); i++){
                                            JSONObject objects = jsonArray.getJSONObject(i);
                                            vehicleList.add(objects.getString("car_registration_number"));
                                        }
                                    }
                                    // The marker entry is appended after the fetched
                                    // registrations, which keeps it at size-1 where the spinner
                                    // listener looks for it.
                                    vehicleList.add("Add New Car");
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, vehicleList);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spnSelectedVehicle.setAdapter(dataAdapter);
                                }else {
                                    Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                    NetworkResponse networkResponse = error.networkResponse;
                    // errorMessage is logged and shown as a toast.
                    String errorMessage = "Unknown error";
                    // Without a server response, the exact error class picks the message.
                    // getClass().equals matches only those two classes, so any other error keeps
                    // "Unknown error".
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    } else {
                        // The error body must be JSON with status and message keys. Otherwise the
                        // JSONException skips the status-code mapping and "Unknown error" is
                        // shown.
                        String result = new String(networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            // Only 404, 401, 400 and 500 get their own text. For example, a 401
                            // with message "Token expired" shows "Token expired Please login
                            // again", and any other code keeps "Unknown error".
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
                    Log.i("Error", errorMessage);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // Each request carries the token from AppUtils as its Authorization header.
                    params.put("Authorization", AppUtils.getAuthorizationToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        // The mobile is read when Volley builds the body, not when checkCustomer
                        // is called.
                        params.put("mobile",edtMobile.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    return params;
                }
            };

            // TimeUnit turns 60 seconds into 60000 ms. With a retry count of 0, the request is
            // tried once before the error listener runs.
            int socketTimeout = (int) TimeUnit.SECONDS.toMillis(60);
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            multipartRequest.setRetryPolicy(policy);
            // Caching is turned off, so every check goes to the server.
            multipartRequest.setShouldCache(false);
            rq.add(multipartRequest);
        }else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts customer, vehicle and dealer data so the server can send the customer a link. It is
     * called only by Send Link after validation, with either the typed or the selected
     * registration.
     */
    private void sendLinkToCustomer(String regNo) {
        if (AppUtils.isNetworkAvailable(context)){
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            RequestQueue rq = Volley.newRequestQueue(context);
            rq.addRequestFinishedListener(finished -> rq.stop());
            String url = getString(R.string.url_base) + getString(R.string.url_send_link_to_customer);
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            pDialog.dismiss();
                            String resultResponse = new String(response.data);
                            // parse success output
                            try {
                                JSONObject jsonObject = new JSONObject(resultResponse);
                                Log.e("data","****"+jsonObject);
                                JSONObject object = jsonObject.getJSONObject("CommandResult");
                                String status = object.getString("success");
                                // On success the thank-you activity is started and the host
                                // activity is finished, so back does not return to this form.
                                if (status.equalsIgnoreCase("1")){
                                    Intent intent = new Intent(context, ThankYouNewActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }else {
                                    Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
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
                    Log.i("Error", errorMessage);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", AppUtils.getAuthorizationToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        // The name sent is the raw field text; only Next applies its own
                        // first-letter capitalisation.
                        params.put("user_id",AppUtils.getUserId(context));
                        params.put("user_role",AppUtils.getUserType(context));
                        params.put("customer_name",edtCustomerName.getText().toString());
                        params.put("customer_mobile",edtMobile.getText().toString());
                        params.put("car_registration",regNo);
                        // Dealer fields follow the same user-type split as the header. For types
                        // "2", "3" and "5", dealer_name is getDealerName alone, without the " - "
                        // prefix used in Next.
                        if (AppUtils.getUserType(context).equalsIgnoreCase("2")|| AppUtils.getUserType(context).equalsIgnoreCase("3")
                                || AppUtils.getUserType(context).equalsIgnoreCase("5")){
                            params.put("dealer_state_id",AppUtils.getStateId(context));
                            params.put("dealer_name",AppUtils.getDealerName(context));
                            params.put("dealer_city",AppUtils.getDealerCity(context));
                        }else {
                            // These reads need DealerStateId, DealerName and DealerCity in the
                            // DealerDetail argument. A missing key throws, and the catch below
                            // keeps only the parameters put before it.
                            params.put("dealer_state_id",dealerInfo.getString("DealerStateId"));
                            params.put("dealer_name",dealerInfo.getString("DealerName"));
                            params.put("dealer_city",dealerInfo.getString("DealerCity"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    return params;
                }
            };

            int socketTimeout = (int) TimeUnit.SECONDS.toMillis(60);
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            multipartRequest.setRetryPolicy(policy);
            multipartRequest.setShouldCache(false);
            rq.add(multipartRequest);
        }else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sets up the back arrow, whose listener reads context at click time, so context only needs to
     * be set before the first tap.
     */
    private void setToolbar(){
        // Set up Toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For types "2", "3" and "5" the back arrow finishes the whole activity. For other
                // types it pops the back stack and returns to the previous fragment.
                if (AppUtils.getUserType(context).equalsIgnoreCase("2")|| AppUtils.getUserType(context).equalsIgnoreCase("3")
                        || AppUtils.getUserType(context).equalsIgnoreCase("5")){
                    getActivity().finish();
                }else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

}
