/*
 * Shows a user's claim history, fetched from the server in one POST, with tabs that filter by
 * report status and a text search over the loaded rows. onCreate finds the views, reads from the
 * intent which user to query, and queues the request. A success response is kept in strResponse
 * and drawn by setAllData, which builds the adapter over claimList. Each tab click re-parses
 * strResponse with a status filter into that same claimList, and search narrows tempClaimList into
 * it. Item clicks open a detail screen, and a result code 100 from the pending-detail screen
 * reloads everything and returns to the All tab.
 */
package com.welsara.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welsara.R;
import com.welsara.adapter.ClaimHistoryAdapter;
import com.welsara.listeners.ListenerPostData;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two lists back the screen. claimList is the one handed to the adapter and is changed in place,
 * so the adapter sees every change. tempClaimList is the unfiltered rows of the current tab, and
 * search filters from it.
 */
public class ClaimHistoryActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {

    /**
     * Set to this activity in onCreate before init runs, because init builds the layout manager
     * with it; Toasts, the progress dialog and the detail intents use it later.
     */
    Context context;
    Intent intent;
    Toolbar toolbar;
    /**
     * The four status tabs. Selection is shown only by background colour: the tapped tab gets
     * #e2e2e0 and the other three get #f2eded.
     */
    TextView tvAll, tvAccepted, tvRejected, tvPending;
    /**
     * imgFilter shows and hides llFilter, and every tab click hides llFilter again.
     */
    ImageView imgFilter, imgSearch;
    LinearLayout llFilter;

    RecyclerView rvClaimHistory;
    ClaimHistoryAdapter claimHistoryAdapter;
    LinearLayoutManager layoutManager;
    ArrayList<HashMap<String, String>> claimList = new ArrayList<>();
    ArrayList<HashMap<String, String>> tempClaimList = new ArrayList<>();
    /**
     * Tracks llFilter's visibility for the imgFilter toggle. Tab clicks set it to false as they
     * hide the panel, so the next imgFilter tap opens it again.
     */
    boolean isVisible = false;
    /**
     * The last response body whose CommandResult.success was "1". Tabs re-parse this rather than
     * call the server, so a failed reload leaves them showing the previous data.
     */
    String strResponse = "";
    TextView txtNotFound;
    EditText edtSearch;

    /**
     * Tracks edtSearch's visibility. Hiding the field does not clear its text, so claimList stays
     * filtered by whatever was typed.
     */
    boolean isSearchViewVisible = false;
    /**
     * Read once in onCreate and false when the extra is absent. userId and userRole stay null
     * unless their own extras are present.
     */
    boolean from_dealer_page = false;

    String userId, userRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_history);

        context = this;

        // init must run before getClaimHistory and setListener, because both use the views it
        // looks up.
        init();

        // from_dealer_page, user_id and user_role must be set before getClaimHistory queues the
        // request, because getParams reads them when the request is built.
        Bundle b = getIntent().getExtras();
        // Each extra is optional and is read only if its key is present; a missing key leaves the
        // field default.
        if (b != null) {
            if (b.containsKey("from_dealer_page")) {
                from_dealer_page = b.getBoolean("from_dealer_page");
            }
            if (b.containsKey("user_id")) {
                userId = b.getString("user_id");
            }
            if (b.containsKey("user_role")) {
                userRole = b.getString("user_role");
            }
        }

        // Queues the request and returns at once. setListener and setToolbar run before the
        // response arrives, so a tab tapped during loading filters whatever strResponse holds at
        // that moment.
        getClaimHistory();
        setListener();
        setToolbar();
    }

    private void init() {

        intent = getIntent();
        toolbar = findViewById(R.id.toolbar);
        tvAll = findViewById(R.id.tvAll);
        tvAccepted = findViewById(R.id.tvAccepted);
        tvRejected = findViewById(R.id.tvRejected);
        tvPending = findViewById(R.id.tvPending);
        imgFilter = findViewById(R.id.imgFilter);
        llFilter = findViewById(R.id.llFilter);
        rvClaimHistory = findViewById(R.id.rvClaimHistory);
        layoutManager = new LinearLayoutManager(context);
        rvClaimHistory.setLayoutManager(layoutManager);

        // Starts with All highlighted, matching setAllData, which draws the first list after a
        // successful load.
        tvAll.setBackgroundColor(Color.parseColor("#e2e2e0"));
        tvAccepted.setBackgroundColor(Color.parseColor("#f2eded"));
        tvRejected.setBackgroundColor(Color.parseColor("#f2eded"));
        tvPending.setBackgroundColor(Color.parseColor("#f2eded"));
        txtNotFound = findViewById(R.id.txtNotFound);

        imgSearch = findViewById(R.id.imgSearch);
        edtSearch = findViewById(R.id.edtSearch);
    }

    private void setListener() {

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isSearchViewVisible) {
                    edtSearch.setVisibility(View.VISIBLE);
                    isSearchViewVisible = true;
                } else {
                    edtSearch.setVisibility(View.GONE);
                    isSearchViewVisible = false;
                }
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rebuilt from tempClaimList on every keystroke, so the search applies to the
                // current tab's rows. Clearing the text restores all of them.
                claimList.clear();

                // Example: tempClaimList holds dealers "North Motors" and "South Autos" with
                // dockets "DK1" and "AB2". Typing "north" keeps the first row through the
                // upper-cased dealer match. Typing "dk" keeps neither row, because the docket
                // check is case-sensitive and neither dealer name contains "DK".
                if (!s.toString().equalsIgnoreCase("")) {

                    for (int j = 0; j < tempClaimList.size(); j++) {

                        // Every row built by setAllData and the tab methods gets both keys from
                        // getString, so these lookups return strings.
                        if (tempClaimList.get(j).get("docket_number").contains(s) || tempClaimList.get(j).get("dealer_name").toUpperCase().contains(s.toString().toUpperCase())) {

                            claimList.add(tempClaimList.get(j));
                        }
                    }
                } else {
                    claimList.addAll(tempClaimList);
                }

                // The adapter exists only after setAllData has run with at least one claim. Until
                // then, only claimList changes here.
                if (claimHistoryAdapter != null) {
                    claimHistoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isVisible == false) {
                    isVisible = true;
                    llFilter.setVisibility(View.VISIBLE);
                } else {
                    isVisible = false;
                    llFilter.setVisibility(View.GONE);
                }
            }
        });

        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tab does the same steps: hide the panel, reset isVisible, repaint the four
                // backgrounds, and rebuild both lists from strResponse. The search text is left as
                // typed.
                isVisible = false;
                tvAll.setBackgroundColor(Color.parseColor("#e2e2e0"));
                tvAccepted.setBackgroundColor(Color.parseColor("#f2eded"));
                tvRejected.setBackgroundColor(Color.parseColor("#f2eded"));
                tvPending.setBackgroundColor(Color.parseColor("#f2eded"));
                llFilter.setVisibility(View.GONE);
                setAllData(strResponse);
            }
        });

        tvAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isVisible = false;
                tvAll.setBackgroundColor(Color.parseColor("#f2eded"));
                tvAccepted.setBackgroundColor(Color.parseColor("#e2e2e0"));
                tvRejected.setBackgroundColor(Color.parseColor("#f2eded"));
                tvPending.setBackgroundColor(Color.parseColor("#f2eded"));
                llFilter.setVisibility(View.GONE);
                setAcceptedData(strResponse);
            }
        });

        tvRejected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isVisible = false;
                tvAll.setBackgroundColor(Color.parseColor("#f2eded"));
                tvAccepted.setBackgroundColor(Color.parseColor("#f2eded"));
                tvRejected.setBackgroundColor(Color.parseColor("#e2e2e0"));
                tvPending.setBackgroundColor(Color.parseColor("#f2eded"));
                llFilter.setVisibility(View.GONE);
                setRejectedData(strResponse);
            }
        });

        tvPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isVisible = false;
                tvAll.setBackgroundColor(Color.parseColor("#f2eded"));
                tvAccepted.setBackgroundColor(Color.parseColor("#f2eded"));
                tvRejected.setBackgroundColor(Color.parseColor("#f2eded"));
                tvPending.setBackgroundColor(Color.parseColor("#e2e2e0"));
                llFilter.setVisibility(View.GONE);
                setPendingData(strResponse);
            }
        });
    }

    private void setToolbar() {

        toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar makes getSupportActionBar non-null for the next two calls. The title
        // is blanked and the navigation icon closes the screen.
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
     * value picks the screen. 1 opens ClaimDetailActivity with flag "history". 2 opens
     * ClaimDetailForPendingActivity for a result. Any other value does nothing.
     */
    @Override
    public void onItemClickListener(int position, int value) {

        if (value == 1) {
            Intent intent = new Intent(context, ClaimDetailActivity.class);
            intent.putExtra("from", "claim_history");
            // position indexes claimList, the filtered list the adapter shows, not the full
            // response.
            intent.putExtra("claim_id", claimList.get(position).get("id"));
            intent.putExtra("flag", "history");
            startActivity(intent);
        }
        if (value == 2) {
            Intent intent = new Intent(context, ClaimDetailForPendingActivity.class);
            intent.putExtra("from", "claim_history");
            intent.putExtra("claim_id", claimList.get(position).get("id"));
            // Request code 100 is the code onActivityResult matches before it reloads the list.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onPostRequestSucess(int requestCode, String response) {

        // Only request code 1 is handled. It follows the same success check and storage as the
        // Volley listener in getClaimHistory.
        if (requestCode == 1) {

            try {
                JSONObject commandResult = new JSONObject(response).getJSONObject("CommandResult");

                if (commandResult.getString("success").equalsIgnoreCase("1")) {

                    strResponse = response;
                    setAllData(response);

                } else {
                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures on the ListenerPostData path are ignored: no message is shown and the list stays as
     * it was.
     */
    @Override
    public void onPostRequestFailed(int requestCode, String response) {

    }

    /**
     * Draws every claim. It is the only method that creates the adapter and makes rvClaimHistory
     * visible; the tab methods only notify the existing adapter.
     */
    private void setAllData(String response) {

        try {
            claimList.clear();
            tempClaimList.clear();
            // A claim missing any of the eight keys makes getString throw. The loop then stops,
            // rows already added stay in claimList, tempClaimList stays empty, and the adapter
            // is not updated.
            JSONArray jsonArray = new JSONObject(response).getJSONObject("CommandResult").getJSONObject("data").getJSONArray("claims");
            for (int i = 0; i < jsonArray.length(); i++) {

                // Rows keep the server's order. Each row is a map of eight string fields.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("id", jsonObject.getString("id"));
                map.put("docket_number", jsonObject.getString("docket_number"));
                map.put("customer_name", jsonObject.getString("customer_name"));
                map.put("customer_phone", jsonObject.getString("customer_phone"));
                map.put("report_status", jsonObject.getString("report_status"));
                map.put("dealer_name", jsonObject.getString("dealer_name"));
                map.put("report_on", jsonObject.getString("report_on"));
                map.put("otp_status", jsonObject.getString("otp_status"));

                claimList.add(map);
            }

            // The snapshot is taken after the loop so that search has the complete set. Both lists
            // hold the same map objects.
            tempClaimList.addAll(claimList);

            if (claimList.size() > 0) {

                txtNotFound.setVisibility(View.GONE);
                rvClaimHistory.setVisibility(View.VISIBLE);
                // A new adapter is created on each full load and bound to claimList itself, so
                // later clear and add calls on that list appear after notifyDataSetChanged.
                claimHistoryAdapter = new ClaimHistoryAdapter(context, this, claimList);
                rvClaimHistory.setAdapter(claimHistoryAdapter);

            } else {

                txtNotFound.setVisibility(View.VISIBLE);
                txtNotFound.setText("No Matching Docket Found");
                // A later load with claims sets the list visible again.
                rvClaimHistory.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parse as setAllData, but keeps only claims whose report_status equals "Accepted",
     * ignoring case. Example: statuses Accepted, Pending and accepted give two rows in both lists,
     * so a later search looks only at those two.
     */
    private void setAcceptedData(String response) {

        try {
            claimList.clear();
            tempClaimList.clear();
            JSONArray jsonArray = new JSONObject(response).getJSONObject("CommandResult").getJSONObject("data").getJSONArray("claims");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Status is read before the other fields, so a non-matching claim that lacks one
                // of them is skipped without an exception.
                if (jsonObject.getString("report_status").equalsIgnoreCase("Accepted")) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", jsonObject.getString("id"));
                    map.put("docket_number", jsonObject.getString("docket_number"));
                    map.put("customer_name", jsonObject.getString("customer_name"));
                    map.put("customer_phone", jsonObject.getString("customer_phone"));
                    map.put("report_status", jsonObject.getString("report_status"));
                    map.put("dealer_name", jsonObject.getString("dealer_name"));
                    map.put("report_on", jsonObject.getString("report_on"));
                    map.put("otp_status", jsonObject.getString("otp_status"));

                    claimList.add(map);
                }
            }

            tempClaimList.addAll(claimList);

            // This tab reuses the adapter from setAllData, which holds claimList, so notifying it
            // is enough to show the filtered rows. It exists only after a load with claims.
            if (claimHistoryAdapter != null) {
                claimHistoryAdapter.notifyDataSetChanged();
            }

            if (claimList.size() > 0) {
                txtNotFound.setVisibility(View.GONE);
                txtNotFound.setText("");
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
                txtNotFound.setText("No Accepted Claims Found");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejected counterpart of setAcceptedData. It matches report_status "Rejected", ignoring case,
     * and has its own empty-list message.
     */
    private void setRejectedData(String response) {

        try {
            claimList.clear();
            tempClaimList.clear();
            JSONArray jsonArray = new JSONObject(response).getJSONObject("CommandResult").getJSONObject("data").getJSONArray("claims");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getString("report_status").equalsIgnoreCase("Rejected")) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", jsonObject.getString("id"));
                    map.put("docket_number", jsonObject.getString("docket_number"));
                    map.put("customer_name", jsonObject.getString("customer_name"));
                    map.put("customer_phone", jsonObject.getString("customer_phone"));
                    map.put("report_status", jsonObject.getString("report_status"));
                    map.put("dealer_name", jsonObject.getString("dealer_name"));
                    map.put("report_on", jsonObject.getString("report_on"));
                    map.put("otp_status", jsonObject.getString("otp_status"));

                    claimList.add(map);
                }
            }

            tempClaimList.addAll(claimList);

            if (claimHistoryAdapter != null) {
                claimHistoryAdapter.notifyDataSetChanged();
            }

            if (claimList.size() > 0) {
                txtNotFound.setVisibility(View.GONE);
                txtNotFound.setText("");
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
                txtNotFound.setText("No Rejected Claims Found");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending counterpart of setAcceptedData. It matches report_status "Pending", ignoring case.
     * This is the status list whose rows are likely to lead to the screen whose result triggers a
     * reload.
     */
    private void setPendingData(String response) {

        try {
            claimList.clear();
            tempClaimList.clear();
            JSONArray jsonArray = new JSONObject(response).getJSONObject("CommandResult").getJSONObject("data").getJSONArray("claims");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getString("report_status").equalsIgnoreCase("Pending")) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", jsonObject.getString("id"));
                    map.put("docket_number", jsonObject.getString("docket_number"));
                    map.put("customer_name", jsonObject.getString("customer_name"));
                    map.put("customer_phone", jsonObject.getString("customer_phone"));
                    map.put("report_status", jsonObject.getString("report_status"));
                    map.put("dealer_name", jsonObject.getString("dealer_name"));
                    map.put("report_on", jsonObject.getString("report_on"));
                    map.put("otp_status", jsonObject.getString("otp_status"));

                    claimList.add(map);
                }
            }

            tempClaimList.addAll(claimList);

            if (claimHistoryAdapter != null) {
                claimHistoryAdapter.notifyDataSetChanged();
            }

            if (claimList.size() > 0) {
                txtNotFound.setVisibility(View.GONE);
                txtNotFound.setText("");
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
                txtNotFound.setText("No Pending Claims Found");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one multipart POST and shows a dialog until a response or an error arrives. On success
     * it stores the body and draws it through setAllData.
     */
    private void getClaimHistory() {

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.show();
        // A fresh queue is made on each call. The finished listener stops the queue once its one
        // request ends, whether the request succeeded or failed.
        RequestQueue rq = Volley.newRequestQueue(context);
        rq.addRequestFinishedListener(finished -> rq.stop());
        // The endpoint is two string resources joined together, base first.
        String URL = getString(R.string.url_base) + getString(R.string.url_claim_history);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                // The body bytes are decoded with the platform's default charset.
                String resultResponse = new String(response.data);
                try {

                    // The dialog is dismissed before parsing, so it goes away even when the body is
                    // not valid JSON.
                    pDialog.dismiss();
                    // A body without CommandResult throws here and lands in the catch, so the user
                    // sees no message and strResponse keeps its old value.
                    JSONObject commandResult = new JSONObject(resultResponse).getJSONObject("CommandResult");
                    Log.e("ClaimHistoryResp", "****" + resultResponse);
                    // Any success value other than "1" shows the server's message and leaves
                    // strResponse and the list unchanged.
                    if (commandResult.getString("success").equalsIgnoreCase("1")) {

                        strResponse = resultResponse;
                        setAllData(strResponse);

                    } else {
                        Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                String errorMessage = "Unknown error";
                // No HTTP response means the request got no reply. The exact class is compared, so
                // a subclass of either error keeps "Unknown error".
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    // The error body must be JSON with both status and message. If either is
                    // missing, the JSONException leaves "Unknown error" and the status-code
                    // branches are skipped.
                    String result = new String(error.networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Example: a 401 whose message is "Session ended" shows "Session ended
                        // Please login again". Codes not listed here, such as 403, keep "Unknown
                        // error".
                        if (error.networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Failures are shown to the user and the list is left unchanged.
                Log.i("Error", errorMessage);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Dealer page passes the user explicitly; otherwise use the logged-in user
                if (from_dealer_page) {
                    params.put("user_id", userId);
                    params.put("user_role", userRole);
                } else {
                    params.put("user_id", AppUtils.getUserId(context));
                    params.put("user_role", AppUtils.getUserType(context));
                }

                return params;
            }

            // The Authorization header value is read from AppUtils when Volley builds the headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", AppUtils.getAuthorizationToken());
                return params;
            }

            // Returns an empty map, so no DataPart entries are attached to the request.
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {

                return new HashMap<>();
            }

        };

        // A timeout of 60 seconds (60000 ms) with zero retries means one attempt only. The backoff
        // multiplier has no effect without a retry.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The response is not cached, so each reload after a pending-claim result asks the server
        // rather than reusing an earlier body.
        multipartRequest.setShouldCache(false);

        rq.add(multipartRequest);
    }

    /**
     * Both the request code and the result code must be 100; any other pair is ignored and the
     * list stays as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 100) {

            // The highlight goes back to All because the reload ends in setAllData, which shows
            // every claim.
            tvAll.setSelected(true);
            tvAll.setBackgroundColor(Color.parseColor("#e2e2e0"));
            tvAccepted.setBackgroundColor(Color.parseColor("#f2eded"));
            tvRejected.setBackgroundColor(Color.parseColor("#f2eded"));
            tvPending.setBackgroundColor(Color.parseColor("#f2eded"));

            getClaimHistory();
        }
    }
}
