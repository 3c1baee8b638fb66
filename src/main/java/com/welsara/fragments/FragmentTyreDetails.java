/*
 * Collects the tyre and complaint details of a warranty claim and hands them to
 * FragmentTyrePhotos; the details are either typed in or filled from a warranty card found by a
 * customer lookup. Tyre choices come from master data read through AppUtils.getMasterData, and
 * they cascade: the width spinner's listener builds the profile list, the profile listener builds
 * the rim sizes with their handling charges, and the rim listener builds the patterns and the size
 * code. The lookup fills the warranty card spinner, a chosen card fills the serial spinner, and a
 * chosen serial writes a tyre-details JSON through AppUtils and replays it into the form with
 * setPreviousFilledData. The Next button saves the same JSON shape, and it is restored when the
 * fragment is shown again, so its keys tie setTyreData, setTyreDataBlank, setPreviousFilledData
 * and the Next handler together.
 */
package com.welsara.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.chaos.view.PinView;
import com.welsara.R;
import com.welsara.activity.DamageCauseActivity;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in fields shared by the listeners. Several lists are kept index-parallel
 * with a spinner's adapter, so a spinner position indexes straight into its backing data, offset
 * by one where the spinner starts with a placeholder.
 */
public class FragmentTyreDetails extends Fragment {
    RelativeLayout rlTyresize, rlProfile, rlRimSize, rlDate_of_Complaint, rlDate_of_purchase, rlDamageCondition, rlDamageCause, rlWarrantyRegNo, rlTyreSerialNo, rlPattern;
    TextView tvSizeCode, tvPattern, tvDamageCause, tvDamageCondition, tvPrev, tvNext, tvtyreSize, tvProfile, tvRimSize, txtPattern, txtCheckCustomer;
    Spinner spinner_tyresize, spiner_damage_condition, spinnerWarrantyRegNo, spinnerTyreSerialNo, spinnerPattern;
    EditText etCarManufacturer, etCarModel, etOdometer, etNature_of_Complaint;
    EditText edtMobile;
    TextView etDoPurchase, etDoComplaint;
    PinView etTyreSerialNumber1, etTyreSerialNumber2, etTyreSerialNumber3, etTyreSerialNumber4;
    ImageView img_purchase, img_damageCause, img_Complaint;
    /**
     * Taken in init and used by the Next handler to replace the contents of R.id.rlContainer with
     * FragmentTyrePhotos.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    View view;
    Context context;
    /**
     * Complaint date in yyyy-MM-dd, the form compareTwoDates parses. init overwrites it with
     * today, and a restore can set it to whatever was saved, including an empty string.
     */
    String strDOC = " ";
    /**
     * Purchase date in yyyy-MM-dd. It stays empty until it is picked in the date dialog or
     * restored, and the Next handler refuses an empty value.
     */
    String strDOP = "";

    /**
     * One map per defect from the master data. Index i here matches spinner position i + 1,
     * because damage_conditionspinerList starts with a placeholder.
     */
    ArrayList<HashMap<String, String>> damage_conditionDataList = new ArrayList<>();
    ArrayList<String> damage_conditionspinerList = new ArrayList<String>();
    /**
     * Text of the chosen condition's damage_causes JSON array, passed on to DamageCauseActivity.
     */
    String strDamageCause = "";
    ArrayAdapter<String> tyreSizeAdapter;
    /**
     * Every tyre_sizes row as a string map; the cascade listeners filter these rows by width,
     * profile and rim. listTyreSizeName holds the distinct ts_size_id values shown by the width
     * spinner.
     */
    ArrayList<HashMap<String, String>> listTyreSizeData = new ArrayList<>();
    ArrayList<String> listTyreSizeName = new ArrayList<>();

    /**
     * listWarranty holds the card numbers shown in the spinner, and listWarrantyData holds the
     * matching server objects at the same index. After a lookup with cards, both start with a
     * placeholder: a prompt text and an empty JSONObject.
     */
    ArrayList<String> listWarranty = new ArrayList<>();
    ArrayList<JSONObject> listWarrantyData = new ArrayList<>();
    ArrayAdapter<String> warrantyAdapter;
    LinearLayout llCheckCustomer;
    TextView txtWarrantyRegNo;
    TextView txtTyreSerialNo;

    /**
     * Serial numbers of the chosen card, with "Select serial number" at index 0 whenever the list
     * is filled from a card.
     */
    ArrayList<String> listTyreSerialNo = new ArrayList<>();
    ArrayAdapter<String> tyreSerialNoAdapter;

    Spinner spinnerProfile, spinnerRimSize;
    ArrayAdapter<String> profileAdapter, rimSizeAdapter, patternAdapter;
    ArrayList<String> listProfile = new ArrayList<>();
    ArrayList<String> listRimSize = new ArrayList<>();
    /**
     * Handling charge for each entry of listRimSize, at the same index. The rim listener reads it
     * at the rim spinner's position, so the two lists must always be changed together.
     */
    ArrayList<Integer> listHandlingCharge = new ArrayList<>();
    ArrayList<String> listPattern = new ArrayList<>();

    /**
     * Texts of the current width, profile and rim selections, joined into integratedValue as
     * width/profile Rrim. For example, 195, 65 and 15 give "195/65 R15", the form compared against
     * each row's ts_size.
     */
    String selected_tyresize = "";
    String selected_profile = "";
    String selected_rimsize = "";
    String integratedValue = "";
    /**
     * When 0, a damage-condition selection resets the damage cause label to its placeholder. A
     * restore sets it to 1 so that the restored cause is kept.
     */
    int intSelectionCond = 0;
    /**
     * Saved profile, rim and pattern from a restore. Each cascade listener selects the matching
     * entry, compared ignoring case, after it rebuilds its list. If nothing matches, the adapter's
     * default selection stays.
     */
    String strProfile = "";
    String strRimSize = "";
    String strPattern = "";

    /**
     * The order matters. init binds the views every later step uses. Listeners are attached before
     * the adapters are set, so selections made by the adapters and by the restore reach them. Both
     * spinner lists are loaded before setPreviousFilledData searches them for saved values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tyre_details, container, false);
        context = getActivity();

        init();
        setHasOptionsMenu(true);
        setListener();
        setdamage_conditionSpinnerData();
        settyresizeSpinnerData();
        setPreviousFilledData();
        return view;
    }

    /**
     * Binds the views, wires the warranty and serial spinners and the four serial boxes, and seeds
     * the complaint date with today.
     */
    private void init() {
        fragmentManager = getFragmentManager();
        llCheckCustomer = view.findViewById(R.id.llCheckCustomer);
        rlWarrantyRegNo = view.findViewById(R.id.rlWarrantyRegNo);
        txtWarrantyRegNo = view.findViewById(R.id.txtWarrantyRegNo);
        spinnerWarrantyRegNo = view.findViewById(R.id.spinnerWarrantyRegNo);


        rlTyreSerialNo = view.findViewById(R.id.rlTyreSerialNo);
        txtTyreSerialNo = view.findViewById(R.id.txtTyreSerialNo);
        spinnerTyreSerialNo = view.findViewById(R.id.spinnerTyreSerialNo);
        // Every selection first clears the over-18-month flag. The flag therefore ends up true
        // only after the user answers Yes for a card flagged is_warranty_over_18_month. A card
        // with a non-empty message_condition never reaches that check.
        spinnerWarrantyRegNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppUtils.setOver18Month(context, false);
                    // Position 0 is the placeholder backed by an empty JSONObject, so the
                    // message_condition and 18-month checks apply only to server entries. A
                    // non-empty message_condition blocks the card: the form is blanked, the serial
                    // list emptied and the message shown.
                    if (position != 0 && listWarrantyData.get(position).getString("message_condition").length() != 0) {
                        AppUtils.setOver18Month(context, false);
                        txtTyreSerialNo.setText("");
                        listTyreSerialNo.clear();
                        spinnerTyreSerialNo.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSerialNo));
                        setTyreDataBlank();
                        Toast.makeText(context, listWarrantyData.get(position).getString("message_condition"), Toast.LENGTH_LONG).show();
                    } else if (position != 0 && listWarrantyData.get(position).getInt("is_warranty_over_18_month") == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(listWarrantyData.get(position).getString("is_warranty_over_18_month_message"));
                        builder.setTitle("Alert !");
                        // Not cancelable, so the dialog closes only through Yes or No, and one of
                        // the two handlers runs.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Yes first lists the card's serials and only then marks the claim
                                // as over 18 months.
                                selectWarranty(position);
                                AppUtils.setOver18Month(context, true);

                            }
                        });
                        // No empties the serial list and clears the chosen serial and the stored
                        // tyre data.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                txtTyreSerialNo.setText("");
                                listTyreSerialNo.clear();
                                spinnerTyreSerialNo.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSerialNo));
                                setTyreDataBlank();
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // The placeholder and unflagged cards land here; selectWarranty blanks the
                        // form for position 0.
                        AppUtils.setOver18Month(context, false);
                        selectWarranty(position);
                    }
                } catch (JSONException e) {
                    // A card that lacks message_condition, or lacks is_warranty_over_18_month when
                    // it gets that far, throws; the exception is only logged and nothing more
                    // happens for this selection.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Shows the chosen serial. For a real serial it fills the form from the card currently
        // selected in the warranty spinner, so the two spinners must stay in step. Position 0 is
        // the placeholder and blanks the stored tyre data.
        spinnerTyreSerialNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strTyreSerialNo = spinnerTyreSerialNo.getSelectedItem().toString();
                txtTyreSerialNo.setText(strTyreSerialNo);
                if (position > 0) {
                    JSONObject jsonObject = listWarrantyData.get(spinnerWarrantyRegNo.getSelectedItemPosition());
                    setTyreData(jsonObject, strTyreSerialNo);
                } else {
                    setTyreDataBlank();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        rlTyresize = view.findViewById(R.id.rlTyresize);
        rlProfile = view.findViewById(R.id.rlProfile);
        rlRimSize = view.findViewById(R.id.rlRimSize);
        rlDate_of_Complaint = view.findViewById(R.id.rlDate_of_Complaint);
        rlDate_of_purchase = view.findViewById(R.id.rlDate_of_purchase);
        rlDamageCondition = view.findViewById(R.id.rlDamageCondition);
        rlDamageCause = view.findViewById(R.id.rlDamageCause);
        rlPattern = view.findViewById(R.id.rlPattern);

        tvSizeCode = view.findViewById(R.id.tvSizeCode);
        tvPattern = view.findViewById(R.id.tvPattern);
        tvDamageCondition = view.findViewById(R.id.tvDamageCondition);
        tvDamageCause = view.findViewById(R.id.tvDamageCause);
        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);
        tvtyreSize = view.findViewById(R.id.tvtyreSize);
        tvProfile = view.findViewById(R.id.tvProfile);
        tvRimSize = view.findViewById(R.id.tvRimSize);
        txtPattern = view.findViewById(R.id.txtPattern);
        txtCheckCustomer = view.findViewById(R.id.txtCheckCustomer);

        etTyreSerialNumber1 = view.findViewById(R.id.etTyreSerialNumber1);
        etTyreSerialNumber2 = view.findViewById(R.id.etTyreSerialNumber2);
        etTyreSerialNumber3 = view.findViewById(R.id.etTyreSerialNumber3);
        etTyreSerialNumber4 = view.findViewById(R.id.etTyreSerialNumber4);

        // One watcher class serves all four boxes and tells them apart by view id.
        etTyreSerialNumber1.addTextChangedListener(new GenericTextWatcher(etTyreSerialNumber1));
        etTyreSerialNumber2.addTextChangedListener(new GenericTextWatcher(etTyreSerialNumber2));
        etTyreSerialNumber3.addTextChangedListener(new GenericTextWatcher(etTyreSerialNumber3));
        etTyreSerialNumber4.addTextChangedListener(new GenericTextWatcher(etTyreSerialNumber4));
        etTyreSerialNumber1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    // Enter skips the size code part and moves on to etTyreSerialNumber3
                    etTyreSerialNumber3.requestFocus();
                }
                // Returning false leaves the key to the box's default handling. The key action is
                // not checked, so focus is requested on both key down and key up.
                return false;
            }
        });

        etTyreSerialNumber3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    etTyreSerialNumber4.requestFocus();
                }
                return false;
            }
        });
        etCarManufacturer = view.findViewById(R.id.etCarManufacturer);
        etCarModel = view.findViewById(R.id.etCarModel);
        etOdometer = view.findViewById(R.id.etOdometer);
        etDoPurchase = view.findViewById(R.id.etDoPurchase);
        etDoComplaint = view.findViewById(R.id.etDoComplaint);
        etNature_of_Complaint = view.findViewById(R.id.etNature_of_Complaint);

        edtMobile = view.findViewById(R.id.edtMobile);

        img_purchase = view.findViewById(R.id.img_purchase);
        img_damageCause = view.findViewById(R.id.img_damageCause);
        img_Complaint = view.findViewById(R.id.img_Complaint);

        spinner_tyresize = view.findViewById(R.id.spinner_tyresize);
        spinnerProfile = view.findViewById(R.id.spinnerProfile);
        spinnerRimSize = view.findViewById(R.id.spinnerRimSize);
        spiner_damage_condition = view.findViewById(R.id.spiner_damage_condition);
        spinnerPattern = view.findViewById(R.id.spinnerPattern);
        tvPrev.setVisibility(View.INVISIBLE);

        // The complaint date defaults to today, kept twice: strDOC in yyyy-MM-dd for validation
        // and the Next payload, and the label in "yyyy, d MMM" for display.
        final Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy, d MMM");
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        strDOC = df1.format(c.getTime());
        String formattedDate = df.format(c.getTime());
        etDoComplaint.setText(formattedDate);
    }

    /**
     * Loads every tyre_sizes row from the master data into listTyreSizeData and each row's
     * ts_size_id into listTyreSizeName, then removes duplicate names for the width spinner. A row
     * missing any key throws; the catch below then leaves the lists partly filled and the spinner
     * without a new adapter.
     */
    private void settyresizeSpinnerData() {
        try {
            listTyreSizeData.clear();
            listTyreSizeName.clear();
            JSONObject jsonObjectMasterData = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArrayTyre = jsonObjectMasterData.getJSONArray("tyre_sizes");
            for (int i = 0; i < jsonArrayTyre.length(); i++) {
                JSONObject jsonObject = jsonArrayTyre.getJSONObject(i);
                Log.e("RimSize", "***" + jsonObject);
                HashMap<String, String> hashmap = new HashMap<String, String>();
                hashmap.put("id", jsonObject.getString("id"));
                hashmap.put("price_id", jsonObject.getString("price_id"));
                hashmap.put("ts_size", jsonObject.getString("ts_size"));
                hashmap.put("ts_size_id", jsonObject.getString("ts_size_id"));
                hashmap.put("ts_profile", jsonObject.getString("ts_profile"));
                hashmap.put("ts_rim", jsonObject.getString("ts_rim"));
                hashmap.put("ts_liss", jsonObject.getString("ts_liss"));
                hashmap.put("ts_pattern", jsonObject.getString("ts_pattern"));
                hashmap.put("ogd", jsonObject.getString("ogd"));
                hashmap.put("p_mrp", jsonObject.getString("p_mrp"));
                hashmap.put("p_yrp", jsonObject.getString("p_yrp"));
                hashmap.put("billing_price", jsonObject.getString("billing_price"));
                hashmap.put("size_code", jsonObject.getString("size_code"));
                // Rows without handling_charge get "100", so the profile listener still finds a
                // number to parse for them.
                if (jsonObject.has("handling_charge")) {
                    hashmap.put("handling_charge", jsonObject.getString("handling_charge"));
                } else {
                    hashmap.put("handling_charge", "100");
                }
                listTyreSizeData.add(hashmap);
                String ts_size = jsonObject.getString("ts_size");
                Log.e("tyre size ,", "****" + ts_size + "****" + (i + 1));
                listTyreSizeName.add(jsonObject.getString("ts_size_id"));
            }
        /* to remove duplicate item from listTyreSizeName*/
            for (Object s : listTyreSizeName.toArray()) {
                if (listTyreSizeName.indexOf(s) != listTyreSizeName.lastIndexOf(s)) {
                    listTyreSizeName.remove(listTyreSizeName.lastIndexOf(s));
                }
            }
            Log.e("width", "****" + listTyreSizeName);
            //to set data to spinner row data in spinnerr
            tyreSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSizeName);
            tyreSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Applying the adapter to our spinner
            spinner_tyresize.setAdapter(tyreSizeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Fills the condition spinner with a placeholder followed by each defect's condition text.
     * Each defect's id, code and damage_causes text go into damage_conditionDataList at one index
     * lower than its spinner position.
     */
    private void setdamage_conditionSpinnerData() {
        try {
            damage_conditionDataList.clear();
            damage_conditionspinerList.clear();
            damage_conditionspinerList.add("Select Damage Condition");
            JSONObject jsonObjectMasterData = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArrayDefects = jsonObjectMasterData.getJSONArray("defects");
            for (int i = 0; i < jsonArrayDefects.length(); i++) {
                JSONObject jsonObject = jsonArrayDefects.getJSONObject(i);
                HashMap<String, String> hashmap = new HashMap<String, String>();
                hashmap.put("id", jsonObject.getString("id"));
                hashmap.put("defects_damagecode", jsonObject.getString("defects_damagecode"));
                hashmap.put("defects_damagecondition", jsonObject.getString("defects_damagecondition"));
                hashmap.put("damage_causes", jsonObject.getJSONArray("damage_causes").toString());
                damage_conditionDataList.add(hashmap);
                damage_conditionspinerList.add(jsonObject.getString("defects_damagecondition"));
            }
            Log.e("Spinner called", "*******");
            //to set data to spinner row data in spinnerr
            ArrayAdapter<String> damageConditionAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, damage_conditionspinerList);
            damageConditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Applying the adapter to our spinner
            spiner_damage_condition.setAdapter(damageConditionAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        txtCheckCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and input under 6 characters are refused before any request. Five
                // characters gives the "valid" toast; six or more closes the keyboard and runs
                // checkCustomer.
                if (!edtMobile.getText().toString().equalsIgnoreCase("")) {
                    if (edtMobile.getText().toString().length() < 6) {
                        Toast.makeText(context, "Please fill valid Mobile/Warranty Registration number", Toast.LENGTH_SHORT).show();
                    } else {
                        AppUtils.onKeyBoardDown(context);
                        checkCustomer();
                    }
                } else {
                    Toast.makeText(context, "Please fill Mobile/Warranty Registration number", Toast.LENGTH_SHORT).show();
                }


            }
        });


        rlDate_of_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase date can be picked only while no server cards are listed: before
                // any lookup, after a failed lookup (size 0), or after a reply with no cards (only
                // the placeholder, size 1). When cards exist, the date comes from the card's
                // invoice_date through setTyreData.
                if (listWarrantyData.size() <= 1) {
                    // Get Current Date
                    final Calendar mcurrentDate = Calendar.getInstance();
                    int mYear = mcurrentDate.get(Calendar.YEAR);
                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                            mcurrentDate.set(Calendar.YEAR, selectedyear);
                            mcurrentDate.set(Calendar.MONTH, selectedmonth);

                            mcurrentDate.set(Calendar.DAY_OF_MONTH, selectedday);

                            SimpleDateFormat df2 = new SimpleDateFormat("yyyy, d MMM");
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                            // The picked date is kept in several places: strDOP in yyyy-MM-dd for
                            // compareTwoDates and the payload, the display label, and both forms
                            // stored through AppUtils.
                            strDOP = df1.format(mcurrentDate.getTime());
                            etDoPurchase.setText(df2.format(mcurrentDate.getTime()));
                            AppUtils.setPurchaseDate(context, df2.format(mcurrentDate.getTime()));
                            AppUtils.setPurchaseDateServerFormat(context, df1.format(mcurrentDate.getTime()));
                        }
                    }, mYear, mMonth, mDay);

                    // Dates after the moment the dialog opens cannot be picked.
                    mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    mDatePicker.show();
                }
            }
        });


        rlDate_of_Complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar mcurrentDate = Calendar.getInstance();

                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datepicker, int selectedyear,
                                                  int selectedmonth, int selectedday) {
                                mcurrentDate.set(Calendar.YEAR, selectedyear);
                                mcurrentDate.set(Calendar.MONTH, selectedmonth);

                                mcurrentDate.set(Calendar.DAY_OF_MONTH,
                                        selectedday);

                                SimpleDateFormat df2 = new SimpleDateFormat("yyyy, d MMM");
                                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                                strDOC = df1.format(mcurrentDate.getTime());
                                etDoComplaint.setText(df2.format(mcurrentDate.getTime()));

                            }
                        }, mYear, mMonth, mDay);

                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                // Limits the complaint date to the last seven days. 7 * 24 * 60 * 60 * 1000 is
                // 604,800,000 ms, which still fits in an int, and it is subtracted from now.
                mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000));
                mDatePicker.show();
            }
        });

        // Each row layout forwards a tap to its spinner, so tapping anywhere on the row opens the
        // dropdown.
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

        rlDamageCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset to 0 so that the condition the user now picks clears any damage cause
                // chosen earlier.
                intSelectionCond = 0;
                spiner_damage_condition.performClick();
            }
        });


        rlPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerPattern.performClick();
            }
        });


        rlWarrantyRegNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerWarrantyRegNo.performClick();
            }
        });

        rlTyreSerialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerTyreSerialNo.performClick();
            }
        });


        // Rebuilds the profile list from rows whose ts_size_id equals the chosen width, drops
        // duplicates the same way as the width list, and reselects the saved strProfile when it is
        // present.
        spinner_tyresize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_tyresize = spinner_tyresize.getSelectedItem().toString();
                tvtyreSize.setText(selected_tyresize);

                listProfile.clear();
                Log.e("listProfile", "****" + listProfile);
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize)) {
                        listProfile.add(listTyreSizeData.get(i).get("ts_profile"));
                    }
                }
                for (Object s : listProfile.toArray()) {
                    if (listProfile.indexOf(s) != listProfile.lastIndexOf(s)) {
                        listProfile.remove(listProfile.lastIndexOf(s));
                    }
                }
                profileAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listProfile);
                profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerProfile.setAdapter(profileAdapter);
                for (int i = 0; i < listProfile.size(); i++) {
                    if (listProfile.get(i).equalsIgnoreCase(strProfile)) {
                        Log.e("profile ", "***" + listProfile.get(i) + "****" + strProfile);
                        spinnerProfile.setSelection(i);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Collects rims and their handling charges in step, from rows matching both width and
        // profile. Integer.parseInt needs handling_charge to be a numeric string.
        spinnerProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_profile = spinnerProfile.getSelectedItem().toString();
                tvProfile.setText(selected_profile);
                listRimSize.clear();
                listHandlingCharge.clear();
                Log.e("listRimSize", "****" + listRimSize);

                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize) &&
                            listTyreSizeData.get(i).get("ts_profile").equalsIgnoreCase(selected_profile)) {
                        Log.e("ts_rim", "**" + listTyreSizeData.get(i).get("ts_rim"));
                        Log.e("handling_charge", "**" + listTyreSizeData.get(i).get("handling_charge"));
                        listRimSize.add(listTyreSizeData.get(i).get("ts_rim"));
                        listHandlingCharge.add(Integer.parseInt(listTyreSizeData.get(i).get("handling_charge")));
                    }

                }
                // Drops duplicate rims from both lists at the same index. The int argument selects
                // remove-by-index on the Integer list. The charge goes first because the index is
                // computed from listRimSize: with rims [15, 16, 15] and charges [100, 150, 120],
                // this leaves [15, 16] and [100, 150]. Removing the rim first would remove the
                // charge at index 0 instead.
                for (Object s : listRimSize.toArray()) {
                    if (listRimSize.indexOf(s) != listRimSize.lastIndexOf(s)) {
                        Log.e("ts removed", "**" + listRimSize.get(listRimSize.lastIndexOf(s)));
                        Log.e("HandlingCharge removed", "**" + listHandlingCharge.get(listRimSize.lastIndexOf(s)));
                        listHandlingCharge.remove((listRimSize.lastIndexOf(s)));
                        listRimSize.remove(listRimSize.lastIndexOf(s));
                    }
                }
                rimSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listRimSize);
                rimSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerRimSize.setAdapter(rimSizeAdapter);
                for (int i = 0; i < listRimSize.size(); i++) {
                    if (listRimSize.get(i).equalsIgnoreCase(strRimSize)) {
                        Log.e("Rim size ", "***" + listRimSize.get(i) + "****" + strRimSize);
                        spinnerRimSize.setSelection(i);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Stores the handling charge at the rim's position and builds integratedValue. It then
        // lists the patterns of rows whose ts_size equals that value (without removing
        // duplicates), reselects the saved strPattern, and writes the size code into the second
        // serial box.
        spinnerRimSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selected_rimsize = spinnerRimSize.getSelectedItem().toString();
                tvRimSize.setText(selected_rimsize);
                AppUtils.setHandlingCharge(context, listHandlingCharge.get(spinnerRimSize.getSelectedItemPosition()));
                integratedValue = selected_tyresize + "/" + selected_profile + " R" + selected_rimsize;
                Log.e("integratedValue ", "****" + integratedValue);

                listPattern.clear();
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size").equalsIgnoreCase(integratedValue)) {
                        Log.e("pattern match ", "****" + listTyreSizeData.get(i).get("ts_size"));
                        listPattern.add(listTyreSizeData.get(i).get("ts_pattern"));
                    }
                }
                patternAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listPattern);
                patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPattern.setAdapter(patternAdapter);
                for (int i = 0; i < listPattern.size(); i++) {
                    if (listPattern.get(i).equalsIgnoreCase(strPattern)) {
                        Log.e("pattern  ", "***" + listPattern.get(i) + "****" + strPattern);
                        spinnerPattern.setSelection(i);
                        break;
                    }
                }
                // getTyreSize is called twice with the same inputs. The label and box 2 both show
                // the code for the current width, profile and rim, or an empty code when no row
                // matches.
                tvSizeCode.setText("Size code: " + getTyreSize(selected_tyresize, selected_profile, selected_rimsize));
                etTyreSerialNumber2.setText(getTyreSize(selected_tyresize, selected_profile, selected_rimsize));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerPattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each pattern selection refreshes the stored tyre values through setUtilsData.
                String pattern = spinnerPattern.getSelectedItem().toString();
                txtPattern.setText(pattern);
                setUtilsData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /* setting on item listner*/
        spiner_damage_condition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only updates the label. The damage cause is reset to its placeholder unless a
                // restore has set intSelectionCond to 1.
                String damageCondition = spiner_damage_condition.getSelectedItem().toString();
                tvDamageCondition.setText(damageCondition);
                Log.e("position is", "******" + i);
                Log.e("click listner called", "*******");
                if (intSelectionCond == 0) {
                    tvDamageCause.setText("*Damage Cause");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        rlDamageCause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the placeholder, so a real condition must be chosen first. Its
                // damage_causes text and label go to DamageCauseActivity, whose result comes back
                // in onActivityResult under request code 1.
                if (spiner_damage_condition.getSelectedItemPosition() > 0) {
                    AppUtils.setDamageCondId(context, damage_conditionDataList.get(spiner_damage_condition.getSelectedItemPosition() - 1).get("id"));
                    strDamageCause = damage_conditionDataList.get(spiner_damage_condition.getSelectedItemPosition() - 1).get("damage_causes");
                    Intent intent = new Intent(context, DamageCauseActivity.class);
                    intent.putExtra("strDamageCause", strDamageCause);
                    intent.putExtra("DamageCondition", tvDamageCondition.getText().toString());
                    startActivityForResult(intent, 1);
                } else
                    Toast.makeText(context, "Please select Damage Condition", Toast.LENGTH_LONG).show();
            }
        });

        // Checks every mandatory value, the serial length and the date order. It then saves the
        // form as JSON through AppUtils and opens FragmentTyrePhotos with the same JSON as its
        // "FragmentNewClaim" argument.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // etCarManufacturer is not among the checks, so it may be empty. The damage
                    // cause must be neither empty nor the "*Damage Cause" placeholder.
                    if (!getSerialNumber().equalsIgnoreCase("")
                            && !etCarModel.getText().toString().equalsIgnoreCase("")
                            && !etOdometer.getText().toString().equalsIgnoreCase("")
                            && !strDOP.equalsIgnoreCase("")
                            && !strDOC.equalsIgnoreCase("")
                            && !etNature_of_Complaint.getText().toString().equalsIgnoreCase("")
                            && !tvDamageCause.getText().toString().equalsIgnoreCase("")
                            && !tvDamageCause.getText().toString().equalsIgnoreCase("*Damage Cause")
                            && spiner_damage_condition.getSelectedItemPosition() > 0) {
                        // getSerialNumber joins all four boxes, so a total under 11 characters
                        // stops here; longer input passes this check.
                        if (getSerialNumber().length() < 11)
                            Toast.makeText(context, "Tyre Serial Number must be 11 digit long", Toast.LENGTH_SHORT).show();
                        else if (compareTwoDates()) {
                            // Runs again so that the stored tyre values match the final pattern
                            // before the form is saved.
                            setUtilsData();

                            JSONObject jsonObjectFragmentNewClaim = new JSONObject();
                            jsonObjectFragmentNewClaim.put("tvtyreSize", integratedValue);
                            // The label prefix is stripped so that only the code is saved.
                            jsonObjectFragmentNewClaim.put("tvSizeCode", tvSizeCode.getText().toString().replace("Size code: ", ""));
                            jsonObjectFragmentNewClaim.put("width", tvtyreSize.getText().toString());
                            jsonObjectFragmentNewClaim.put("tvProfile", tvProfile.getText().toString());
                            jsonObjectFragmentNewClaim.put("tvRimSize", tvRimSize.getText().toString());
                            jsonObjectFragmentNewClaim.put("tvPattern", txtPattern.getText().toString());

                            jsonObjectFragmentNewClaim.put("etTyreSerialNumber", getSerialNumber());
                            jsonObjectFragmentNewClaim.put("etCarManufacturer", etCarManufacturer.getText().toString());
                            jsonObjectFragmentNewClaim.put("etCarModel", etCarModel.getText().toString());
                            jsonObjectFragmentNewClaim.put("etOdometer", etOdometer.getText().toString());
                            jsonObjectFragmentNewClaim.put("strDOP", strDOP);
                            jsonObjectFragmentNewClaim.put("etDoPurchase", etDoPurchase.getText().toString());
                            jsonObjectFragmentNewClaim.put("strDOC", strDOC);
                            jsonObjectFragmentNewClaim.put("etDoComplaint", etDoComplaint.getText().toString());
                            jsonObjectFragmentNewClaim.put("tvDamageCause", tvDamageCause.getText().toString());
                            jsonObjectFragmentNewClaim.put("tvDamageCondition", tvDamageCondition.getText().toString());
                            jsonObjectFragmentNewClaim.put("etNature_of_Complaint", etNature_of_Complaint.getText().toString());


                            Bundle bundle = new Bundle();
                            bundle.putString("FragmentNewClaim", jsonObjectFragmentNewClaim.toString());
                            // This saved JSON is what setPreviousFilledData reads when the
                            // fragment is shown again.
                            AppUtils.setTyreDetails(context, jsonObjectFragmentNewClaim.toString());

                            Log.e("BundleFragmentNewClaim", "********" + bundle.toString());

                            fragmentTransaction = fragmentManager.beginTransaction();
                            Fragment fragment = new FragmentTyrePhotos();
                            fragment.setArguments(bundle);
                            fragmentTransaction.replace(R.id.rlContainer, fragment, "FragmentTyrePhotos");
                            // On the back stack, so Back returns to this fragment, and its
                            // onCreateView restores the form from the saved JSON.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }

                    } else {
                        // With no condition chosen, two toasts are queued; otherwise only the
                        // generic one appears.
                        if (spiner_damage_condition.getSelectedItemPosition() < 1)
                            Toast.makeText(context, "Please select damage condition", Toast.LENGTH_SHORT).show();
                        Toast.makeText(context, "Please fill *mandatory fields", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Scans every row and keeps the size_code of the last one matching width, profile and rim, all
     * compared ignoring case. The result is empty when nothing matches.
     */
    private String getTyreSize(String tyre_size, String tyre_profile, String tyre_rim) {
        String sizeCode = "";
        for (int i = 0; i < listTyreSizeData.size(); i++) {
            HashMap<String, String> tyreSizeData = listTyreSizeData.get(i);
            Log.e("TyreSizeData", tyreSizeData.toString());
            if (tyreSizeData.get("ts_size_id").equalsIgnoreCase(tyre_size)
                    && tyreSizeData.get("ts_profile").equalsIgnoreCase(tyre_profile)
                    && tyreSizeData.get("ts_rim").equalsIgnoreCase(tyre_rim)) {
                sizeCode = tyreSizeData.get("size_code");
            }
        }
        return sizeCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the damage-cause screen. On OK, its "result" extra becomes the damage
        // cause label that Next requires. On cancel, the label is left as it was.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = intent.getStringExtra("result");
                tvDamageCause.setText(result);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(context, "select damage cause", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replays the saved tyre-details JSON into the form. It runs at creation and after setTyreData
     * and setTyreDataBlank save new JSON, so every key read here must exist in what those methods
     * and Next write. A missing key throws, is caught, and leaves the remaining fields unfilled.
     */
    private void setPreviousFilledData() {
        if (!AppUtils.getTyreDetails(context).equalsIgnoreCase("")) {
            try {
                JSONObject detailsObject = new JSONObject(AppUtils.getTyreDetails(context));
                Log.e("detailed data", detailsObject.toString());
                // JSON without tvtyreSize is ignored entirely, and the form stays as it is.
                if (detailsObject.has("tvtyreSize")) {
                    tvtyreSize.setText(detailsObject.getString("width"));
                    tvProfile.setText(detailsObject.getString("tvProfile"));
                    tvRimSize.setText(detailsObject.getString("tvRimSize"));
                    // strProfile, strRimSize and strPattern are set before the width spinner is
                    // touched, so the cascade listeners can find them when they rebuild their
                    // lists.
                    strDOP = detailsObject.getString("strDOP");
                    strProfile = detailsObject.getString("tvProfile");
                    strRimSize = detailsObject.getString("tvRimSize");
                    strPattern = detailsObject.getString("tvPattern");
                    //set tyre size spinner
                    for (int i = 0; i < listTyreSizeName.size(); i++) {
                        if (listTyreSizeName.get(i).equalsIgnoreCase(detailsObject.getString("width"))) {
                            Log.e("tyre size ", "***" + listTyreSizeName.get(i) + "****" + detailsObject.getString("width"));
                            // The width already selected fires no selection, so its listener is
                            // run here to rebuild the lists for the saved profile, rim and pattern.
                            if (spinner_tyresize.getSelectedItemPosition() == i)
                                spinner_tyresize.getOnItemSelectedListener().onItemSelected(spinner_tyresize, null, i, i);
                            spinner_tyresize.setSelection(i);
                            break;
                        }
                    }

                    String serialNumber = detailsObject.getString("etTyreSerialNumber");

                    // The serial fills only the last box. A trimmed 4-character value goes in as
                    // it is, and an 11-character one gives its last four characters, substring(7,
                    // 11). Other lengths, including empty, leave the box unchanged, which is why
                    // setTyreDataBlank clears it itself.
                    if (serialNumber.trim().length() == 4) {
                        etTyreSerialNumber4.setText(serialNumber.trim());
                    } else if (serialNumber.length() == 11) {
                        etTyreSerialNumber4.setText(serialNumber.substring(7, 11));
                    }
                    etDoPurchase.setText(detailsObject.getString("etDoPurchase"));
                    etDoComplaint.setText(detailsObject.getString("etDoComplaint"));
                    etCarManufacturer.setText(detailsObject.getString("etCarManufacturer"));
                    etCarModel.setText(detailsObject.getString("etCarModel"));
                    etOdometer.setText(detailsObject.getString("etOdometer"));
                    etNature_of_Complaint.setText(detailsObject.getString("etNature_of_Complaint"));
                    tvDamageCondition.setText(detailsObject.getString("tvDamageCondition"));
                    strDOC = detailsObject.getString("strDOC");
                    // The saved condition is matched by its text. Setting intSelectionCond first
                    // stops the condition listener from replacing the restored damage cause below
                    // with the placeholder.
                    for (int i = 0; i < damage_conditionspinerList.size(); i++) {
                        if (damage_conditionspinerList.get(i).equalsIgnoreCase(detailsObject.getString("tvDamageCondition"))) {
                            intSelectionCond = 1;
                            spiner_damage_condition.setSelection(i);
                            Log.e("set selection called", "*******");
                            break;
                        }
                    }
                    Log.e("Damage cause set", "*******");
                    tvDamageCause.setText(detailsObject.getString("tvDamageCause"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns false, with a toast, only when the complaint date is strictly before the purchase
     * date, where compareTo gives a negative value; the same day passes. If either string fails to
     * parse, the exception is logged and the result stays true.
     */
    private boolean compareTwoDates() {
        boolean isTrue = true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(strDOC);
            Date d1 = sdf.parse(strDOP);

            if (d.compareTo(d1) < 0) {
                isTrue = false;
                Toast.makeText(context, "Date of complain should be greater than date of purchase", Toast.LENGTH_SHORT).show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    /**
     * Posts the typed mobile or card number as search_text, with the Authorization header, and
     * fills the warranty card spinner from the reply. A progress dialog that cannot be cancelled
     * blocks the screen until a reply or an error arrives.
     */
    private void checkCustomer() {
        if (AppUtils.isNetworkAvailable(context)) {
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            // Emptied before sending, so a failed lookup leaves both lists empty, and the purchase
            // date picker becomes usable again.
            listWarrantyData.clear();
            listWarranty.clear();

            // A new RequestQueue is created for every lookup and stopped once its request is done.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
            String url = getString(R.string.url_base) + getString(R.string.url_check_customer_warranty);
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            pDialog.dismiss();
                            String resultResponse = new String(response.data);
                            try {
                                Log.e("data", "****" + resultResponse);
                                JSONObject jsonRootObject = new JSONObject(resultResponse);
                                JSONObject commandResult = jsonRootObject.getJSONObject("CommandResult");
                                // Any reply carrying a CommandResult disables the last serial box
                                // first. Only a reply whose card list is empty, or whose
                                // warranty_exist is not 1, enables it again.
                                etTyreSerialNumber4.setEnabled(false);
                                if (commandResult.getString("success").equalsIgnoreCase("1")) {
                                    JSONObject jsonObject = commandResult.getJSONObject("data");
                                    if (jsonObject.getString("warranty_exist").equalsIgnoreCase("1")) {
                                        JSONArray jsonWarranties = jsonObject.getJSONArray("warranties");
                                        if (jsonWarranties.length() > 0)
                                            etTyreSerialNumber4.setEnabled(false);
                                        else
                                            etTyreSerialNumber4.setEnabled(true);

                                        listWarrantyData.clear();
                                        listWarranty.clear();
                                        // Index 0 of both lists is a placeholder, so card
                                        // positions line up with the spinner. The empty JSONObject
                                        // at position 0 has no fields to read.
                                        listWarrantyData.add(new JSONObject());
                                        listWarranty.add("Please Select Warranty Card Number");
                                        for (int i = 0; i < jsonWarranties.length(); i++) {
                                            JSONObject warranties = jsonWarranties.getJSONObject(i);
                                            listWarrantyData.add(warranties);
                                            listWarranty.add(warranties.getString("warranty_card_number"));
                                        }
                                        warrantyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listWarranty);
                                        warrantyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        // Applying the adapter to our spinner
                                        spinnerWarrantyRegNo.setAdapter(warrantyAdapter);
                                        // The card and serial section is shown only when the
                                        // lookup reports existing warranties; otherwise it is
                                        // hidden and the stored tyre data is blanked.
                                        llCheckCustomer.setVisibility(View.VISIBLE);
                                    } else {
                                        etTyreSerialNumber4.setEnabled(true);
                                        setTyreDataBlank();
                                        llCheckCustomer.setVisibility(View.GONE);
                                    }

                                } else {
                                    // On a success value other than 1, the server's message is
                                    // shown and the lists stay empty.
                                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // A reply that is not the expected JSON only dismisses the dialog
                                // and is logged.
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pDialog.dismiss();
                            NetworkResponse networkResponse = error.networkResponse;
                            String errorMessage = "Unknown error";
                            // Without a response only timeout and no-connection errors get a
                            // specific message. The message is logged and shown to the user.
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

                                    // Only 404, 401, 400 and 500 get their own text. Other codes,
                                    // and bodies without status and message, keep "Unknown error".
                                    if (networkResponse.statusCode == 404) {
                                        errorMessage = "Resource not found";
                                    } else if (networkResponse.statusCode == 401) {
                                        errorMessage = message + " Please login again";
                                    } else if (networkResponse.statusCode == 400) {
                                        errorMessage = message + " Check your inputs";
                                    } else if (networkResponse.statusCode == 500) {
                                        errorMessage = message + " Something is getting wrong";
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
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", AppUtils.getAuthorizationToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        // search_text is read from the box when Volley builds the body, not when
                        // the button was pressed.
                        params.put("search_text", edtMobile.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return params;
                }

                /*
                 * No file parts are sent with this request
                 * */
                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    return params;
                }
            };

            // A 60-second timeout with zero retries, so a slow lookup fails once instead of being
            // posted again. Response caching is turned off as well.
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            //adding the request to volley
            volleyMultipartRequest.setShouldCache(false);
            requestQueue.add(volleyMultipartRequest);
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the four boxes in order with no separator. Box 2 holds the size code written by the
     * rim listener.
     */
    private String getSerialNumber() {
        return etTyreSerialNumber1.getText().toString() + etTyreSerialNumber2.getText().toString() + etTyreSerialNumber3.getText().toString() + etTyreSerialNumber4.getText().toString();
    }

    /**
     * Stores the id, price id, billing price and other values of the first row matching both the
     * current size string and the pattern. OGD is set to "0" first so that it never keeps an
     * earlier tyre's value when nothing matches; the other stored values keep whatever they held.
     */
    private void setUtilsData() {
        //to get ogd value from tyresize
        AppUtils.setOGD(context, "0");
        //get selected pattern for further processing; an empty pattern list matches no row
        String patternValue = spinnerPattern.getSelectedItem() == null ? "" : spinnerPattern.getSelectedItem().toString();
        integratedValue = selected_tyresize + "/" + selected_profile + " R" + selected_rimsize;
        for (int i = 0; i < listTyreSizeData.size(); i++) {
            if (listTyreSizeData.get(i).get("ts_size").equalsIgnoreCase(integratedValue) &&
                    listTyreSizeData.get(i).get("ts_pattern").equalsIgnoreCase(patternValue)) {
                AppUtils.setOGD(context, listTyreSizeData.get(i).get("ogd"));
                AppUtils.setTyreId(context, listTyreSizeData.get(i).get("id"));
                AppUtils.setTyrePriceId(context, listTyreSizeData.get(i).get("price_id"));
                AppUtils.setFinalAmount(context, listTyreSizeData.get(i).get("billing_price"));
                AppUtils.setYRP(context, listTyreSizeData.get(i).get("billing_price"));
                // Spinner position minus one because of the placeholder at position 0.
                if (spiner_damage_condition.getSelectedItemPosition() > 0) {
                    AppUtils.setDamageCondId(context, damage_conditionDataList.get(spiner_damage_condition.getSelectedItemPosition() - 1).get("id"));
                }

                Log.e("ogd", "****" + AppUtils.getOGD(context));
                Log.e("setTyreId", "****" + AppUtils.getTyreId(context));
                Log.e("setTyrePriceId", "****" + AppUtils.getTyrePriceId(context));
                Log.e("setFinalAmount", "****" + AppUtils.getFinalAmount(context));
                Log.e("setYRP", "****" + AppUtils.getYRP(context));
                break;
            }
        }
    }

    //attach data
    private void setTyreData(JSONObject jsonObjectData, String tyreSerialNumber) {
        // Builds tyre-details JSON from a warranty card. Tyre fields come from the master record
        // for the card's tyre_price_id, dates come from invoice_date in raw and display form, and
        // customer fields come from the card. Car and complaint fields are empty, and the damage
        // condition is the placeholder text. The stored claim values are cleared, the JSON is
        // saved as both customer warranty details and tyre details, and setPreviousFilledData
        // replays it.
        try {
            JSONObject jsonTyreSize = AppUtils.getMasterTyreSizes(context, jsonObjectData.getString("tyre_price_id"));
            Log.e("Tyre Size", "****" + jsonTyreSize.toString());
            JSONObject jsonObjectUpdatedTyreSize = new JSONObject();
            jsonObjectUpdatedTyreSize.put("tvtyreSize", jsonTyreSize.getString("ts_size"));
            jsonObjectUpdatedTyreSize.put("width", jsonTyreSize.getString("ts_size_id"));
            jsonObjectUpdatedTyreSize.put("tvProfile", jsonTyreSize.getString("ts_profile"));
            jsonObjectUpdatedTyreSize.put("tvRimSize", jsonTyreSize.getString("ts_rim"));
            jsonObjectUpdatedTyreSize.put("tvPattern", jsonTyreSize.getString("ts_pattern"));

            jsonObjectUpdatedTyreSize.put("etTyreSerialNumber", tyreSerialNumber.trim());
            jsonObjectUpdatedTyreSize.put("strDOP", jsonObjectData.getString("invoice_date"));
            jsonObjectUpdatedTyreSize.put("etDoPurchase", AppUtils.formatDate(jsonObjectData.getString("invoice_date"), "yyyy-MM-dd", "yyyy, d MMM"));
            jsonObjectUpdatedTyreSize.put("etwarrantyCardNumber", jsonObjectData.getString("warranty_card_number"));
            jsonObjectUpdatedTyreSize.put("etInvoice_Number", jsonObjectData.getString("invoice_number"));
            jsonObjectUpdatedTyreSize.put("etInvoiceDate", AppUtils.formatDate(jsonObjectData.getString("invoice_date"), "yyyy-MM-dd", "yyyy, d MMM"));
            jsonObjectUpdatedTyreSize.put("strInvdate", jsonObjectData.getString("invoice_date"));

            // A mobile of 7 or more characters counts as present; one of 6 does not.
            if (jsonObjectData.getString("customer_mobile").length() > 6) {
                AppUtils.setCustomerMobileNumberExist(context, true);
            } else {
                AppUtils.setCustomerMobileNumberExist(context, false);
            }

            jsonObjectUpdatedTyreSize.put("etcustomerName", jsonObjectData.getString("customer_name"));
            jsonObjectUpdatedTyreSize.put("etcustomerPhone", jsonObjectData.getString("customer_mobile"));
            jsonObjectUpdatedTyreSize.put("etPFDealerName", jsonObjectData.getString("purchase_dealer_name"));

            jsonObjectUpdatedTyreSize.put("etCarManufacturer", "");
            jsonObjectUpdatedTyreSize.put("etCarModel", "");
            jsonObjectUpdatedTyreSize.put("etOdometer", "");

            jsonObjectUpdatedTyreSize.put("tvDamageCause", "");
            // The placeholder text matches spinner position 0, so the restore selects the
            // placeholder, and Next then asks for a condition.
            jsonObjectUpdatedTyreSize.put("tvDamageCondition", damage_conditionspinerList.get(0));
            jsonObjectUpdatedTyreSize.put("etNature_of_Complaint", "");
            jsonObjectUpdatedTyreSize.put("etDoComplaint", "");
            // The complaint date fields are emptied, so a complaint date must be picked again
            // before Next passes its checks.
            jsonObjectUpdatedTyreSize.put("strDOC", "");

            // The clearing comes before the new JSON is saved, so the tyre details and customer
            // warranty details end up holding the new values.
            AppUtils.setClaimHIstory(context, "");
            AppUtils.setTyreDetails(context, "");
            AppUtils.setCustomerWarrantyDetails(context, "");
            AppUtils.setTyrePhotos(context, "");
            AppUtils.setDealerInfo(context, "");
            AppUtils.setStatus(context, "");
            AppUtils.setDamageCondId(context, "");
            AppUtils.setDamageCauseId(context, "");
            AppUtils.setTyreId(context, "");
            AppUtils.setTyrePriceId(context, "");

            AppUtils.setCustomerWarrantyDetails(context, jsonObjectUpdatedTyreSize.toString());
            AppUtils.setTyreDetails(context, jsonObjectUpdatedTyreSize.toString());
            setPreviousFilledData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //set data to blank
    private void setTyreDataBlank() {
        // Writes an all-empty tyre-details JSON with the same keys as setTyreData, clears the same
        // stored values and replays the result into the form.
        try {
            // Cleared here because setPreviousFilledData leaves the last box alone for an empty
            // serial.
            etTyreSerialNumber4.setText("");
            JSONObject jsonObjectUpdatedTyreSize = new JSONObject();
            jsonObjectUpdatedTyreSize.put("tvtyreSize", "");
            jsonObjectUpdatedTyreSize.put("width", "");
            jsonObjectUpdatedTyreSize.put("tvProfile", "");
            jsonObjectUpdatedTyreSize.put("tvRimSize", "");
            jsonObjectUpdatedTyreSize.put("tvPattern", "");

            jsonObjectUpdatedTyreSize.put("etTyreSerialNumber", "");
            jsonObjectUpdatedTyreSize.put("strDOP", "");
            jsonObjectUpdatedTyreSize.put("etDoPurchase", "");
            jsonObjectUpdatedTyreSize.put("etwarrantyCardNumber", "");
            jsonObjectUpdatedTyreSize.put("etInvoice_Number", "");
            jsonObjectUpdatedTyreSize.put("etInvoiceDate", "");
            jsonObjectUpdatedTyreSize.put("strInvdate", "");
            AppUtils.setCustomerMobileNumberExist(context, false);
            jsonObjectUpdatedTyreSize.put("etcustomerName", "");
            jsonObjectUpdatedTyreSize.put("etcustomerPhone", "");
            jsonObjectUpdatedTyreSize.put("etPFDealerName", "");

            jsonObjectUpdatedTyreSize.put("etCarManufacturer", "");
            jsonObjectUpdatedTyreSize.put("etCarModel", "");
            jsonObjectUpdatedTyreSize.put("etOdometer", "");

            jsonObjectUpdatedTyreSize.put("tvDamageCause", "");
            jsonObjectUpdatedTyreSize.put("tvDamageCondition", "");
            jsonObjectUpdatedTyreSize.put("etNature_of_Complaint", "");
            jsonObjectUpdatedTyreSize.put("etDoComplaint", "");
            jsonObjectUpdatedTyreSize.put("strDOC", "");

            AppUtils.setClaimHIstory(context, "");
            AppUtils.setTyreDetails(context, "");
            AppUtils.setCustomerWarrantyDetails(context, "");
            AppUtils.setTyrePhotos(context, "");
            AppUtils.setDealerInfo(context, "");
            AppUtils.setStatus(context, "");
            AppUtils.setDamageCondId(context, "");
            AppUtils.setDamageCauseId(context, "");
            AppUtils.setTyreId(context, "");
            AppUtils.setTyrePriceId(context, "");

            AppUtils.setCustomerWarrantyDetails(context, jsonObjectUpdatedTyreSize.toString());
            AppUtils.setTyreDetails(context, jsonObjectUpdatedTyreSize.toString());
            // With every value empty, the width and condition searches find no entry unless a list
            // holds an empty string. The spinners keep their selections, while the text fields,
            // labels and both date strings are emptied.
            setPreviousFilledData();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the chosen card number and rebuilds the serial spinner. A real card lists its
     * tyre_serial_number entries after a placeholder; position 0 empties the list and blanks the
     * stored tyre data.
     */
    private void selectWarranty(int position) {
        String strWarranty = spinnerWarrantyRegNo.getSelectedItem().toString();
        txtWarrantyRegNo.setText(strWarranty);
        if (position > 0) {
            listTyreSerialNo.clear();
            try {
                // A card without tyre_serial_number throws here, and the exception is only logged.
                JSONArray jsonArrayTyreSerialNumber = listWarrantyData.get(position).getJSONArray("tyre_serial_number");
                listTyreSerialNo.add("Select serial number");
                for (int i = 0; i < jsonArrayTyreSerialNumber.length(); i++) {
                    String strtyre = jsonArrayTyreSerialNumber.getString(i);
                    listTyreSerialNo.add(strtyre);
                }

                //to set data to spinner row data in spinnerr
                tyreSerialNoAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSerialNo);
                tyreSerialNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Applying the adapter to our spinner
                spinnerTyreSerialNo.setAdapter(tyreSerialNoAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            listTyreSerialNo.clear();

            //to set data to spinner row data in spinnerr
            tyreSerialNoAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSerialNo);
            tyreSerialNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Applying the adapter to our spinner
            spinnerTyreSerialNo.setAdapter(tyreSerialNoAdapter);

            txtTyreSerialNo.setText("");

            setTyreDataBlank();

        }

    }


    /**
     * Upper-cases each serial box as the user types and moves focus forward in boxes 1 and 3.
     */
    public class GenericTextWatcher implements TextWatcher {
        // instance variables
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        //afterTextChanged is called when any TextChanged
        public void afterTextChanged(Editable s) {
            String getCapText = s.toString();
            switch (view.getId()) {

                case R.id.etTyreSerialNumber1: {
                    // setText fires this watcher again. On that pass the text is already upper
                    // case, so nothing is rewritten and it does not loop. The cursor is put back
                    // at the end.
                    if (!getCapText.equals(getCapText.toUpperCase())) {
                        String Query = getCapText.toUpperCase();
                        etTyreSerialNumber1.setText(Query);
                        etTyreSerialNumber1.setSelection(etTyreSerialNumber1.length());
                    }
                    // At 2 characters the first box skips the size-code box and moves to the
                    // third, whether or not a rewrite was needed.
                    if (getCapText.length() == 2)
                        etTyreSerialNumber3.requestFocus();
                    break;
                }

                // The size-code box is only upper-cased and has no rule for moving focus.
                case R.id.etTyreSerialNumber2: {
                    if (!getCapText.equals(getCapText.toUpperCase())) {
                        String Query = getCapText.toUpperCase();
                        etTyreSerialNumber2.setText(Query);
                        etTyreSerialNumber2.setSelection(etTyreSerialNumber2.length());
                    }
                    break;
                }

                case R.id.etTyreSerialNumber3: {
                    if (!getCapText.equals(getCapText.toUpperCase())) {
                        String Query = getCapText.toUpperCase();
                        etTyreSerialNumber3.setText(Query);
                        etTyreSerialNumber3.setSelection(etTyreSerialNumber3.length());
                    }
                    // Same rule: at 3 characters focus moves to the last box.
                    if (getCapText.length() == 3)
                        etTyreSerialNumber4.requestFocus();
                    break;
                }

                case R.id.etTyreSerialNumber4: {
                    if (!getCapText.equals(getCapText.toUpperCase())) {
                        String Query = getCapText.toUpperCase();
                        etTyreSerialNumber4.setText(Query);
                        etTyreSerialNumber4.setSelection(etTyreSerialNumber4.length());
                    }
                    break;
                }
            }
        }

        /**
         * Required by TextWatcher; only afterTextChanged acts.
         */
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    }


}
