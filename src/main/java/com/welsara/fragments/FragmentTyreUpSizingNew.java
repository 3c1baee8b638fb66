/*
 * Lets the user narrow a tyre down through four linked spinners (size, profile, rim, pattern),
 * fills them from locally stored master data, then asks the server for up-sizing options and lists
 * them. onCreateView parses the master data once into listTyreSizeData. Each spinner's selection
 * listener filters that list by the choices made above it, fills the next spinner and empties the
 * result list. Picking a pattern sets strTyreId, and Next posts that id with request code 1.
 * onPostRequestSucess then turns the reply into header and detail rows with a parallel view-type
 * list for AdapterTyreUpSizing.
 */
package com.welsara.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.adapter.AdapterTyreUpSizing;
import com.welsara.asynctasks.AsyncPostDataRespFragment;
import com.welsara.listeners.ListenerPostData;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.models.ModelTyreUpVariantDetails;
import com.welsara.models.ModelTyreUpVariantName;
import com.welsara.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for the result adapter and as the callback target for the POST
 * task, so both report back to this fragment's shared lists and selection fields.
 */
public class FragmentTyreUpSizingNew extends Fragment implements OnCustomItemClicListener, ListenerPostData {

    View view;
    Context context;

    RelativeLayout rlTyresize,rlProfile,rlRimSize,rlPattern;
    TextView tvPrev,tvNext,tvtyreSize,tvProfile,tvRimSize,tvMessage,txtPattern;
    Spinner spinner_tyresize, spinnerProfile, spinnerRimSize, spinnerPattern;


    /**
     * One map of string fields per master-data tyre; this list is the single source every spinner
     * filters and the pattern step searches for the tyre id.
     */
    ArrayList<HashMap<String, String>> listTyreSizeData = new ArrayList<HashMap<String, String>>();
    /**
     * Distinct ts_size_id values in order of first appearance; backs the first spinner.
     */
    ArrayList<String> listTyreSizeName = new ArrayList<>();
    ArrayList<String> listProfile = new ArrayList<String>();
    ArrayList<String> listRimSize = new ArrayList<String>();
    ArrayList<String> listPattern = new ArrayList<String>();

    /**
     * An empty strTyreId means no concrete tyre has been resolved yet, and Next then does nothing.
     */
    String selected_tyresize = "", selected_profile = "", selected_rimsize = "", integratedValue = "",strTyreId="";

    ArrayAdapter<String> tyreSizeAdapter;
    ArrayAdapter<String> profileAdapter;
    ArrayAdapter<String> rimSizeAdapter;
    ArrayAdapter<String> patternAdapter;

    RecyclerView rvTyreUpSizing;
    LinearLayoutManager linearLayoutManager;


    /**
     * listTyreUpSizing and arrayListViewType are parallel lists: the entry at index i of
     * arrayListViewType is 1 for a ModelTyreUpVariantName header or 2 for a
     * ModelTyreUpVariantDetails row, so both must be cleared and appended together.
     */
    ArrayList<Object> listTyreUpSizing = new ArrayList<Object>();
    ArrayList<Integer> arrayListViewType = new ArrayList<Integer>();
    AdapterTyreUpSizing adapterTyreUpSizing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run first because settyresizeSpinnerData and setListener use the views it
        // looks up.
        view = inflater.inflate(R.layout.fragment_tyre_up_sizing_new, container, false);
        context = getActivity();
        init();
        settyresizeSpinnerData();
        setListener();
        return view;
    }

    private void init() {

        rlTyresize = view.findViewById(R.id.rlTyresize);
        rlProfile = view.findViewById(R.id.rlProfile);
        rlRimSize = view.findViewById(R.id.rlRimSize);
        rlPattern = view.findViewById(R.id.rlPattern);
        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);
        tvtyreSize = view.findViewById(R.id.tvtyreSize);
        tvProfile = view.findViewById(R.id.tvProfile);
        tvRimSize = view.findViewById(R.id.tvRimSize);
        txtPattern = view.findViewById(R.id.txtPattern);
        spinner_tyresize = view.findViewById(R.id.spinner_tyresize);
        spinnerProfile = view.findViewById(R.id.spinnerProfile);
        spinnerRimSize = view.findViewById(R.id.spinnerRimSize);
        spinnerPattern = view.findViewById(R.id.spinnerPattern);
        rvTyreUpSizing = view.findViewById(R.id.rvTyreUpSizing);

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvTyreUpSizing.setLayoutManager(linearLayoutManager);
        tvMessage = view.findViewById(R.id.tvMessage);
    }

    private void settyresizeSpinnerData() {
        try {
            listTyreSizeData.clear();
            // Any missing key makes getString or getJSONArray throw, so one bad entry aborts the
            // whole load and the first spinner never gets an adapter.
            JSONObject objectMasterData = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArrayTyreSizes = objectMasterData.getJSONArray("tyre_sizes");

            for (int i = 0; i < jsonArrayTyreSizes.length(); i++) {
                JSONObject jsonObject = jsonArrayTyreSizes.getJSONObject(i);
                HashMap<String, String> hashMapTyreSizes = new HashMap<>();
                hashMapTyreSizes.put("id", jsonObject.getString("id"));
                hashMapTyreSizes.put("price_id", jsonObject.getString("price_id"));
                hashMapTyreSizes.put("ts_size", jsonObject.getString("ts_size"));
                hashMapTyreSizes.put("ts_size_id", jsonObject.getString("ts_size_id"));

                hashMapTyreSizes.put("ts_profile", jsonObject.getString("ts_profile"));
                hashMapTyreSizes.put("ts_rim", jsonObject.getString("ts_rim"));
                hashMapTyreSizes.put("ts_liss", jsonObject.getString("ts_liss"));
                hashMapTyreSizes.put("ts_pattern", jsonObject.getString("ts_pattern"));
                hashMapTyreSizes.put("ogd", jsonObject.getString("ogd"));
                hashMapTyreSizes.put("p_mrp", jsonObject.getString("p_mrp"));
                hashMapTyreSizes.put("p_yrp", jsonObject.getString("p_yrp"));
                hashMapTyreSizes.put("billing_price", jsonObject.getString("billing_price"));

                listTyreSizeData.add(hashMapTyreSizes);
                Log.e("tyre size ,", "****" + jsonObject.getString("ts_size") + "****" + (i + 1));
                // The first spinner shows ts_size_id, while the full ts_size string is only used
                // later to match size, profile and rim together.
                listTyreSizeName.add(jsonObject.getString("ts_size_id"));
            }

            // remove duplicate entries, keeping the first occurrence
            Object[] stringArray = listTyreSizeName.toArray();
            // The loop walks a snapshot, so removing from the live list is allowed; lastIndexOf
            // returns an int, which selects remove(int index). Example: [A,B,A,A] drops index 3,
            // then index 2, giving [A,B]. The last A then finds index 0 at both ends and stays.
            for (Object s : stringArray) {
                if (listTyreSizeName.indexOf(s) != listTyreSizeName.lastIndexOf(s)) {
                    listTyreSizeName.remove(listTyreSizeName.lastIndexOf(s));
                }
            }


            Log.e("width", "****" + listTyreSizeName);
            // The adapter wraps listTyreSizeName itself, so later changes to that list would need
            // notifyDataSetChanged to appear.
            tyreSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSizeName);
            tyreSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_tyresize.setAdapter(tyreSizeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        // Each row forwards its tap to its spinner, so touching anywhere on the row opens that
        // dropdown.
        rlTyresize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_tyresize.performClick();
            }
        });

        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerProfile.performClick();
            }
        });

        rlRimSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerRimSize.performClick();
            }
        });

        rlPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerPattern.performClick();
            }
        });

        // Choosing a size rebuilds the profile choices and drops any displayed results. Setting a
        // new adapter on the next spinner lets Android report its initial selection, which runs
        // the cascade further down.
        spinner_tyresize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                selected_tyresize = spinner_tyresize.getSelectedItem().toString();
                tvtyreSize.setText(selected_tyresize);
                listProfile.clear();
                Log.e("listProfile", "****" + listProfile);
                for (int j = 0; j < listTyreSizeData.size(); j++) {
                    // Size comparison ignores case, so "R15" and "r15" are treated as the same id.
                    if (listTyreSizeData.get(j).get("ts_size_id").equalsIgnoreCase(selected_tyresize)) {
                        listProfile.add(listTyreSizeData.get(j).get("ts_profile"));
                    }
                }

                Object[] stringArray = listProfile.toArray();

                // remove duplicate entries, keeping the first occurrence
                for (Object s : stringArray) {
                    if (listProfile.indexOf(s) != listProfile.lastIndexOf(s)) {
                        listProfile.remove(listProfile.lastIndexOf(s));
                    }
                }
                profileAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listProfile);
                profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerProfile.setAdapter(profileAdapter);
                // The result list is emptied because it belonged to the previous selection; the
                // adapter is created lazily on the first selection and reused after that.
                if (adapterTyreUpSizing != null) {
                    listTyreUpSizing.clear();
                    arrayListViewType.clear();
                    adapterTyreUpSizing.notifyDataSetChanged();
                } else {
                    adapterTyreUpSizing = new AdapterTyreUpSizing(context, FragmentTyreUpSizingNew.this, listTyreUpSizing, arrayListViewType);
                    rvTyreUpSizing.setAdapter(adapterTyreUpSizing);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                selected_profile = spinnerProfile.getSelectedItem().toString();
                tvProfile.setText(selected_profile);
                listRimSize.clear();
                Log.e("listRimSize", "****" + listRimSize);
                for (int j = 0; j < listTyreSizeData.size(); j++) {
                    // Rims are limited to rows matching both the chosen size id and the chosen
                    // profile.
                    if (listTyreSizeData.get(j).get("ts_size_id").equalsIgnoreCase(selected_tyresize) && listTyreSizeData.get(j).get("ts_profile").equalsIgnoreCase(selected_profile)) {
                        listRimSize.add(listTyreSizeData.get(j).get("ts_rim"));
                    }
                }
                Object[] stringArray = listRimSize.toArray();

                // remove duplicate entries, keeping the first occurrence
                for (Object s : stringArray) {
                    if (listRimSize.indexOf(s) != listRimSize.lastIndexOf(s)) {
                        listRimSize.remove(listRimSize.lastIndexOf(s));
                    }
                }
                rimSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listRimSize);
                rimSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerRimSize.setAdapter(rimSizeAdapter);

                if (adapterTyreUpSizing != null) {
                    listTyreUpSizing.clear();
                    arrayListViewType.clear();
                    adapterTyreUpSizing.notifyDataSetChanged();
                } else {
                    adapterTyreUpSizing = new AdapterTyreUpSizing(context, FragmentTyreUpSizingNew.this, listTyreUpSizing, arrayListViewType);
                    rvTyreUpSizing.setAdapter(adapterTyreUpSizing);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerRimSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                selected_rimsize = spinnerRimSize.getSelectedItem().toString();
                tvRimSize.setText(selected_rimsize);


                // Rebuilds the composed size label from the three choices, e.g. "195", "65" and
                // "15" give "195/65 R15", which must equal a row's ts_size (ignoring case) to
                // match.
                integratedValue = selected_tyresize + "/" + selected_profile + " R" + selected_rimsize;

                Log.e("integratedValue ", "****" + integratedValue);

                listPattern.clear();
                // An empty pattern list selects nothing, so the old tyre's id must not stay.
                strTyreId = "";
                // Patterns are not deduplicated, so every row whose ts_size matches adds one
                // entry, even if its pattern repeats.
                for (int k = 0; k < listTyreSizeData.size(); k++) {
                    if (listTyreSizeData.get(k).get("ts_size").equalsIgnoreCase(integratedValue)) {
                        Log.e("pattern match ", "****" + listTyreSizeData.get(k).get("ts_size"));
                        listPattern.add(listTyreSizeData.get(k).get("ts_pattern"));
                    }
                }

                patternAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listPattern);
                patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // If no row matched, the pattern spinner is empty, no pattern gets selected,
                // strTyreId stays "" and Next is ignored.
                spinnerPattern.setAdapter(patternAdapter);

                if (adapterTyreUpSizing != null) {
                    listTyreUpSizing.clear();
                    arrayListViewType.clear();
                    adapterTyreUpSizing.notifyDataSetChanged();
                } else {
                    adapterTyreUpSizing = new AdapterTyreUpSizing(context, FragmentTyreUpSizingNew.this, listTyreUpSizing, arrayListViewType);
                    rvTyreUpSizing.setAdapter(adapterTyreUpSizing);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });

        spinnerPattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                String strPattern = spinnerPattern.getSelectedItem().toString();
                txtPattern.setText(strPattern);
                // Recomputed here so the lookup uses the current size, profile and rim even if the
                // pattern listener runs on its own.
                integratedValue = selected_tyresize + "/" + selected_profile + " R" + selected_rimsize;
                // The loop does not stop at the first hit, so when several rows share size and
                // pattern, the id of the last one is kept.
                for (int k = 0; k < listTyreSizeData.size(); k++) {
                    if (listTyreSizeData.get(k).get("ts_size").equalsIgnoreCase(integratedValue) && listTyreSizeData.get(k).get("ts_pattern").equalsIgnoreCase(strPattern)) {
                        strTyreId = listTyreSizeData.get(k).get("id");
                    }
                }
                if (adapterTyreUpSizing != null) {
                    listTyreUpSizing.clear();
                    arrayListViewType.clear();
                    adapterTyreUpSizing.notifyDataSetChanged();
                } else {
                    adapterTyreUpSizing = new AdapterTyreUpSizing(context, FragmentTyreUpSizingNew.this, listTyreUpSizing, arrayListViewType);
                    rvTyreUpSizing.setAdapter(adapterTyreUpSizing);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Next sends a request only once a pattern lookup has produced a tyre id.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!strTyreId.equalsIgnoreCase("")){
                    getTypeUpSizeDetails();
                }
            }
        });
    }

    /**
     * Posts flag=1, the chosen tyre_size_id and an empty car_model_id. The request code 1 passed
     * to the task is the one onPostRequestSucess checks before parsing; without a network
     * connection only a toast is shown.
     */
    private void getTypeUpSizeDetails() {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("flag", "1"));
                nameValuePairs.add(new BasicNameValuePair("tyre_size_id", strTyreId));
                nameValuePairs.add(new BasicNameValuePair("car_model_id", ""));

                // The endpoint is the base URL resource followed by the up-size path resource.
                new AsyncPostDataRespFragment(context, this, 1, nameValuePairs, getString(R.string.url_base) + getString(R.string.url_tyre_up_size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, getString(R.string.message_network_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flattens the grouped reply into the two parallel lists. Example: one group with label "X"
     * and tyres a and b gives rows [header X, a, b] with view types [1, 2, 2].
     */
    private void setSelectedDataFromServer(JSONArray jsonArray) {
        try {
            listTyreUpSizing.clear();
            arrayListViewType.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModelTyreUpVariantName modelTyreUpVariantName = new ModelTyreUpVariantName();
                // Any missing key throws inside the try, so rows already added stay in the lists
                // but no new adapter is attached.
                modelTyreUpVariantName.setVariantName(jsonObject.getString("tyre_label"));

                listTyreUpSizing.add(modelTyreUpVariantName);
                arrayListViewType.add(1);

                JSONArray jsonArrayTypeDetails = jsonObject.getJSONArray("tyres");
                for (int j = 0; j < jsonArrayTypeDetails.length(); j++) {
                    JSONObject jsonObjectTyreDetails = jsonArrayTypeDetails.getJSONObject(j);
                    ModelTyreUpVariantDetails modelTyreUpVariantDetails = new ModelTyreUpVariantDetails();
                    modelTyreUpVariantDetails.setSize(jsonObjectTyreDetails.getString("tyre_size"));
                    modelTyreUpVariantDetails.setLoadIndex(jsonObjectTyreDetails.getString("tyre_load_index"));
                    modelTyreUpVariantDetails.setSpeedSymbol(jsonObjectTyreDetails.getString("tyre_speed_symbol"));
                    // User type "1" gets all three prices, "2" gets the max and second brand price
                    // with the ycn price blanked, and every other type gets only the max price.
                    if (AppUtils.getUserType(context).equalsIgnoreCase("1")) {
                        modelTyreUpVariantDetails.setMaxPrice(jsonObjectTyreDetails.getString("tyre_max_price"));
                        modelTyreUpVariantDetails.setYcnPrice(jsonObjectTyreDetails.getString("tyre_ycn_price"));
                        modelTyreUpVariantDetails.setYokohamaPrice(jsonObjectTyreDetails.getString("tyre_yokohama_price"));
                    } else if (AppUtils.getUserType(context).equalsIgnoreCase("2")) {
                        modelTyreUpVariantDetails.setMaxPrice(jsonObjectTyreDetails.getString("tyre_max_price"));
                        modelTyreUpVariantDetails.setYcnPrice("");
                        modelTyreUpVariantDetails.setYokohamaPrice(jsonObjectTyreDetails.getString("tyre_yokohama_price"));
                    } else {
                        modelTyreUpVariantDetails.setMaxPrice(jsonObjectTyreDetails.getString("tyre_max_price"));
                        modelTyreUpVariantDetails.setYcnPrice("");
                        modelTyreUpVariantDetails.setYokohamaPrice("");
                    }

                    listTyreUpSizing.add(modelTyreUpVariantDetails);
                    arrayListViewType.add(2);
                }
            }

            // Each successful reply replaces the adapter rather than notifying the old one, so the
            // spinners' clear-and-notify path then works on this newer instance.
            adapterTyreUpSizing = new AdapterTyreUpSizing(context, this, listTyreUpSizing, arrayListViewType);
            rvTyreUpSizing.setAdapter(adapterTyreUpSizing);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row clicks from the result adapter arrive here but trigger no action.
     */
    @Override
    public void onItemClickListener(int position, int value) {

    }

    @Override
    public void onPostRequestSucess(int reqCode, String result) {
        // Only replies to the tyre up-size request are handled; other request codes are ignored.
        if (reqCode == 1) {
            try {
                JSONObject objectResponse = new JSONObject(result);
                Log.e("TyreUpSizingResponse", "***" + result);
                // Expected shape is CommandResult with a success flag, a message and
                // data.tyre_sizes; a success value other than "1" shows the server message as a
                // toast.
                JSONObject objectCommandResult = objectResponse.getJSONObject("CommandResult");
                String success = objectCommandResult.getString("success");
                if (success.equalsIgnoreCase("1")) {
                    JSONObject objectData = objectCommandResult.getJSONObject("data");
                    JSONArray jsonArrayTyreSizes = objectData.getJSONArray("tyre_sizes");
                    // An empty result array shows the server message in tvMessage instead of a
                    // list. Rows from an earlier reply are not cleared here.
                    if (jsonArrayTyreSizes.length() < 1) {
                        tvMessage.setText(objectCommandResult.getString("message"));
                        tvMessage.setVisibility(View.VISIBLE);
                    } else {
                        // The message is hidden again whenever results arrive, so it only appears
                        // for the latest empty reply.
                        tvMessage.setText("");
                        tvMessage.setVisibility(View.GONE);
                        setSelectedDataFromServer(jsonArrayTyreSizes);
                    }
                } else {
                    Toast.makeText(context, objectCommandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPostRequestFailed(int reqCode, String result) {

    }
}
