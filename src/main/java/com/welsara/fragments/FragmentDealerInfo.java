/*
 * Collects the claim dealer: an autocomplete field offers dealer names from stored master data.
 * Picking a name fills the state and city fields and remembers the state id. When all three fields
 * have text, next packs them with the state id into a JSON string. It then replaces the main
 * container with FragmentCustomerInfo, passing that string as the DealerDetail argument. The
 * toolbar's back arrow hands back handling to the activity.
 */
package com.welsara.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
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

public class FragmentDealerInfo extends Fragment {

    View view;
    Context context;
    String strState = "";
    List<HashMap<String, String>> stateList = new ArrayList<>();
    ArrayList<String> listStateName = new ArrayList<>();
    ArrayList<HashMap<String, String>> listDealerNameData = new ArrayList<>();
    /**
     * Display names and their source JSON objects are appended together, so index i in one list
     * always belongs to index i in the other.
     */
    ArrayList<String> listClaimDealerName = new ArrayList<>();
    ArrayList<JSONObject> listClaimDealerJsonObject = new ArrayList<>();
    AutoCompleteTextView actvDealerName;
    EditText edtState, edtCity;
    Toolbar toolbar;
    /**
     * state_id of the last dealer picked from the drop-down; typing a name by hand leaves it
     * unchanged.
     */
    String stateId = "";
    TextView txtNext;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    public FragmentDealerInfo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dealer_info, container, false);
        context = getActivity();
        setToolbar();
        init();
        // setDealerNameData needs actvDealerName, which init binds, so init runs first.
        setDealerNameData();
        setHasOptionsMenu(true);
        setListener();
        return view;
    }

    private void init() {
        fragmentManager = getFragmentManager();
        actvDealerName = view.findViewById(R.id.actvDealerName);
        edtState = view.findViewById(R.id.edtState);
        edtCity = view.findViewById(R.id.edtCity);
        txtNext = view.findViewById(R.id.txtNext);
    }

    /**
     * Builds display names from claim_dealers. A gc_code of "0" shows the dealer name alone, and
     * any other code is prefixed, so gc_code 17 with dealer_name Foo shows as "17 - Foo". An entry
     * missing a key is skipped by the inner catch without breaking the index pairing, because
     * nothing is added until both values have been read.
     */
    private void setDealerNameData() {
        try {
            listClaimDealerName.clear();
            listClaimDealerJsonObject.clear();
            listDealerNameData.clear();
            String strMasterData = AppUtils.getMasterData(context);
            JSONObject jsonObject = new JSONObject(strMasterData);
            JSONArray jsonArrayClaimDealers = jsonObject.getJSONArray("claim_dealers");
            for (int i = 0; i < jsonArrayClaimDealers.length(); i++) {
                JSONObject jsonClaimDealerObject = jsonArrayClaimDealers.getJSONObject(i);
                try {
                    String strGCCode = jsonClaimDealerObject.getString("gc_code");
                    if (strGCCode.equalsIgnoreCase("0")) {
                        listClaimDealerName.add(jsonClaimDealerObject.getString("dealer_name"));
                    } else {
                        listClaimDealerName.add(strGCCode + " - " + jsonClaimDealerObject.getString("dealer_name"));
                    }
                    listClaimDealerJsonObject.add(jsonClaimDealerObject);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            FilterWithSpaceAdapter claimDealerNameAdapter = new FilterWithSpaceAdapter(context, android.R.layout.simple_dropdown_item_1line, listClaimDealerName);
            claimDealerNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            actvDealerName.setAdapter(claimDealerNameAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setListener() {
        actvDealerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    for (int i = 0; i < listClaimDealerJsonObject.size(); i++) {
                        if (listClaimDealerName.get(i).equalsIgnoreCase(actvDealerName.getText().toString())) {
                            edtState.setText(listClaimDealerJsonObject.get(i).getString("state_name"));
                            edtCity.setText(listClaimDealerJsonObject.get(i).getString("city"));
                            stateId = listClaimDealerJsonObject.get(i).getString("state_id");
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the visible fields are checked. The JSON then carries the typed name,
                    // state, city and stateId, and the transaction is added to the back stack so
                    // that back returns to this form.
                    if (isValidDetail()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("DealerName", actvDealerName.getText().toString());
                        jsonObject.put("DealerState", edtState.getText().toString());
                        jsonObject.put("DealerStateId", stateId);
                        jsonObject.put("DealerCity", edtCity.getText().toString());
                        Bundle bundle = new Bundle();
                        bundle.putString("DealerDetail", jsonObject.toString());
                        fragmentTransaction = fragmentManager.beginTransaction();
                        FragmentCustomerInfo myFragment = new FragmentCustomerInfo();
                        myFragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.rlMain, myFragment, "FragmentCustomerInfo");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false and shows a toast when the dealer name, state or city text is empty. Text made
     * only of spaces counts as filled.
     */
    private boolean isValidDetail() {
        boolean result;
        if (actvDealerName.getText().toString().equalsIgnoreCase("") || edtState.getText().toString().equalsIgnoreCase("") || edtCity.getText().toString().equalsIgnoreCase("")) {
            result = false;
            Toast.makeText(context, "Please fill *mandatory fields", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; a cancelled result shows a toast asking for a damage
        // cause.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("result");
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(context, "select damage cause", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setToolbar() {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, which pops this fragment when it was
                // added through the back stack.
                getActivity().onBackPressed();
            }
        });
    }
}
