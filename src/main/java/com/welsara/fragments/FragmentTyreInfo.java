/*
 * Collects a tyre purchase for a warranty record, adding it to dealer and customer details that
 * arrive as a JSON string in the fragment arguments. The tyre is chosen through four cascading
 * spinners (width, aspect ratio, rim diameter, pattern). Each spinner is rebuilt from master data
 * that settyresizeSpinnerData filters to warranty entries, and the final size and pattern resolve
 * to an entry id. A quantity spinner controls how many of five serial-number rows show, and an
 * invoice image is picked through ImagePicker and arrives in onActivityResult. When Next passes
 * isValidDetails, every value is written into the same dealerInfo object, which goes as
 * "WarrantyData" to FragmentNewWarrantyReview while this fragment is hidden. The handlers share
 * state only through fields such as the selected_ strings, integratedValue, strTyreId,
 * tyreSerailNumberCount and path.
 */
package com.welsara.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.chaos.view.PinView;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.welsara.R;
import com.welsara.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * init and setToolbar fill every view reference during onCreateView, so the listener and
 * validation code assumes onCreateView has run. The String fields start as empty strings rather
 * than null.
 */
public class FragmentTyreInfo extends Fragment {

    View view;
    /**
     * Holds the hosting activity from getActivity in onCreateView. Adapters, toasts, dialogs, the
     * date picker and file locations all use it.
     */
    Context context;
    Toolbar toolbar;
    TextView txtInvoiceDate, txtPattern;
    TextView txtDealerName, txtState, txtCity, txtCustomerName, txtRegNo, txtMobile;
    TextView tvPrev, tvNext, tvtyreSize, tvProfile, tvRimSize;
    Spinner spinner_tyresize,spinnerProfile,spinnerRimSize,spinnerPattern,spnTyreQty;
    RelativeLayout rlInvoiceDate, rlInvoiceImage, rlTyresize, rlPattern, rlProfile, rlRimSize,
            rlTyreSerialNumber,rlTyreSerialNumber2,rlTyreSerialNumber3,rlTyreSerialNumber4,rlTyreSerialNumber5;
    /**
     * The spinner listeners fill these from each spinner's selected text, including the
     * placeholder text when position 0 is selected. Each later spinner filters the master entries
     * by the values chosen above it.
     */
    String selected_tyresize = "";
    String selected_profile = "";
    String selected_rimsize = "";
    /**
     * Combined size label built as width + "/" + profile + " R" + rim. For example "185", "65" and
     * "15" give "185/65 R15". It is compared case-insensitively with each entry's ts_size and
     * later sent as TyreSizeName.
     */
    String integratedValue  = "";
    /**
     * Id of the master entry whose ts_size and ts_pattern match the current choice. It is assigned
     * only when a match is found, so it stays empty until a pattern has matched.
     */
    String strTyreId  = "";
    /**
     * Date in yyyy-MM-dd form that goes into the JSON as InvoiceDate. init fills it with today and
     * the date picker replaces it.
     */
    String strInvoiceDate  = "";
    EditText edtInvoiceNo, edtOdometerReading,edtRemarks , edtInvoiceAmount;
    EditText etTyreSerialNumber11,etTyreSerialNumber12,etTyreSerialNumber13,etTyreSerialNumber14,etTyreSerialNumber5;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    ImageView imgDelete, imgInvImage,imgInvBackImg;
    /**
     * Parsed from the "DealerAndCustomerDetail" argument, then extended in place with the invoice
     * and tyre fields before being serialised for the review screen. Without arguments it stays
     * null; the first put in the Next handler then throws, that handler's catch prints the
     * exception, and no navigation takes place.
     */
    JSONObject dealerInfo;
    Bundle bundle;
    /**
     * One map per master entry whose is_warranty is "1", keyed by the master field names. The
     * cascading spinner listeners search this list rather than the raw JSON.
     */
    ArrayList<HashMap<String, String>> listTyreSizeData = new ArrayList<>();
    /**
     * Width values shown by spinner_tyresize, with the "Width" placeholder at index 0 and repeats
     * removed. The adapter wraps this same list object.
     */
    ArrayList<String> listTyreSizeName = new ArrayList<>();
    /**
     * These lists share one shape: a placeholder at index 0, which validation treats as no choice,
     * followed by values matching the selections above. Each is cleared and refilled when the
     * spinner above it changes.
     */
    ArrayList<String> listProfile = new ArrayList<>();
    ArrayList<String> listRimSize = new ArrayList<>();
    ArrayList<String> listPattern = new ArrayList<>();
    /**
     * A new adapter instance is created on every selection above, instead of notifying the old one
     * of changes.
     */
    ArrayAdapter<String> tyreSizeAdapter, profileAdapter,rimSizeAdapter,patternAdapter;
    /**
     * Serial-number inputs. GenericTextWatcher forces their text to upper case, and only the first
     * tyreSerailNumberCount of them are validated.
     */
    PinView firstTyreSerialNo, secondTyreSerialNo, thirdTyreSerialNo, fourthTyreSerialNo, fifthTyreSerialNo;
    /**
     * Row containers whose visibility the quantity spinner switches. This code never hides the
     * first row.
     */
    LinearLayout llFirstTyreNo,llSecondTyreNo,llThirdTyreNo,llFourthTyreNo,llFifthTyreNo;


    /**
     * Order matters here. init must find the views before watchers and listeners are attached to
     * them, and the width adapter is set last so the cascade listeners already exist when the
     * spinner reports its first selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tyre_info, container, false);
        context = getActivity();
        setToolbar();
        init();
        setTextWatcherListener();
        setListener();
        settyresizeSpinnerData();
        return view;
    }

    /**
     * Forces a serial-number PinView's text to upper case. Calling setText inside afterTextChanged
     * runs this watcher again, but the second pass finds the text already upper case, so the guard
     * stops after one rewrite. setSelection then puts the cursor after the last character.
     */
    public class GenericTextWatcher implements TextWatcher {

        /**
         * The view this watcher was built for. Its id picks the switch branch, so each PinView
         * needs its own watcher instance.
         */
        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void afterTextChanged(Editable editable) {

            String text = editable.toString();
            // Each branch writes back to the field matching the id, not to the stored view. A
            // watcher attached to a view with any other id does nothing.
            switch(view.getId()){

                case R.id.firstTyreSerialNo:

                    // Example: typing "ab1" yields "AB1", which is written back. On the re-entrant
                    // call "AB1" equals its upper-case form, so nothing more happens.
                    if (!text.equals(text.toUpperCase())) {

                        String string = text.toUpperCase();
                        firstTyreSerialNo.setText(string);
                        firstTyreSerialNo.setSelection(firstTyreSerialNo.length());
                    }
                    break;
                case R.id.secondTyreSerialNo:

                    if (!text.equals(text.toUpperCase())) {

                        String string = text.toUpperCase();
                        secondTyreSerialNo.setText(string);
                        secondTyreSerialNo.setSelection(secondTyreSerialNo.length());
                    }
                    break;
                case R.id.thirdTyreSerialNo:

                    if (!text.equals(text.toUpperCase())) {

                        String string = text.toUpperCase();
                        thirdTyreSerialNo.setText(string);
                        thirdTyreSerialNo.setSelection(thirdTyreSerialNo.length());
                    }
                    break;
                case R.id.fourthTyreSerialNo:

                    if (!text.equals(text.toUpperCase())) {

                        String string = text.toUpperCase();
                        fourthTyreSerialNo.setText(string);
                        fourthTyreSerialNo.setSelection(fourthTyreSerialNo.length());
                    }
                    break;
                case R.id.fifthTyreSerialNo:

                    if (!text.equals(text.toUpperCase())) {

                        String string = text.toUpperCase();
                        fifthTyreSerialNo.setText(string);
                        fifthTyreSerialNo.setSelection(fifthTyreSerialNo.length());
                    }
                    break;
            }
        }
    }

    /**
     * Registers one watcher per serial-number view. It must run after init has assigned those
     * fields.
     */
    private void setTextWatcherListener() {
        firstTyreSerialNo.addTextChangedListener(new GenericTextWatcher(firstTyreSerialNo));
        secondTyreSerialNo.addTextChangedListener(new GenericTextWatcher(secondTyreSerialNo));
        thirdTyreSerialNo.addTextChangedListener(new GenericTextWatcher(thirdTyreSerialNo));
        fourthTyreSerialNo.addTextChangedListener(new GenericTextWatcher(fourthTyreSerialNo));
        fifthTyreSerialNo.addTextChangedListener(new GenericTextWatcher(fifthTyreSerialNo));
    }

    /**
     * Besides finding views, it sets mFileTemp, sets today's invoice date in both display and
     * server form, and fills the dealer and customer labels from the arguments.
     */
    private void init() {
        // Uses the root of shared external storage when it is mounted, and the app's private files
        // directory otherwise. createImageFile later replaces this file with one of its own.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(context.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        // Kept for the transaction that opens the review screen.
        fragmentManager = getFragmentManager();
        rlTyresize = view.findViewById(R.id.rlTyresize);
        rlProfile = view.findViewById(R.id.rlProfile);
        rlRimSize = view.findViewById(R.id.rlRimSize);
        rlInvoiceDate = view.findViewById(R.id.rlInvoiceDate);
        rlInvoiceImage = view.findViewById(R.id.rlInvoiceImage);
        rlPattern = view.findViewById(R.id.rlPattern);
        imgDelete = view.findViewById(R.id.imgDelete);
        imgInvImage = view.findViewById(R.id.imgInvImage);
        imgInvBackImg = view.findViewById(R.id.imgInvBackImg);

        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);
        tvtyreSize = view.findViewById(R.id.tvtyreSize);
        tvProfile = view.findViewById(R.id.tvProfile);
        tvRimSize = view.findViewById(R.id.tvRimSize);
        txtPattern = view.findViewById(R.id.txtPattern);
        txtInvoiceDate = view.findViewById(R.id.txtInvoiceDate);

        edtOdometerReading = view.findViewById(R.id.edtOdometerReading);
        etTyreSerialNumber11 = view.findViewById(R.id.etTyreSerialNumber11);
        etTyreSerialNumber12 = view.findViewById(R.id.etTyreSerialNumber12);
        etTyreSerialNumber13 = view.findViewById(R.id.etTyreSerialNumber13);
        etTyreSerialNumber14 = view.findViewById(R.id.etTyreSerialNumber14);
        spinner_tyresize = view.findViewById(R.id.spinner_tyresize);
        spinnerProfile = view.findViewById(R.id.spinnerProfile);
        spinnerRimSize = view.findViewById(R.id.spinnerRimSize);
        spinnerPattern = view.findViewById(R.id.spinnerPattern);
        spnTyreQty = view.findViewById(R.id.spnTyreQty);

        //Invoice Date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy, d MMM");
        // The display form is the four-digit year, a comma, the unpadded day and the abbreviated
        // month name in the default locale. The server form below pads month and day to two
        // digits.
        txtInvoiceDate.setText(sdf.format(new Date()));
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        strInvoiceDate = df.format(c.getTime());

        edtInvoiceNo = view.findViewById(R.id.edtInvoiceNo);
        edtInvoiceAmount = view.findViewById(R.id.edtInvoiceAmount);

        // INVISIBLE rather than GONE, so the layout keeps the space the button occupies on this
        // first page.
        tvPrev.setVisibility(View.INVISIBLE);

        //get warranty data
        txtDealerName = view.findViewById(R.id.txtDealerName);
        txtState = view.findViewById(R.id.txtState);
        txtCity = view.findViewById(R.id.txtCity);
        txtMobile = view.findViewById(R.id.txtMobile);
        txtCustomerName = view.findViewById(R.id.txtCustomerName);
        txtRegNo = view.findViewById(R.id.txtRegNo);

        firstTyreSerialNo = view.findViewById(R.id.firstTyreSerialNo);
        secondTyreSerialNo = view.findViewById(R.id.secondTyreSerialNo);
        thirdTyreSerialNo = view.findViewById(R.id.thirdTyreSerialNo);
        fourthTyreSerialNo = view.findViewById(R.id.fourthTyreSerialNo);
        fifthTyreSerialNo = view.findViewById(R.id.fifthTyreSerialNo);

        llFirstTyreNo = view.findViewById(R.id.llFirstTyreNo);
        llSecondTyreNo = view.findViewById(R.id.llSecondTyreNo);
        llThirdTyreNo = view.findViewById(R.id.llThirdTyreNo);
        llFourthTyreNo = view.findViewById(R.id.llFourthTyreNo);
        llFifthTyreNo = view.findViewById(R.id.llFifthTyreNo);


        // The argument holds a JSON string. A JSONException from parsing or from any absent key
        // below stops the remaining labels from being set and is only printed.
        bundle = getArguments();
        if (bundle != null) {
            try {
                dealerInfo = new JSONObject(bundle.getString("DealerAndCustomerDetail"));

                // One bold span object is passed to every builder, and each span runs from the
                // start of a label to its colon. For example, "Name : " is seven characters, so
                // the span 0 to 6 bolds "Name :", and "Registration No. :" is exactly 18
                // characters.
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                SpannableStringBuilder strDealerName = new SpannableStringBuilder("Name : " + dealerInfo.getString("DealerName"));
                strDealerName.setSpan(boldSpan, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtDealerName.setText(strDealerName);

                SpannableStringBuilder strState = new SpannableStringBuilder("State : " + dealerInfo.getString("DealerState"));
                strState.setSpan(boldSpan, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtState.setText(strState);

                SpannableStringBuilder strCity = new SpannableStringBuilder("City : " + dealerInfo.getString("DealerCity"));
                strCity.setSpan(boldSpan, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtCity.setText(strCity);

                SpannableStringBuilder strMobile = new SpannableStringBuilder("Mobile : " + dealerInfo.getString("Mobile"));
                strMobile.setSpan(boldSpan, 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtMobile.setText(strMobile);

                SpannableStringBuilder strCustomerName = new SpannableStringBuilder("Name : " + dealerInfo.getString("CustomerName"));
                strCustomerName.setSpan(boldSpan, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtCustomerName.setText(strCustomerName);

                SpannableStringBuilder strRegNo = new SpannableStringBuilder("Registration No. : " + dealerInfo.getString("CarRegNo"));
                strRegNo.setSpan(boldSpan, 0, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                txtRegNo.setText(strRegNo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the width list from the master data string returned by AppUtils.getMasterData. Only
     * entries with an is_warranty key whose value equals "1", ignoring case, are kept; entries
     * without the key are skipped, and each kept entry adds its ts_size_id as a width. Any absent
     * field or parse error abandons the whole method and leaves spinner_tyresize without an
     * adapter.
     */
    private void settyresizeSpinnerData() {
        try {
            listTyreSizeData.clear();
            JSONObject json = new JSONObject(AppUtils.getMasterData(context));
            JSONArray tyre_size_master = json.getJSONArray("tyre_sizes");

            // Index 0 is the placeholder, which isValidDetails rejects through its position
            // checks.
            listTyreSizeName.add("Width");

            for (int i = 0; i < tyre_size_master.length(); i++) {
                JSONObject tyre_sizes = tyre_size_master.getJSONObject(i);

                HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
                // The map is built before the is_warranty test and getString throws on an absent
                // key. So every entry in tyre_sizes, warranty or not, must carry all twelve of
                // these fields.
                stringStringHashMap.put("id", tyre_sizes.getString("id"));
                stringStringHashMap.put("price_id", tyre_sizes.getString("price_id"));
                stringStringHashMap.put("ts_size", tyre_sizes.getString("ts_size"));
                stringStringHashMap.put("ts_size_id", tyre_sizes.getString("ts_size_id"));
                stringStringHashMap.put("ts_profile", tyre_sizes.getString("ts_profile"));
                stringStringHashMap.put("ts_rim", tyre_sizes.getString("ts_rim"));
                stringStringHashMap.put("ts_liss", tyre_sizes.getString("ts_liss"));
                stringStringHashMap.put("ts_pattern", tyre_sizes.getString("ts_pattern"));
                stringStringHashMap.put("ogd", tyre_sizes.getString("ogd"));
                stringStringHashMap.put("p_mrp", tyre_sizes.getString("p_mrp"));
                stringStringHashMap.put("p_yrp", tyre_sizes.getString("p_yrp"));
                stringStringHashMap.put("billing_price", tyre_sizes.getString("billing_price"));

                if (tyre_sizes.has("is_warranty")){

                    Log.e("is_warranty",tyre_sizes.getString("is_warranty"));
                    if (tyre_sizes.getString("is_warranty").equalsIgnoreCase("1")) {
                        listTyreSizeData.add(stringStringHashMap);
                        Log.e("tyre size ,","****"+tyre_sizes.getString("ts_size") + "****" + (i + 1));
                        listTyreSizeName.add(tyre_sizes.getString("ts_size_id"));
                    }
                    else {
                        Log.e("tyre size not warranty","****"+tyre_sizes.getString("ts_size") + "****" + (i + 1));
                    }
                }
            }

            //------------- Remove Duplicate Entry ----------------
            for(Object string : listTyreSizeName.toArray()) {
                if(listTyreSizeName.indexOf(string) !=  listTyreSizeName.lastIndexOf(string)) {
                    listTyreSizeName.remove(listTyreSizeName.lastIndexOf(string));
                }
            }

            Log.e("width","****"+listTyreSizeName);

            // The adapter wraps the list itself, so the list must be complete before this line.
            tyreSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSizeName);
            tyreSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_tyresize.setAdapter(tyreSizeAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires every click and selection handler. The spinner listeners form a chain in which each
     * one rebuilds the adapter of the next spinner.
     */
    private void setListener() {

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAlert();
            }
        });

        rlInvoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.welsara");
                // Opens ImagePicker; the chosen image arrives in onActivityResult.
                selectImage1();
            }
        });

        // Each opening starts at today rather than at the date picked before, and setMaxDate
        // blocks future dates.
        rlInvoiceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR); // current year
                // Calendar.MONTH is zero-based, the same convention DatePickerDialog takes and
                // onDateSet returns, so no adjustment is needed.
                int mMonth = mcurrentDate.get(Calendar.MONTH); // current month
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // show the picked date and store it for the server
                                mcurrentDate.set(Calendar.YEAR, year);
                                mcurrentDate.set(Calendar.MONTH, monthOfYear);
                                mcurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy, d MMM");
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                // Both forms are kept in this fragment for the JSON and are also
                                // stored through AppUtils.
                                strInvoiceDate = df.format(mcurrentDate.getTime());
                                txtInvoiceDate.setText(sdf.format(mcurrentDate.getTime()));

                                AppUtils.setPurchaseDate(context, sdf.format(mcurrentDate.getTime()));
                                AppUtils.setPurchaseDateServerFormat(context, df.format(mcurrentDate.getTime()));


                            }
                        }, mYear, mMonth, mDay);
                // set maximum date to be selected as today
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                //finally show dialog
                datePickerDialog.show();
            }
        });

        // The visible rows forward taps to the spinners with performClick, so a tap anywhere on a
        // row opens that spinner's list. The chosen text is mirrored into the row's text view.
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

        // This also runs for the placeholder at position 0. selected_tyresize is then "Width", no
        // entry matches, and the profile list holds only its own placeholder. Replacing the
        // profile adapter resets that spinner to position 0; its listener then rebuilds the rim
        // list, and the rim listener rebuilds the pattern list in turn.
        spinner_tyresize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_tyresize = spinner_tyresize.getSelectedItem().toString();
                tvtyreSize.setText(selected_tyresize);

                listProfile.clear();
                Log.e("listProfile","****"+listProfile);
                listProfile.add("Aspect Ratio");
                for(int j=0;j<listTyreSizeData.size();j++){
                    // Matches on ts_size_id ignoring case, the same field that filled the width
                    // list.
                    if(listTyreSizeData.get(j).get("ts_size_id").equalsIgnoreCase(selected_tyresize)){
                        listProfile.add(listTyreSizeData.get(j).get("ts_profile"));
                    }
                }
                //------------- Remove Duplicate Entry ----------------
                for(Object string : listProfile.toArray()) {
                    if(listProfile.indexOf(string) !=  listProfile.lastIndexOf(string)) {
                        listProfile.remove(listProfile.lastIndexOf(string));
                    }
                }

                profileAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listProfile);
                profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerProfile.setAdapter(profileAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Keeps only rims whose entry matches both the chosen width and the chosen profile. The
        // rim list therefore offers only combinations present among the warranty entries.
        spinnerProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_profile = spinnerProfile.getSelectedItem().toString();
                tvProfile.setText(selected_profile);
                listRimSize.clear();
                listRimSize.add("Rim Diameter");
                Log.e("listRimSize","****"+listRimSize);
                for(int j=0;j<listTyreSizeData.size();j++){
                    if(listTyreSizeData.get(j).get("ts_size_id").equalsIgnoreCase(selected_tyresize)
                            && listTyreSizeData.get(j).get("ts_profile").equalsIgnoreCase(selected_profile)){
                        listRimSize.add(listTyreSizeData.get(j).get("ts_rim"));
                    }
                }
                //------------- Remove Duplicate Entry ----------------
                for(Object string : listRimSize.toArray()) {
                    if(listRimSize.indexOf(string) !=  listRimSize.lastIndexOf(string)) {
                        listRimSize.remove(listRimSize.lastIndexOf(string));
                    }
                }

                rimSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listRimSize);
                rimSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerRimSize.setAdapter(rimSizeAdapter);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Patterns are found by comparing the rebuilt size label with ts_size, so the master
        // ts_size must have exactly the width/profile Rrim form; "185/65 R15" also matches "185/65
        // r15". Repeated patterns are not removed, so each matching entry adds one row.
        spinnerRimSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_rimsize = spinnerRimSize.getSelectedItem().toString();
                tvRimSize.setText(selected_rimsize);

                // With the placeholders still selected, the label becomes "Width/Aspect Ratio RRim
                // Diameter". That matches no entry, leaving only "Select Pattern".
                integratedValue = selected_tyresize+"/"+selected_profile+" R"+selected_rimsize;
                Log.e("integratedValue ","****"+ integratedValue);

                listPattern.clear();
                listPattern.add("Select Pattern");
                for(int j=0;j<listTyreSizeData.size();j++){
                    if(listTyreSizeData.get(j).get("ts_size").equalsIgnoreCase(integratedValue)){
                        Log.e("pattern match ","****"+ listTyreSizeData.get(j).get("ts_size"));
                        listPattern.add(listTyreSizeData.get(j).get("ts_pattern"));
                    }
                }

                patternAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listPattern);
                patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPattern.setAdapter(patternAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Resolves the entry id by scanning every warranty entry; if several share the size label
        // and pattern, the last one wins. The placeholder "Select Pattern" matches none, so
        // strTyreId keeps whatever it held before.
        spinnerPattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String strPattern = spinnerPattern.getSelectedItem().toString();
                txtPattern.setText(strPattern);
                integratedValue = selected_tyresize+"/"+selected_profile+" R"+selected_rimsize;
                for(int j=0;j<listTyreSizeData.size();j++){
                    if(listTyreSizeData.get(j).get("ts_size").equalsIgnoreCase(integratedValue)
                            && listTyreSizeData.get(j).get("ts_pattern").equalsIgnoreCase(strPattern)){
                        strTyreId = listTyreSizeData.get(j).get("id");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Maps position to count: 1 to 2, 2 to 3, 3 to 4, 4 to 5, and position 0 or any other
        // position to 1. Validation reads tyreSerailNumberCount, while the Next handler reads the
        // position again, so both rely on this same mapping.
        spnTyreQty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (i==1){
                    tyreSerailNumberCount=2;
                    llSecondTyreNo.setVisibility(View.VISIBLE);
                    llThirdTyreNo.setVisibility(View.GONE);
                    llFourthTyreNo.setVisibility(View.GONE);
                    llFifthTyreNo.setVisibility(View.GONE);

                } else if (i== 2){
                    tyreSerailNumberCount=3;
                    llSecondTyreNo.setVisibility(View.VISIBLE);
                    llThirdTyreNo.setVisibility(View.VISIBLE);
                    llFourthTyreNo.setVisibility(View.GONE);
                    llFifthTyreNo.setVisibility(View.GONE);

                } else  if (i == 3){
                    tyreSerailNumberCount=4;
                    llSecondTyreNo.setVisibility(View.VISIBLE);
                    llThirdTyreNo.setVisibility(View.VISIBLE);
                    llFourthTyreNo.setVisibility(View.VISIBLE);
                    llFifthTyreNo.setVisibility(View.GONE);

                } else  if (i== 4){
                    tyreSerailNumberCount=5;
                    llSecondTyreNo.setVisibility(View.VISIBLE);
                    llThirdTyreNo.setVisibility(View.VISIBLE);
                    llFourthTyreNo.setVisibility(View.VISIBLE);
                    llFifthTyreNo.setVisibility(View.VISIBLE);
                } else {
                    tyreSerailNumberCount=1;
                    llSecondTyreNo.setVisibility(View.GONE);
                    llThirdTyreNo.setVisibility(View.GONE);
                    llFourthTyreNo.setVisibility(View.GONE);
                    llFifthTyreNo.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs isValidDetails first, and writes values and opens the review screen only when it
        // returns true. Any exception in the block is printed and the screen stays as it is.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidDetails()) {

                    try {

                        AppUtils.onKeyBoardDown(context);
                        // TyreQuantity is the spinner's item text, TyreSize the resolved entry id
                        // and TyreSizeName the combined label. invoiceImage is the picked file
                        // path, which stays empty until an image is picked and is reset to empty
                        // on delete.
                        dealerInfo.put("InvoiceDate",strInvoiceDate);
                        dealerInfo.put("OdometerReading", edtOdometerReading.getText().toString().trim());
                        dealerInfo.put("InvoiceNumber", edtInvoiceNo.getText().toString().trim());
                        dealerInfo.put("InvoiceAmount", edtInvoiceAmount.getText().toString().trim());
                        dealerInfo.put("TyreQuantity", spnTyreQty.getSelectedItem().toString());
                        dealerInfo.put("TyreSizeName", integratedValue);
                        dealerInfo.put("TyreSize", strTyreId);
                        dealerInfo.put("TyrePattern", txtPattern.getText().toString().trim());
                        dealerInfo.put("TyreSerialNumber", firstTyreSerialNo.getText().toString().trim());
                        dealerInfo.put("invoiceImage", path);

                        // Must follow the same position mapping as the spnTyreQty listener:
                        // position 1 adds serial 2, and each later position adds one more, up to
                        // serials 2 to 5 at position 4. Serial 1 is always sent as
                        // TyreSerialNumber above. Serials 2 to 5 of an earlier tap are removed
                        // first, so a lower quantity sends none of them.
                        for (int n = 2; n <= 5; n++) {
                            dealerInfo.remove("TyreSerialNumber" + n);
                        }
                        if (spnTyreQty.getSelectedItemPosition() == 1) {
                            dealerInfo.put("TyreSerialNumber2", secondTyreSerialNo.getText().toString().trim());
                        } else if (spnTyreQty.getSelectedItemPosition() == 2) {
                            dealerInfo.put("TyreSerialNumber2", secondTyreSerialNo.getText().toString().trim());
                            dealerInfo.put("TyreSerialNumber3", thirdTyreSerialNo.getText().toString().trim());
                        } else if (spnTyreQty.getSelectedItemPosition() == 3) {
                            dealerInfo.put("TyreSerialNumber2", secondTyreSerialNo.getText().toString().trim());
                            dealerInfo.put("TyreSerialNumber3", thirdTyreSerialNo.getText().toString().trim());
                            dealerInfo.put("TyreSerialNumber4", fourthTyreSerialNo.getText().toString().trim());
                        } else if (spnTyreQty.getSelectedItemPosition() == 4) {
                            dealerInfo.put("TyreSerialNumber2", secondTyreSerialNo.getText().toString().trim());
                            dealerInfo.put("TyreSerialNumber3", thirdTyreSerialNo.getText().toString().trim());
                            dealerInfo.put("TyreSerialNumber4", fourthTyreSerialNo.getText().toString().trim());
                            dealerInfo.put("TyreSerialNumber5", fifthTyreSerialNo.getText().toString().trim());
                        }

                        // This local bundle shadows the field of the same name. The review screen
                        // receives the whole JSON string.
                        Bundle bundle = new Bundle();
                        bundle.putString("WarrantyData", dealerInfo.toString());
                        fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fragment = new FragmentNewWarrantyReview();
                        fragment.setArguments(bundle);
                        // Hides the fragment tagged "FragmentTyreInfo" and adds the review screen
                        // on top in rlMain, so this fragment must have been added under that tag.
                        // Because the step goes on the back stack, going back shows this fragment
                        // again with its entries intact.
                        fragmentTransaction.hide(getFragmentManager().findFragmentByTag("FragmentTyreInfo"));
                        fragmentTransaction.add(R.id.rlMain, fragment, "FragmentNewWarrantyReview");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Number of serial rows to validate, from 1 to 5. The quantity listener sets it, and it stays
     * 1 until that listener first runs.
     */
    int tyreSerailNumberCount = 1;

    /**
     * The serials are checked in two phases. If the invoice number or any of the first
     * tyreSerailNumberCount serials is empty, one toast names the invoice number or the first
     * empty serial. Only when all are filled does the length check run, naming the first serial
     * shorter than four characters. For example, count 3 with "AB12", "" and "X" reports serial 2
     * as empty, and serial 3 is reported as short only on a later tap.
     */
    private boolean isValidDetails() {
        boolean isValid = true;
        String strinvoiceNumber = edtInvoiceNo.getText().toString().trim();

        String strSerialNo1 = firstTyreSerialNo.getText().toString().trim();
        String strSerialNo2 =  secondTyreSerialNo.getText().toString().trim();
        String strSerialNo3 =  thirdTyreSerialNo.getText().toString().trim();
        String strSerialNo4 =  fourthTyreSerialNo.getText().toString().trim();
        String strSerialNo5 =  fifthTyreSerialNo.getText().toString().trim();

        boolean isTyreSerialNumberIsEmpty = false;

        // tyreSerailNumberCount is only ever assigned values from 1 to 5, so this guard holds
        // whenever it is reached.
        if (tyreSerailNumberCount > 0) {
            switch (tyreSerailNumberCount) {
                case 1:
                    if (strSerialNo1.length() == 0) {
                        isTyreSerialNumberIsEmpty = true;
                    }
                    break;

                case 2:
                    if (strSerialNo1.length() == 0 ||
                            strSerialNo2.length() == 0) {

                        isTyreSerialNumberIsEmpty = true;
                    }
                    break;

                case 3:
                    if (strSerialNo1.length() == 0 ||
                            strSerialNo2.length() == 0 ||
                            strSerialNo3.length() == 0) {

                        isTyreSerialNumberIsEmpty = true;
                    }
                    break;

                case 4:
                    if (strSerialNo1.length() == 0 ||
                            strSerialNo2.length() == 0 ||
                            strSerialNo3.length() == 0 ||
                            strSerialNo4.length() == 0) {

                        isTyreSerialNumberIsEmpty = true;
                    }
                    break;

                case 5:
                    if (strSerialNo1.length() == 0 ||
                            strSerialNo2.length() == 0 ||
                            strSerialNo3.length() == 0 ||
                            strSerialNo4.length() == 0 ||
                            strSerialNo5.length() == 0) {

                        isTyreSerialNumberIsEmpty = true;
                    }
                    break;
            }
        }

        // The invoice number is checked first, so an empty invoice number hides any serial message
        // on this tap.
        if (strinvoiceNumber.equalsIgnoreCase("") || isTyreSerialNumberIsEmpty == true) {

            if (strinvoiceNumber.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter invoice number", Toast.LENGTH_SHORT).show();
            } else if (tyreSerailNumberCount > 0) {

                switch (tyreSerailNumberCount) {
                    case 1:
                        if (strSerialNo1.length() == 0) {
                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 2:
                        if (strSerialNo1.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo2.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 3:
                        if (strSerialNo1.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo2.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo3.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 4:
                        if (strSerialNo1.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo2.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo3.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo4.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 4 number", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 5:
                        if (strSerialNo1.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo2.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo3.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo4.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 4 number", Toast.LENGTH_SHORT).show();
                        } else if (strSerialNo5.length() == 0) {

                            Toast.makeText(context, "Please enter tyre serial 5 number", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
            isValid = false;
        }
        else {
            // Length counts characters after trimming, whatever they are: "A1B" fails and "A1B2"
            // passes.
            if (tyreSerailNumberCount > 0) {

                switch (tyreSerailNumberCount) {
                    case 1:
                        if (strSerialNo1.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 1 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        }
                        break;

                    case 2:
                        if (strSerialNo1.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 1 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo2.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 2 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        }
                        break;

                    case 3:
                        if (strSerialNo1.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 1 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo2.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 2 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo3.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 3 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        }
                        break;

                    case 4:
                        if (strSerialNo1.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 1 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo2.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 2 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo3.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 3 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo4.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 4 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        }
                        break;

                    case 5:
                        if (strSerialNo1.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 1 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo2.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 2 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo3.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 3 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo4.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 4 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        } else if (strSerialNo5.length() < 4) {

                            Toast.makeText(context, "Tyre Serial 5 number should be 4 digit long", Toast.LENGTH_SHORT).show();
                            isValid = false;
                        }
                        break;
                }
            }
        }

        // These checks run even after an earlier failure, so one tap can queue several toasts.
        // Only one spinner message appears: the first unset spinner in the order width, aspect
        // ratio, rim, pattern. A spinner left without an adapter (master data missing or
        // unreadable) is at position -1 and counts as unset too.
        if (spinner_tyresize.getSelectedItemPosition() <= 0) {
            Toast.makeText(context, "Please select " + "tyre with", Toast.LENGTH_LONG).show();
            isValid = false;
        } else if (spinnerProfile.getSelectedItemPosition() <= 0) {
            Toast.makeText(context, "Please select " + "tyre aspect ratio", Toast.LENGTH_LONG).show();
            isValid = false;
        } else if (spinnerRimSize.getSelectedItemPosition() <= 0) {
            Toast.makeText(context, "Please select " + "tyre Rim Diameter", Toast.LENGTH_LONG).show();
            isValid = false;
        } else if (spinnerPattern.getSelectedItemPosition() <= 0) {
            Toast.makeText(context, "Please select " + "tyre Pattern", Toast.LENGTH_LONG).show();
            isValid = false;
        }

        // Uses the untrimmed text: "99" fails, "100" passes, and spaces count toward the three
        // characters.
        if (edtInvoiceAmount.getText().toString().length() < 3) {
            Toast.makeText(context, "Please input valid invoice amount", Toast.LENGTH_LONG).show();
            isValid = false;
        }

        // Only an empty or blank reading is rejected; its value is not checked.
        if (edtOdometerReading.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "Please input valid odometer reading", Toast.LENGTH_LONG).show();
            isValid = false;
        }

        return isValid;
    }

    // toolbar set up
    private void setToolbar() {
        // The back arrow pops this fragment manager's back stack when it has entries and does
        // nothing otherwise.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }


    //Photo

    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Permission set and request code for a runtime permission request.
     */
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    int PERMISSION_ALL = 1;

    /**
     * Request codes that tell activity results apart; the camera and gallery helpers pass the
     * first two.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

    /**
     * Destination file for a photo. init picks a default location and createImageFile replaces it.
     */
    private File mFileTemp;
    public static final String TEMP_PHOTO_FILE_NAME = "yokohama.jpg";


    /**
     * Launches ImagePicker from this fragment, so the result returns to this fragment's
     * onActivityResult. The image is cropped, compressed to at most 1024 KB and scaled to fit
     * within 1080 by 1080 pixels.
     */
    private void selectImage1() {
        ImagePicker.with(this)
                .crop()
                .compress(1024)
                .maxResultSize(1080, 1080)
                .start();

    }

    /**
     * Starts the camera only when an activity can handle the capture intent and a file was
     * created. The photo is written to that file through a FileProvider Uri, which the camera app
     * writes to instead of a raw path.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // createImageFile already catches its own errors and returns null, so the null check
            // below is what stops the launch on failure.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(context,
                        "com.welsara.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            }
        }
    }

    String mCurrentPhotoPath = "";

    /**
     * File.createTempFile inserts a unique number between the "JPEG_<timestamp>_" prefix and
     * ".jpg", so two calls in the same second still get separate files. The path is kept for
     * galleryAddPic, the file becomes mFileTemp, and any failure returns null. If
     * getExternalFilesDir returns null, createTempFile falls back to the default temporary
     * directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File image = null;
        try {

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            mCurrentPhotoPath = image.getAbsolutePath();
            mFileTemp = image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }


    /**
     * Broadcasts a media-scan request for the file at mCurrentPhotoPath; any exception is printed
     * and ignored.
     */
    private void galleryAddPic() {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any app that handles ACTION_PICK for images can answer; the result arrives with
     * REQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        // Launch the Media Picker intent
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }


    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed or flushed, so
     * the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    String path = "";

    /**
     * Any RESULT_OK is treated as an image result whatever the request code, and the path of the
     * returned Uri is used directly; data and its Uri are dereferenced without checks. A result
     * that is neither OK nor an ImagePicker error shows "Task Cancelled".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == Activity.RESULT_OK) {

            processImage(data.getData().getPath());

        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(context, ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Task Cancelled", Toast.LENGTH_SHORT).show();
        }

        // Checked after the branch above, so a result code of 200 also passes through that toast
        // branch before the activity finishes.
        if (requestCode == 100 && resultCode == 200) {
            getActivity().finish();
        }


    }

    /**
     * The field is assigned before the null check, so even a null path replaces the previous one.
     * Picasso loads the file with MemoryPolicy.NO_CACHE, so a new image saved at a path already
     * shown is read again instead of served from memory, and the delete icon then appears.
     */
    private void processImage(String path) {
        try {
            this.path = path;

            Log.e("Path",path);
            if (this.path == null) {
                return;
            }

            File file = new File(this.path);

            Picasso.with(context).load(file).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imgInvImage);
            imgDelete.setVisibility(View.VISIBLE);
            Log.e("file","**"+file.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming clears path, so the Next handler then sends an empty invoiceImage. It also
     * restores the placeholder icon, clears the back image to transparent and hides the delete
     * icon until another image is picked.
     */
    private void showDeleteAlert() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("DELETE !");
        builder.setMessage("Are you sure you want to delete this image?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    path = "";
                    imgInvBackImg.setImageResource(android.R.color.transparent);
                    imgInvImage.setImageResource(R.drawable.image_icon);
                    imgDelete.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
