/*
 * Runs one step of a claim form, collecting dealer and customer details. init binds the views and
 * reads the arguments, and it must run first. The state spinner and the dealer autocomplete are
 * then built from the master-data JSON kept by AppUtils. The user type decides whether the dealer
 * block or the customer block is hidden. Fields are then refilled from saved warranty and dealer
 * data, which needs listStateName to be built already. Prev and Next both merge the fields into
 * the JSON passed under "FragmentNewClaim" and save it with AppUtils.setDealerInfo. Prev pops the
 * back stack, while Next validates the fields and opens FragmentClaimRemark with the merged JSON.
 */
package com.welsara.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsara.R;
import com.welsara.adapter.FilterWithSpaceAdapter;
import com.welsara.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDealerInformation extends Fragment {

    View view;
    Context context;
    Spinner spinner_State;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    TextView tvState, tvNext, tvPrev, txtDealerName, txtDealerCity, txtDealerState;
    RelativeLayout rlState;
    LinearLayout llDealerCase, llCustomerCase;
    EditText etcity, etcustomerName, etcustomerPhone, etPFDealerName;
    AutoCompleteTextView etDealerName;

    Bundle bundle;
    ArrayList<HashMap<String, String>> listDealerNameData = new ArrayList<>();
    ArrayList<String> listDealerName = new ArrayList<>();
    /**
     * Holds the raw claim_dealers entries, each added in the same loop as its display label;
     * getSelectedDealer searches them by dealer_name.
     */
    ArrayList<JSONObject> listDealerJsonObject = new ArrayList<>();

    /**
     * Holds one map per state; entry i belongs to spinner position i + 1, because position 0 of
     * listStateName is the placeholder.
     */
    List<HashMap<String, String>> stateList = new ArrayList<>();

    ArrayList<String> listStateName = new ArrayList<>();
    /**
     * strDealerName, strState and strCity hold prefixed text such as "Dealer Name: X", the same
     * form Prev and Next save and setPreviousFilledData strips again.
     */
    String strState = "", strCity = "", strDealerName = "",
            strycnId = "", strPurchaseFrmYcnId = "", strStateId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dealer_information, container, false);
        context = getActivity();
        // init must come first, since every later step uses the bound views, context and bundle.
        init();
        setStateSpinnerData();
        setDealerNameData();
        setVisibility();
        setListener();
        // Runs after the spinner data and the listener are set, so a restored state name can be
        // found in listStateName and its selection is handled by the listener.
        setPreviousFilledData();
        // The fragment expects arguments holding a JSON object string under "FragmentNewClaim";
        // Prev and Next parse this string before adding their fields.
        Log.e("frag dealer info", "*****" + bundle.getString("FragmentNewClaim"));
        return view;
    }

    private void init() {
        fragmentManager = getFragmentManager();
        bundle = getArguments();
        rlState = view.findViewById(R.id.rlState);
        spinner_State = view.findViewById(R.id.spinner_State);
        etcity = view.findViewById(R.id.etcity);
        etcustomerName = view.findViewById(R.id.etcustomerName);
        etcustomerPhone = view.findViewById(R.id.etcustomerPhone);
        etPFDealerName = view.findViewById(R.id.etPFDealerName);
        // When a customer mobile number is already stored, the phone field is disabled and grayed
        // so it cannot be edited here.
        if (AppUtils.isCustomerMobileNumberExist(context)) {
            etcustomerPhone.setEnabled(false);
            etcustomerPhone.setTextColor(getResources().getColor(R.color.DarkGray));
        }

        tvState = view.findViewById(R.id.tvState);
        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);
        txtDealerName = view.findViewById(R.id.txtDealerName);
        txtDealerState = view.findViewById(R.id.txtDealerState);
        txtDealerCity = view.findViewById(R.id.txtDealerCity);
        llDealerCase = view.findViewById(R.id.llDealerCase);
        llCustomerCase = view.findViewById(R.id.llCustomerCase);
        etDealerName = view.findViewById(R.id.autoCompleteTextView);

        // Picking a dealer label fills the city and the state text from the matching claim_dealers
        // entry and stores its state_id; the spinner itself is not moved.
        etDealerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Object selectedDealerObj = adapterView.getItemAtPosition(i);

                    if (selectedDealerObj instanceof String) {
                        String selectedDealer = (String) selectedDealerObj;
                        // If no entry matches, this is null, the next line throws, and the catch
                        // leaves the fields unchanged.
                        JSONObject jsonObject = getSelectedDealer(selectedDealer);
                        etcity.setText(jsonObject.getString("city"));
                        tvState.setText(jsonObject.getString("state_name"));
                        AppUtils.setStateId(context, jsonObject.getString("state_id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setVisibility() {
        Log.e("User type is", "*****" + AppUtils.getUserType(context));
        Log.e("User Name is", "*****" + AppUtils.getDealerName(context));
        Log.e("User State is", "*****" + AppUtils.getStateId(context));
        Log.e("User City is", "*****" + AppUtils.getDealerCity(context));
        // User types "2", "3" and "5" are shown their own dealer name, state and city from
        // AppUtils with the customer block hidden; any other type hides the dealer block and picks
        // a dealer instead.
        if (AppUtils.getUserType(context).equalsIgnoreCase("2") ||
                AppUtils.getUserType(context).equalsIgnoreCase("3")
                || AppUtils.getUserType(context).equalsIgnoreCase("5")) {
            llCustomerCase.setVisibility(View.GONE);
            txtDealerName.setText("Dealer Name: " + AppUtils.getName(context));
            txtDealerState.setText("Dealer State: " + AppUtils.getDealerState(context));
            strDealerName = txtDealerName.getText().toString();
            strState = txtDealerState.getText().toString();
            // strycnId is set only on this branch; for other user types it stays empty in the
            // saved JSON.
            strycnId = AppUtils.getUserId(context);
            // An empty stored city hides the city line and leaves strCity as "".
            if (!AppUtils.getDealerCity(context).equalsIgnoreCase("")) {
                txtDealerCity.setText("Dealer City: " + AppUtils.getDealerCity(context));
                strCity = txtDealerCity.getText().toString();
            } else {
                txtDealerCity.setVisibility(View.GONE);
            }
        } else {
            llDealerCase.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        rlState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the surrounding layout opens the spinner's drop-down.
                spinner_State.performClick();
            }
        });
        spinner_State.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = spinner_State.getSelectedItem().toString();
                // The placeholder leaves tvState empty, so the state still counts as not chosen.
                tvState.setText(position != 0 ? selectedItem : "");
                if (position != 0) {
                    // Subtracts one to skip the placeholder; for example, position 3 reads
                    // stateList.get(2).
                    AppUtils.setStateId(context, stateList.get(position - 1).get("id"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The prefixed strings are rebuilt only when both a dealer name and a city
                    // were typed; otherwise the values from setVisibility, or the empty defaults,
                    // are saved.
                    if (!etDealerName.getText().toString().equalsIgnoreCase("") &&
                           !etcity.getText().toString().equalsIgnoreCase("")) {
                        strDealerName = "Dealer Name: " + etDealerName.getText().toString();
                        strCity = "Dealer City: " + etcity.getText().toString();
                        strState = "Dealer State: " + tvState.getText().toString();
                    }
                    // The incoming claim JSON is copied and this step's fields are added under
                    // keys named after the views, so earlier steps' data is kept.
                    JSONObject jsonObject = new JSONObject(bundle.getString("FragmentNewClaim"));
                    jsonObject.put("etDealerName", strDealerName);
                    jsonObject.put("strycnId", strycnId);
                    jsonObject.put("tvState", strState);
                    jsonObject.put("etcity", strCity);
                    jsonObject.put("etcustomerName", etcustomerName.getText().toString());
                    jsonObject.put("etcustomerPhone", etcustomerPhone.getText().toString());
                    jsonObject.put("etPFDealerName", etPFDealerName.getText().toString());
                    jsonObject.put("strPurchaseFrmYcnId", strPurchaseFrmYcnId);
                    // The merged JSON is saved so setPreviousFilledData can restore it when this
                    // step is shown again.
                    AppUtils.setDealerInfo(context, jsonObject.toString());
                    fragmentTransaction = fragmentManager.beginTransaction();
                    // Going back is done by popping the back stack; the transaction committed
                    // afterwards holds no operations.
                    fragmentManager.popBackStack();
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // A dealer must come from either the typed field or the dealer label, and a
                    // state from either tvState or the state label. Customer name, phone and
                    // purchase-from dealer name are each required.
                    if (((etDealerName.getText().toString().equalsIgnoreCase("")
                            && txtDealerName.getText().toString().equalsIgnoreCase("") )||
                            (tvState.getText().toString().equalsIgnoreCase("") &&
                                    txtDealerState.getText().toString().equalsIgnoreCase("")))

                            || etcustomerName.getText().toString().equalsIgnoreCase("")
                            || etcustomerPhone.getText().toString().equalsIgnoreCase("")
                            || etPFDealerName.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(context, "please fill *mandatory fields",
                                Toast.LENGTH_SHORT).show();

                    } else if (etcustomerPhone.getText().toString().length() < 10) {
                        // Reached when every required field has text but the phone has fewer than
                        // 10 characters; only the length is checked, so "98765" fails and an
                        // 11-character value passes.
                        Toast.makeText(context, "Phone Number should be 10 digit long",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (!etDealerName.getText().toString().equalsIgnoreCase("") &&
                                !etcity.getText().toString().equalsIgnoreCase("")) {
                            strDealerName = "Dealer Name: " + etDealerName.getText().toString();
                            strCity = "Dealer City: " + etcity.getText().toString();
                            strState = "Dealer State: " + tvState.getText().toString();
                        }
                        // Merges the fields in the same way as Prev, so both buttons save the same
                        // set of keys.
                        JSONObject jsonObject = new JSONObject(bundle.getString("FragmentNewClaim"));
                        jsonObject.put("etDealerName", strDealerName);
                        jsonObject.put("strycnId", strycnId);
                        jsonObject.put("tvState", strState);
                        jsonObject.put("etcity", strCity);
                        jsonObject.put("etcustomerName", etcustomerName.getText().toString());
                        jsonObject.put("etcustomerPhone", etcustomerPhone.getText().toString());
                        jsonObject.put("etPFDealerName", etPFDealerName.getText().toString());
                        jsonObject.put("strPurchaseFrmYcnId", strPurchaseFrmYcnId);
                        Bundle nextBundle = new Bundle();
                        // The merged JSON is passed on under the same key, so the next step
                        // receives every earlier field.
                        nextBundle.putString("FragmentNewClaim", jsonObject.toString());
                        AppUtils.setDealerInfo(context, jsonObject.toString());
                        fragmentTransaction = fragmentManager.beginTransaction();
                        FragmentClaimRemark fragmentClaimRemark = new FragmentClaimRemark();
                        fragmentClaimRemark.setArguments(nextBundle);
                        fragmentTransaction.replace(R.id.rlContainer, fragmentClaimRemark, "FragmentClaimRemark");
                        // Adding to the back stack lets Prev on the next step pop back to this
                        // fragment.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        Log.e("Dealer", nextBundle.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void setStateSpinnerData() {
        // This placeholder keeps listStateName exactly one entry ahead of stateList. Both lists
        // are emptied first, because the view is created again on the same instance.
        listStateName.clear();
        stateList.clear();
        listStateName.add("Select State");

        try {
            // Each "states" entry needs state_name, id and state_code. A missing key throws before
            // setAdapter, which leaves the spinner without data and the lists only partly filled.
            JSONObject jsonObject = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArray = jsonObject.getJSONArray("states");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("state_name", object.getString("state_name"));
                hashMap.put("id", object.getString("id"));
                hashMap.put("state_code", object.getString("state_code"));
                stateList.add(hashMap);
                listStateName.add(object.getString("state_name"));
            }

            Log.e("state list", "****" + stateList);

            // The adapter shows listStateName, placeholder first, so spinner positions match the
            // indexes of that list.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (context, android.R.layout.simple_spinner_item, listStateName);
            // Set the drop-down list layout.
            adapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            // Set the ArrayAdapter (adapter) data on the
            // Spinner which binds data to spinner.
            spinner_State.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setDealerNameData() {
        try {
            listDealerName.clear();
            listDealerNameData.clear();
            JSONObject jsonObject = new JSONObject(AppUtils.getMasterData(context));
            // The "dealers" array must be present, or the exception skips "claim_dealers" and the
            // autocomplete gets no adapter.
            JSONArray dealersArray = jsonObject.getJSONArray("dealers");
            for (int i = 0; i < dealersArray.length(); i++) {
                JSONObject object = dealersArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("ycn_id", object.getString("ycn_id"));
                hashMap.put("ycn_name", object.getString("ycn_name"));
                hashMap.put("ycn_state_id", object.getString("ycn_state_id"));
                hashMap.put("state_name", object.getString("state_name"));
                hashMap.put("ycn_city", object.getString("ycn_city"));
                listDealerNameData.add(hashMap);
            }

            JSONArray claimDealerArray = jsonObject.getJSONArray("claim_dealers");
            for (int i = 0; i < claimDealerArray.length(); i++) {
                JSONObject object = claimDealerArray.getJSONObject(i);
                listDealerJsonObject.add(object);
                // A gc_code that is missing or not numeric becomes 0. Code 0 gives a label of just
                // the name, and code 123 with name "Acme" gives "123 - Acme".
                int gcCode = 0;
                try {
                    gcCode = Integer.parseInt(object.getString("gc_code"));
                } catch (Exception e) {
                    gcCode = 0;
                    e.printStackTrace();
                }
                if (gcCode == 0) {
                    listDealerName.add(object.getString("dealer_name"));
                } else {
                    listDealerName.add(gcCode + " - " + object.getString("dealer_name"));
                }
            }

            // These labels feed the autocomplete, and getSelectedDealer maps a chosen label back
            // to its entry.
            FilterWithSpaceAdapter<String> stringFilterWithSpaceAdapter = new FilterWithSpaceAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, listDealerName);
            stringFilterWithSpaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            etDealerName.setAdapter(stringFilterWithSpaceAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setPreviousFilledData() {
        // Warranty details fill the customer fields first; saved dealer info that has etDealerName
        // then overwrites them.
        if (!AppUtils.getCustomerWarrantyDetails(context).equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(AppUtils.getCustomerWarrantyDetails(context));
                etcustomerName.setText(jsonObject.getString("etcustomerName"));
                etcustomerPhone.setText(jsonObject.getString("etcustomerPhone"));
                etPFDealerName.setText(jsonObject.getString("etPFDealerName"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!AppUtils.getDealerInfo(context).equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(AppUtils.getDealerInfo(context));
                Log.e("detailed data", jsonObject.toString());
                if (jsonObject.has("etDealerName")) {

                    // Strips the prefixes written by Prev and Next; for example, "Dealer Name:
                    // Acme" becomes "Acme" for the editable field.
                    String strDealer = jsonObject.getString("etDealerName").replace("Dealer Name: ", "");
                    String strCity = jsonObject.getString("etcity").replace("Dealer City: ", "");
                    // The labels keep the prefixed text, which is how they were first shown by
                    // setVisibility.
                    txtDealerCity.setText(jsonObject.getString("etcity"));
                    txtDealerState.setText(jsonObject.getString("tvState"));
                    etcustomerName.setText(jsonObject.getString("etcustomerName"));
                    etcustomerPhone.setText(jsonObject.getString("etcustomerPhone"));
                    etDealerName.setText(strDealer);
                    etPFDealerName.setText(jsonObject.getString("etPFDealerName"));
                    etcity.setText(strCity);

                    // The state name is matched without regard to case against the spinner list.
                    // The first match is selected, and with no match the spinner is left as it is.
                    String strState = jsonObject.getString("tvState").replace("Dealer State: ", "");
                    for (int i = 0; i < listStateName.size(); i++) {
                        if (listStateName.get(i).equalsIgnoreCase(strState)) {
                            spinner_State.setSelection(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private JSONObject getSelectedDealer(String dealerName) {
        // Rebuilds the plain dealer name from its display label. For "123 - Acme-Tyres" the split
        // gives ["123", "Acme-Tyres"], so "Acme-Tyres" is used. A label without a code, whose
        // first part is not a number, is used whole.
        String[] dealerArray = dealerName.split(" - ", 2);
        // Returns the first entry whose dealer_name equals the rebuilt name, ignoring case, or
        // null if none matches.
        for (int i = 0; i < listDealerJsonObject.size(); i++) {
            try {
                JSONObject object = listDealerJsonObject.get(i);
                String dealer = "";
                try {
                    // Both conditions are needed. "North - East" splits in two but "North" is not
                    // digits, so the whole label "North - East" is used.
                    if (dealerArray.length == 2 && TextUtils.isDigitsOnly(dealerArray[0])) {
                        dealer = dealerArray[1].trim();
                    } else {
                        dealer = dealerName.trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (object.getString("dealer_name").equalsIgnoreCase(dealer)) {
                    return object;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A JSON error on any entry ends the search with null, even if a later entry would
                // match.
                return null;
            }
        }
        return null;
    }
}
