/*
 * Lets the user pick a tyre by narrowing four spinners in turn over master-data tyre entries, then
 * opens the up-sizing list for the chosen entry. The entries are parsed once into
 * listTyreSizeData. Choosing a size fills the profile spinner with that size's distinct profiles.
 * Choosing a profile fills the rim spinner, and choosing a rim composes a size string that selects
 * the patterns. Each selection handler refills only the next spinner, so a change upstream
 * rebuilds the stages below it. The pattern choice sets strTyreId, which the Next button needs
 * before it starts the list activity.
 */
package com.welsara.fragments;

import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;

import com.welsara.R;
import com.welsara.activity.TyreUpSizingListActivity;
import com.welsara.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTyreUpSizing extends Fragment {

    Context context;
    View view;
    RelativeLayout rlTyresize, rlProfile, rlRimSize, rlPattern;
    TextView tvPrev, tvNext, tvtyreSize, tvProfile, tvRimSize, txtPattern;
    Spinner spinner_tyresize, spinnerProfile, spinnerRimSize, spinnerPattern;
    ArrayAdapter<String> tyreSizeAdapter, profileAdapter, rimSizeAdapter, patternAdapter;
    /**
     * One map per master-data tyre entry, keyed by the JSON field names; every later stage filters
     * this list rather than reparsing the JSON.
     */
    ArrayList<HashMap<String, String>> listTyreSizeData = new ArrayList<>();
    /**
     * Distinct ts_size_id values, in master-data order, shown in the size spinner.
     */
    ArrayList<String> listTyreSizeName = new ArrayList<>();
    ArrayList<String> listProfile = new ArrayList<>();
    ArrayList<String> listRimSize = new ArrayList<>();
    ArrayList<String> listPattern = new ArrayList<>();

    /**
     * Current choice at each stage; the rim and pattern handlers join the first three to match an
     * entry's ts_size.
     */
    String selected_tyresize = "";
    String selected_profile = "";
    String selected_rimsize = "";
    /**
     * Composed size text; for example, size 205, profile 55 and rim 16 give "205/55 R16".
     */
    String integratedValue = "";
    /**
     * id field of the entry for the chosen size and pattern; while it is empty, Next does nothing.
     */
    String strTyreId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tyre_up_sizing, container,
                false);
        context = getActivity();
        // Views must be bound first, because the data loader and the listeners use the spinners
        // and rows.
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

    }

    /**
     * Reads the master-data JSON, keeps each entry of its tyre_sizes array as a map, and puts the
     * distinct ts_size_id values in the size spinner. getString throws on a missing field, so one
     * incomplete entry sends control to the catch. The size spinner is then left without an
     * adapter, and no stage can be chosen.
     */
    private void settyresizeSpinnerData() {
        try {
            listTyreSizeData.clear();
            JSONObject json = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArray = json.getJSONArray("tyre_sizes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("id", jsonObject.getString("id"));
                map.put("price_id", jsonObject.getString("price_id"));
                map.put("ts_size", jsonObject.getString("ts_size"));
                map.put("ts_size_id", jsonObject.getString("ts_size_id"));
                map.put("ts_profile", jsonObject.getString("ts_profile"));
                map.put("ts_rim", jsonObject.getString("ts_rim"));
                map.put("ts_liss", jsonObject.getString("ts_liss"));
                map.put("ts_pattern", jsonObject.getString("ts_pattern"));
                map.put("ogd", jsonObject.getString("ogd"));
                map.put("p_mrp", jsonObject.getString("p_mrp"));
                map.put("p_yrp", jsonObject.getString("p_yrp"));
                map.put("billing_price", jsonObject.getString("billing_price"));
                listTyreSizeData.add(map);
                Log.e("tyre size ,","****" + jsonObject.getString("ts_size") + "****" + (i + 1));
                // The size spinner lists ts_size_id, not ts_size; ts_size is only matched later,
                // against the composed string.
                listTyreSizeName.add(jsonObject.getString("ts_size_id"));
            }

            // drop duplicate size entries, keeping the first occurrence
            for (Object val : listTyreSizeName.toArray()) {
                // Looping over a snapshot lets entries be removed from the live list. A value seen
                // k times appears k times in the snapshot, so repeated passes remove every later
                // copy: [A,B,A,A] loses its last A, then the next A, and becomes [A,B].
                if (listTyreSizeName.indexOf(val) != listTyreSizeName.lastIndexOf(val)) {
                    listTyreSizeName.remove(listTyreSizeName.lastIndexOf(val));
                }
            }
            Log.e("width", "****" + listTyreSizeName);

            tyreSizeAdapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_spinner_item, listTyreSizeName);
            tyreSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_tyresize.setAdapter(tyreSizeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row forwards taps to its spinner, so tapping anywhere on the row opens the dropdown.
     * Each spinner handler clears and refills the next stage's list and gives that spinner a new
     * adapter.
     */
    private void setListener() {

        rlTyresize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_tyresize.performClick();
            }
        });

        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerProfile.performClick();
            }
        });

        rlRimSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerRimSize.performClick();
            }
        });

        rlPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerPattern.performClick();
            }
        });

        spinner_tyresize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read from the spinner itself, so this is the ts_size_id text the user chose.
                selected_tyresize = spinner_tyresize.getSelectedItem().toString();
                tvtyreSize.setText(selected_tyresize);
                listProfile.clear();
                Log.e("listProfile", "****" + listProfile);

                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    // Matching ignores case, and every entry with this size id adds its profile,
                    // so duplicates are expected here.
                    if (listTyreSizeData.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize)) {
                        listProfile.add(listTyreSizeData.get(i).get("ts_profile"));
                    }
                }

                // Same snapshot de-duplication as the size list, keeping first occurrences in
                // master-data order.
                Object[] st = listProfile.toArray();
                for (Object s : st) {
                    if (listProfile.indexOf(s) != listProfile.lastIndexOf(s)) {
                        listProfile.remove(listProfile.lastIndexOf(s));
                    }
                }
                profileAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, listProfile);
                profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Replacing the adapter makes the profile spinner select anew, which in turn
                // rebuilds the rim and pattern lists for the new size.
                spinnerProfile.setAdapter(profileAdapter);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinnerProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_profile = spinnerProfile.getSelectedItem().toString();
                tvProfile.setText(selected_profile);
                listRimSize.clear();
                Log.e("listRimSize", "****" + listRimSize);

                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    // A rim qualifies only when its entry matches both the chosen size id and the
                    // chosen profile.
                    if (listTyreSizeData.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize) &&
                            listTyreSizeData.get(i).get("ts_profile").equalsIgnoreCase(selected_profile)) {
                        listRimSize.add(listTyreSizeData.get(i).get("ts_rim"));
                    }
                }

                Object[] st = listRimSize.toArray();
                for (Object s : st) {
                    if (listRimSize.indexOf(s) != listRimSize.lastIndexOf(s)) {
                        listRimSize.remove(listRimSize.lastIndexOf(s));
                    }
                }
                rimSizeAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, listRimSize);
                rimSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerRimSize.setAdapter(rimSizeAdapter);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinnerRimSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_rimsize = spinnerRimSize.getSelectedItem().toString();
                tvRimSize.setText(selected_rimsize);

                // Patterns are found by comparing this text with ts_size. An entry whose ts_size
                // is written differently, for example without the space before R, yields no
                // pattern.
                integratedValue = selected_tyresize + "/" + selected_profile + " " + "R" + selected_rimsize;
                Log.e("integratedValue ", "****" + integratedValue);
                listPattern.clear();
                // An empty pattern list selects nothing, so the old tyre's id must not stay.
                strTyreId = "";

                // Patterns are not de-duplicated, so two entries with the same size and pattern
                // both appear in the spinner.
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size").equalsIgnoreCase(integratedValue)) {
                        Log.e("pattern match ", "****" + listTyreSizeData.get(i).get("ts_size"));
                        listPattern.add(listTyreSizeData.get(i).get("ts_pattern"));
                    }
                }
                patternAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, listPattern);
                patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPattern.setAdapter(patternAdapter);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinnerPattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected_pattern = spinnerPattern.getSelectedItem().toString();
                txtPattern.setText(selected_pattern);
                // Rebuilt from the three current selections, so it matches the size, profile and
                // rim now shown.
                integratedValue = selected_tyresize + "/" + selected_profile + " " + "R" + selected_rimsize;
                // The loop does not stop at the first match, so when two entries share size and
                // pattern, the later entry's id is kept.
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size").equalsIgnoreCase(integratedValue) &&
                            listTyreSizeData.get(i).get("ts_pattern").equalsIgnoreCase(selected_pattern)) {
                        // The entry's own id, not its ts_size_id, is what the list screen
                        // receives.
                        strTyreId = listTyreSizeData.get(i).get("id");
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no matched tyre the tap is ignored, and nothing is shown to the user.
                if (!strTyreId.equalsIgnoreCase("")) {
                    Intent intent = new Intent(context, TyreUpSizingListActivity.class);
                    // Sent under the key tyre_size_id, although the value is the entry's id field.
                    intent.putExtra("tyre_size_id", strTyreId);
                    startActivity(intent);
                }
            }
        });
    }
}
