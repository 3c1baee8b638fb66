/*
 * Registers a new customer together with the tyres they bought. The fragment fills cascading
 * spinners (size, then profile, then rim, then pattern), a state list and a dealer autocomplete
 * from the master-data JSON returned by AppUtils.getMasterData, and takes an invoice photo from
 * the camera or the gallery. Listeners write the choices into shared fields: strTyreId, strState,
 * strInvoiceDate, path and tyreSerailNumberCount. isValidDetails and sendNewCustomerData then read
 * those fields when tvNext is tapped. The upload is a multipart POST whose image part comes from
 * imgInvBackImg. On success it opens ThankYouRegActivity and finishes the host activity.
 */
package com.welsara.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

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
import com.welsara.activity.ThankYouRegActivity;
import com.welsara.adapter.FilterWithSpaceAdapter;
import com.welsara.utils.AppHelper;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewCustomer extends Fragment {

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult, where
     * only the gallery and camera codes get their own handling.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * File name of the default mFileTemp that init places on external storage or in the internal
     * files directory before any photo is chosen.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "yokohama.jpg";
    EditText edtCity;
    TextView tvPrev, tvNext;
    TextView tvtyreSize, tvProfile, tvRimSize, txtPattern, txtInvoiceDate, txtState;
    EditText edtName, edtEmail, edtMobile, etPassword, etConfPassword, edtCarManufacturer, edtCustOrDealer, edtRegNo, edtDealerLoc, edtInvoiceNo, edtWarrentyCardNumber, edtRemarks;
    View view;
    Spinner spinnerProfile, spinnerRimSize, spinnerPattern, spinerState, spnTyreQty;
    RelativeLayout rlTyresize, rlProfile, rlRimSize, rlPattern, rlInvoiceDate, rlInvoiceImage, rlState;
    Spinner spinner_tyresize;
    /**
     * One map per entry of the master-data "tyre_sizes" array, holding all of its fields as
     * strings; every step of the spinner cascade filters this list again.
     */
    ArrayList<HashMap<String, String>> listTyreSizeData = new ArrayList<>();
    /**
     * The ts_size_id of every tyre-size entry, deduplicated after loading, backing
     * spinner_tyresize.
     */
    ArrayList<String> listTyreSizeName = new ArrayList<>();
    ArrayList<String> listProfile = new ArrayList<>();
    ArrayList<String> listRimSize = new ArrayList<>();
    ArrayList<String> listPattern = new ArrayList<>();
    ArrayAdapter<String> tyreSizeAdapter, profileAdapter, rimSizeAdapter, patternAdapter;
    /**
     * Current choices of the first three cascade spinners; the later steps combine them to find
     * profiles, rims, patterns and finally the tyre id.
     */
    String selected_tyresize = "", selected_profile = "", selected_rimsize = "";
    /**
     * Built as size + "/" + profile + " R" + rim and compared with each entry's ts_size; for
     * example 185, 65 and 15 give "185/65 R15".
     */
    String integratedValue = "";
    /**
     * Id of the entry that matches the chosen size string and pattern; it is sent as tyre_size_id
     * and stays "" until a pattern selection finds a match.
     */
    String strTyreId = "";
    /**
     * strInvoiceDate holds the date in yyyy-MM-dd form, strState the id of the chosen state, and
     * path the file of the attached invoice image; validation rejects the form while any of them
     * is empty.
     */
    String strInvoiceDate = "", strState = "", path = "";
    List<HashMap<String, String>> stateList = new ArrayList<>();
    ArrayList<String> listStateName = new ArrayList<>();
    String strProfile = "", strRimSize = "", strPattern = "";
    Context context;
    ImageView imgInvImage, imgInvBackImg, imgDelete;
    /**
     * Absolute path of the file the camera writes to, saved in onSaveInstanceState so a recreated
     * fragment can still find the captured photo.
     */
    String mCurrentPhotoPath = "";
    /**
     * Storage and camera permissions, requested together when the storage permission is missing at
     * the moment the invoice-image row is tapped.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    int PERMISSION_ALL = 1;
    AutoCompleteTextView autoCompleteTextView;
    /**
     * The file that currently holds the invoice image; onActivityResult takes path from it and
     * loads it into the preview.
     */
    private File mFileTemp;
    /**
     * Serial numbers of the chosen tyres joined with ", ", rebuilt each time getParams runs.
     */
    String tyre_serial;
    RelativeLayout rlTyreSerialNumber, rlTyreSerialNumber2, rlTyreSerialNumber3, rlTyreSerialNumber4, rlTyreSerialNumber5;
    EditText etTyreSerialNumber, etTyreSerialNumber2, etTyreSerialNumber3, etTyreSerialNumber4, etTyreSerialNumber5;
    /**
     * Number of visible serial-number fields, from 1 to 5; the quantity spinner sets it,
     * validation checks that many fields, and it is sent as tyre_quantity.
     */
    int tyreSerailNumberCount = 1;
    /**
     * listDealerNameData keeps the "dealers" entries, while listDealerName holds the
     * "claim_dealers" labels shown in the autocomplete.
     */
    ArrayList<HashMap<String, String>> listDealerNameData = new ArrayList<>();
    ArrayList<String> listDealerName = new ArrayList<>();


    /**
     * Returns false as soon as one permission is not granted. Below Android M, or when context or
     * permissions is null, it skips the check and returns true.
     */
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
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so closing
     * is left to the caller, which uses try-with-resources.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads, so a photo taken while the fragment
        // was destroyed can still be attached afterwards.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_new_customer,
                container, false);
        context = getActivity();
        // init runs first because the later calls use the bound views, and because it sets a
        // default mFileTemp that the restored camera file below must overwrite.
        init();
        // The camera may return to a recreated screen: its file comes back from the saved state.
        if (savedInstanceState != null && !savedInstanceState.getString("mCurrentPhotoPath", "").isEmpty()) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            mFileTemp = new File(mCurrentPhotoPath);
        }
        // The dealer, tyre-size and state lists are all parsed from the same master-data JSON; a
        // missing key or malformed entry is caught inside each loader and only leaves that one
        // widget without items.
        setDealerNameData();
        setListener();
        settyresizeSpinnerData();
        setStateSpinnerData();
        return view;
    }

    /**
     * Binds every view from the inflated layout and chooses the default location of mFileTemp; it
     * must run before any method that touches a view field.
     */
    private void init() {

        rlTyresize = view.findViewById(R.id.rlTyresize);
        rlProfile = view.findViewById(R.id.rlProfile);
        rlRimSize = view.findViewById(R.id.rlRimSize);
        rlState = view.findViewById(R.id.rlState);
        rlInvoiceDate = view.findViewById(R.id.rlInvoiceDate);
        rlInvoiceImage = view.findViewById(R.id.rlInvoiceImage);
        rlPattern = view.findViewById(R.id.rlPattern);
        rlTyreSerialNumber = view.findViewById(R.id.rlTyreSerialNumber);
        rlTyreSerialNumber2 = view.findViewById(R.id.rlTyreSerialNumber2);
        rlTyreSerialNumber3 = view.findViewById(R.id.rlTyreSerialNumber3);
        rlTyreSerialNumber4 = view.findViewById(R.id.rlTyreSerialNumber4);
        rlTyreSerialNumber5 = view.findViewById(R.id.rlTyreSerialNumber5);
        etTyreSerialNumber = view.findViewById(R.id.etTyreSerialNumber);
        etTyreSerialNumber2 = view.findViewById(R.id.etTyreSerialNumber2);
        etTyreSerialNumber3 = view.findViewById(R.id.etTyreSerialNumber3);
        etTyreSerialNumber4 = view.findViewById(R.id.etTyreSerialNumber4);
        etTyreSerialNumber5 = view.findViewById(R.id.etTyreSerialNumber5);

        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);
        tvtyreSize = view.findViewById(R.id.tvtyreSize);
        tvProfile = view.findViewById(R.id.tvProfile);
        tvRimSize = view.findViewById(R.id.tvRimSize);
        txtPattern = view.findViewById(R.id.txtPattern);
        txtInvoiceDate = view.findViewById(R.id.txtInvoiceDate);
        txtState = view.findViewById(R.id.txtState);
        etTyreSerialNumber = view.findViewById(R.id.etTyreSerialNumber);

        edtName = view.findViewById(R.id.edtName);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtMobile = view.findViewById(R.id.edtMobile);
        etPassword = view.findViewById(R.id.etPassword);
        etConfPassword = view.findViewById(R.id.etConfPassword);
        edtCarManufacturer = view.findViewById(R.id.edtCarManufacturer);
        edtCustOrDealer = view.findViewById(R.id.edtCustOrDealer);
        edtRegNo = view.findViewById(R.id.edtRegNo);
        autoCompleteTextView = view.findViewById(R.id.autoCompleteTextView);
        edtDealerLoc = view.findViewById(R.id.edtDealerLoc);
        edtInvoiceNo = view.findViewById(R.id.edtInvoiceNo);
        edtRemarks = view.findViewById(R.id.edtRemarks);

        spinner_tyresize = view.findViewById(R.id.spinner_tyresize);
        spinnerProfile = view.findViewById(R.id.spinnerProfile);
        spinnerRimSize = view.findViewById(R.id.spinnerRimSize);
        spinnerPattern = view.findViewById(R.id.spinnerPattern);
        spinerState = view.findViewById(R.id.spinerState);
        spnTyreQty = view.findViewById(R.id.spnTyreQty);
        imgDelete = view.findViewById(R.id.imgDelete);
        imgInvImage = view.findViewById(R.id.imgInvImage);
        imgInvBackImg = view.findViewById(R.id.imgInvBackImg);

        // tvPrev is kept invisible, so tvNext is the only navigation control this fragment uses.
        tvPrev.setVisibility(View.INVISIBLE);

        // External storage is used only while it is mounted; otherwise the default file goes in
        // the app's internal files directory.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(context.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    /**
     * Parses every tyre-size entry into listTyreSizeData and collects its ts_size_id for the first
     * spinner. getString throws for a missing key, so one incomplete entry aborts the loop and the
     * catch leaves the spinner without an adapter.
     */
    private void settyresizeSpinnerData() {
        try {
            listTyreSizeData.clear();
            JSONObject obj = new JSONObject(AppUtils.getMasterData(context));
            JSONArray tyreSizeArray = obj.getJSONArray("tyre_sizes");
            for (int i = 0; i < tyreSizeArray.length(); i++) {
                JSONObject dataobj = tyreSizeArray.getJSONObject(i);
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("id", dataobj.getString("id"));
                hmap.put("price_id", dataobj.getString("price_id"));
                hmap.put("ts_size", dataobj.getString("ts_size"));
                hmap.put("ts_size_id", dataobj.getString("ts_size_id"));
                hmap.put("ts_profile", dataobj.getString("ts_profile"));
                hmap.put("ts_rim", dataobj.getString("ts_rim"));
                hmap.put("ts_liss", dataobj.getString("ts_liss"));
                hmap.put("ts_pattern", dataobj.getString("ts_pattern"));
                hmap.put("ogd", dataobj.getString("ogd"));
                hmap.put("p_mrp", dataobj.getString("p_mrp"));
                hmap.put("p_yrp", dataobj.getString("p_yrp"));
                hmap.put("billing_price", dataobj.getString("billing_price"));
                listTyreSizeData.add(hmap);
                Log.e("tyre size ,", "****" + dataobj.getString("ts_size") + "****" + (i + 1));
                listTyreSizeName.add(dataobj.getString("ts_size_id"));
            }

            //select only values without duplicate values
            Object[] st = listTyreSizeName.toArray();
            // Walks a snapshot of the list and, for each value still present more than once,
            // removes its last copy, so only the first occurrence survives and the first-seen
            // order is kept. For [A, B, A, A], the first A removes index 3, giving [A, B, A]; B
            // changes nothing; the next A removes index 2, giving [A, B]; the last A finds no
            // duplicate.
            for (Object get_size : st) {
                if (listTyreSizeName.indexOf(get_size) != listTyreSizeName.lastIndexOf(get_size)) {
                    listTyreSizeName.remove(listTyreSizeName.lastIndexOf(get_size));
                }
            }

            Log.e("width", "****" + listTyreSizeName);
            // The adapter wraps listTyreSizeName directly, so that list backs the spinner from
            // here on.
            tyreSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSizeName);
            tyreSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_tyresize.setAdapter(tyreSizeAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts "Select State" at position 0 ahead of the states, so spinner position p corresponds to
     * stateList entry p − 1; the selection listener relies on this offset.
     */
    private void setStateSpinnerData() {
        listStateName.add("Select State");
        try {
            JSONObject obj = new JSONObject(AppUtils.getMasterData(context));
            JSONArray stateArray = obj.getJSONArray("states");
            for (int i = 0; i < stateArray.length(); i++) {
                JSONObject stateObj = stateArray.getJSONObject(i);
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("state_name", stateObj.getString("state_name"));
                hmap.put("id", stateObj.getString("id"));
                hmap.put("state_code", stateObj.getString("state_code"));
                stateList.add(hmap);
                listStateName.add(stateObj.getString("state_name"));
            }
            // Built only after every state parsed; a failure inside the loop leaves the spinner
            // with no adapter, even though the placeholder is already in the list.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listStateName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinerState.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {

        // Opens a date picker set to today. The chosen date is kept twice: in server form
        // (yyyy-MM-dd) in strInvoiceDate for the upload, and in display form ("yyyy, d MMM") in
        // txtInvoiceDate. AppUtils stores both forms as the purchase date.
        rlInvoiceDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        mcurrentDate.set(Calendar.YEAR, selectedyear);
                        mcurrentDate.set(Calendar.MONTH, selectedmonth);
                        mcurrentDate.set(Calendar.DAY_OF_MONTH, selectedday);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy, d MMM");
                        SimpleDateFormat serverSdf = new SimpleDateFormat("yyyy-MM-dd");
                        strInvoiceDate = serverSdf.format(mcurrentDate.getTime());
                        txtInvoiceDate.setText(sdf.format(mcurrentDate.getTime()));
                        AppUtils.setPurchaseDate(context, sdf.format(mcurrentDate.getTime()));
                        AppUtils.setPurchaseDateServerFormat(context, serverSdf.format(mcurrentDate.getTime()));
                    }
                }, mYear, mMonth, mDay);
                // Limits the picker to the current moment, so a future invoice date cannot be
                // chosen.
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });

        // Each row layout forwards its tap to the spinner it wraps, and the spinner's selection
        // listener copies the chosen value into the row's TextView.
        rlTyresize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_tyresize.performClick();
            }
        });
        rlProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerProfile.performClick();
            }
        });
        rlRimSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerRimSize.performClick();
            }
        });
        rlPattern.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerPattern.performClick();
            }
        });


        // Rebuilds the profile list from every entry whose ts_size_id matches the chosen size,
        // ignoring case. Giving spinnerProfile a new adapter changes its selection, and its own
        // listener then carries the cascade on to rim sizes and patterns.
        spinner_tyresize.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                selected_tyresize = spinner_tyresize.getSelectedItem()
                        .toString();
                tvtyreSize.setText(selected_tyresize);
                listProfile.clear();
                Log.e("listProfile", "****" + listProfile);
                for (int i = 0; i < listTyreSizeData.size(); i++) {

                    if (listTyreSizeData.get(i).get("ts_size_id")
                            .equalsIgnoreCase(selected_tyresize)) {
                        listProfile.add(listTyreSizeData.get(i).get(
                                "ts_profile"));

                    }

                }

                // Same first-occurrence deduplication as for the sizes: a profile shared by
                // several entries appears once.
                Object[] sta = listProfile.toArray();
                for (Object get_size : sta) {
                    if (listProfile.indexOf(get_size) != listProfile.lastIndexOf(get_size)) {
                        listProfile.remove(listProfile.lastIndexOf(get_size));
                    }
                }
                profileAdapter = new ArrayAdapter<String>(
                        context, android.R.layout.simple_spinner_item,
                        listProfile);
                profileAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerProfile.setAdapter(profileAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Rebuilds the rim sizes from entries matching both the chosen size and the chosen
        // profile; the rim spinner's listener then rebuilds the patterns.
        spinnerProfile.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                selected_profile = spinnerProfile.getSelectedItem()
                        .toString();
                tvProfile.setText(selected_profile);
                listRimSize.clear();
                Log.e("listRimSize", "****" + listRimSize);
                for (int i = 0; i < listTyreSizeData.size(); i++) {

                    // Both conditions are needed: the same profile value can occur under several
                    // sizes, and only rims of the current size and profile pair belong in the
                    // list.
                    if (listTyreSizeData.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize) && listTyreSizeData.get(i).get("ts_profile").equalsIgnoreCase(selected_profile)) {
                        listRimSize.add(listTyreSizeData.get(i).get("ts_rim"));
                    }
                }
                Object[] sta = listRimSize.toArray();
                for (Object get_size : sta) {
                    if (listRimSize.indexOf(get_size) != listRimSize.lastIndexOf(get_size)) {
                        listRimSize.remove(listRimSize.lastIndexOf(get_size));
                    }
                }
                rimSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listRimSize);
                rimSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerRimSize.setAdapter(rimSizeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Combines the three choices into integratedValue and lists the ts_pattern of every entry
        // whose ts_size equals it.
        spinnerRimSize.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                selected_rimsize = spinnerRimSize.getSelectedItem()
                        .toString();
                tvRimSize.setText(selected_rimsize);
                integratedValue = selected_tyresize + "/" + selected_profile + " R" + selected_rimsize;
                Log.e("integratedValue ", "****" + integratedValue);
                listPattern.clear();
                for (int i = 0; i < listTyreSizeData.size(); i++) {

                    if (listTyreSizeData.get(i).get("ts_size")
                            .equalsIgnoreCase(integratedValue)) {
                        Log.e("pattern match ", "****" + listTyreSizeData.get(i).get("ts_size"));
                        // Unlike profiles and rims, patterns are not deduplicated, so each
                        // matching entry adds its own item.
                        listPattern.add(listTyreSizeData.get(i).get("ts_pattern"));
                    }
                }

                patternAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listPattern);
                patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPattern.setAdapter(patternAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Looks up the tyre id for the chosen size string and pattern. Every matching entry
        // overwrites strTyreId, so when several entries match, the id of the last one is kept.
        spinnerPattern.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                String selected_pattern = spinnerPattern.getSelectedItem()
                        .toString();
                txtPattern.setText(selected_pattern);
                // Recomputed here as well, so the lookup uses the current size, profile and rim
                // choices.
                integratedValue = selected_tyresize + "/" + selected_profile + " R" + selected_rimsize;
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size").equalsIgnoreCase(integratedValue)
                            && listTyreSizeData.get(i).get("ts_pattern").equalsIgnoreCase(selected_pattern)) {
                        strTyreId = listTyreSizeData.get(i).get("id");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        rlInvoiceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // When storage permission is granted, the photo-source dialog opens. Otherwise
                    // this tap only asks for the missing permissions, and the dialog opens on a
                    // later tap once permission is held.
                    if (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.welsara") == PackageManager.PERMISSION_GRANTED) {

                        selectImage1();

                    } else {
                        if (!hasPermissions(context, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
                        }
                    }
                }
            }
        });

        rlState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spinerState.performClick();
            }
        });
        // Position 0 is the placeholder, so it clears strState; any other position p takes the id
        // of stateList entry p − 1, which isValidDetails then requires to be non-empty.
        spinerState.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                String selected_state = spinerState.getSelectedItem()
                        .toString();
                txtState.setText(selected_state);
                if (arg2 == 0) {
                    strState = "";
                } else {
                    strState = stateList.get(arg2 - 1).get("id");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Asks for confirmation before removing the attached invoice image.
        imgDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAlert();

            }
        });
        // Quantity position p shows p + 1 serial fields for p from 1 to 4; position 0 and any
        // other position show only the first. Hidden fields keep their text, but validation and
        // getParams read only the visible ones.
        spnTyreQty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 1) {
                    tyreSerailNumberCount = 2;
                    rlTyreSerialNumber2.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber3.setVisibility(View.GONE);
                    rlTyreSerialNumber4.setVisibility(View.GONE);
                    rlTyreSerialNumber5.setVisibility(View.GONE);
                } else if (position == 2) {
                    tyreSerailNumberCount = 3;
                    rlTyreSerialNumber2.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber3.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber4.setVisibility(View.GONE);
                    rlTyreSerialNumber5.setVisibility(View.GONE);
                } else if (position == 3) {
                    tyreSerailNumberCount = 4;
                    rlTyreSerialNumber2.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber3.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber4.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber5.setVisibility(View.GONE);
                } else if (position == 4) {
                    tyreSerailNumberCount = 5;
                    rlTyreSerialNumber2.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber3.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber4.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber5.setVisibility(View.VISIBLE);
                } else {
                    tyreSerailNumberCount = 1;
                    rlTyreSerialNumber2.setVisibility(View.GONE);
                    rlTyreSerialNumber3.setVisibility(View.GONE);
                    rlTyreSerialNumber4.setVisibility(View.GONE);
                    rlTyreSerialNumber5.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Submits only when isValidDetails returns true; that method has already shown a toast for
        // the first problem when it returns false.
        tvNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidDetails()) {
                    sendNewCustomerData();
                }
            }
        });


    }

    /**
     * Checks in two phases. If any required value is empty, a toast names the first missing one in
     * a fixed order and the result is false. If all are present, format checks follow: email,
     * mobile length, password match, then serial length. The result is true only when none of them
     * fails, and each call shows at most one toast.
     */
    private boolean isValidDetails() {
        String name = edtName.getText().toString().trim();
        Log.e("isValidDetails: ", name + "");
        String email = edtEmail.getText().toString().trim();
        String mobile = edtMobile.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String confirmPassword = etConfPassword.getText().toString().trim();
        String carManufacturer = edtCarManufacturer.getText().toString().trim();
        String regNo = edtRegNo.getText().toString().trim();
        String dealerName = autoCompleteTextView.getText().toString().trim();
        String location = edtDealerLoc.getText().toString().trim();
        String invoiceNo = edtInvoiceNo.getText().toString().trim();
        String remark = edtRemarks.getText().toString().trim();

        String serial_no1 = etTyreSerialNumber.getText().toString().trim();
        String serial_no2 = etTyreSerialNumber2.getText().toString().trim();
        String serial_no3 = etTyreSerialNumber3.getText().toString().trim();
        String serial_no4 = etTyreSerialNumber4.getText().toString().trim();
        String serial_no5 = etTyreSerialNumber5.getText().toString().trim();

        // true when one of the visible tyre serial fields is empty
        boolean isRequiredSerialNumberEmpty = false;
        // For a count n, the first n serial fields must be non-empty; for example, a count of 3
        // checks serial_no1 to serial_no3, and fields 4 and 5 are ignored.
        if (tyreSerailNumberCount > 0) {
            switch (tyreSerailNumberCount) {
                case 1:
                    isRequiredSerialNumberEmpty = serial_no1.length() == 0;
                    break;

                case 2:
                    isRequiredSerialNumberEmpty = serial_no1.length() == 0 || serial_no2.length() == 0;
                    break;

                case 3:
                    isRequiredSerialNumberEmpty = serial_no1.length() == 0 || serial_no2.length() == 0 || serial_no3.length() == 0;
                    break;

                case 4:
                    isRequiredSerialNumberEmpty = serial_no1.length() == 0 || serial_no2.length() == 0 || serial_no3.length() == 0 || serial_no4.length() == 0;
                    break;

                case 5:
                    isRequiredSerialNumberEmpty = serial_no1.length() == 0 || serial_no2.length() == 0 || serial_no3.length() == 0 || serial_no4.length() == 0 || serial_no5.length() == 0;
                    break;

                default:
                    break;
            }
        }

        // All fields in the order of the user's checks, plus the state id, invoice date, visible
        // serials, remark and image path, must be non-empty before any format rule is applied.
        if (
                (!name.equalsIgnoreCase("")) &&
                        (!email.equalsIgnoreCase("")) &&
                        (!mobile.equalsIgnoreCase("")) &&
                        (!password.equalsIgnoreCase("")) &&
                        (!confirmPassword.equalsIgnoreCase("")) &&
                        (!carManufacturer.equalsIgnoreCase("")) &&
                        (!regNo.equalsIgnoreCase("")) &&
                        !strState.equalsIgnoreCase("") &&
                        (!dealerName.equalsIgnoreCase("")) &&
                        (!location.equalsIgnoreCase("")) &&
                        (!strInvoiceDate.equalsIgnoreCase("")) &&
                        (!invoiceNo.equalsIgnoreCase("")) &&
                        (!isRequiredSerialNumberEmpty) &&
                        (!remark.equalsIgnoreCase("")) &&
                        (!path.equalsIgnoreCase(""))) {
            // Format rules run in this order and stop at the first failure, so a bad email hides a
            // short mobile number until it is corrected.
            if (!AppUtils.isEmailValid(email)) {
                Toast.makeText(context, R.string.validEmail, Toast.LENGTH_SHORT).show();
            } else if (mobile.length() < 10) {
                Toast.makeText(context, "Mobile number should be 10 digit long", Toast.LENGTH_SHORT).show();
            } else if (!password.equals(confirmPassword)) {
                Toast.makeText(context, "Password and Confrim password does not match", Toast.LENGTH_SHORT).show();
            } else {

                // Each visible serial must have at least 11 characters; a 10-character serial 2
                // fails with the serial-2 toast, provided serial 1 already passed.
                boolean isSerialNumberTooShort = false;
                if (tyreSerailNumberCount > 0) {
                    switch (tyreSerailNumberCount) {
                        case 1:
                            if (serial_no1.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 2:
                            if (serial_no1.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no2.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 2 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 3:
                            if (serial_no1.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no2.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 2 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no3.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 3 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 4:
                            if (serial_no1.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no2.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 2 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no3.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 3 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no4.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 4 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 5:
                            if (serial_no1.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no2.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 2 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no3.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 3 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no4.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 4 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            } else if (serial_no5.length() < 11) {
                                isSerialNumberTooShort = true;
                                Toast.makeText(context, "Tyre Serial 5 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }

                // Reached only when email, mobile and passwords passed, so the result depends only
                // on the serial-length check.
                return !isSerialNumberTooShort;
            }
        } else {
            if (name.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter name", Toast.LENGTH_SHORT).show();
            } else if (email.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter email", Toast.LENGTH_SHORT).show();
            } else if (mobile.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter mobile number", Toast.LENGTH_SHORT).show();
            } else if (password.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter password", Toast.LENGTH_SHORT).show();
            } else if (confirmPassword.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter confirm password", Toast.LENGTH_SHORT).show();
            } else if (carManufacturer.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter car manufacturer", Toast.LENGTH_SHORT).show();
            } else if (regNo.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter registration number", Toast.LENGTH_SHORT).show();
            } else if (strState.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please select state name", Toast.LENGTH_SHORT).show();
            } else if (dealerName.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter dealer name", Toast.LENGTH_SHORT).show();
            } else if (location.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter dealer location", Toast.LENGTH_SHORT).show();
            } else if (strInvoiceDate.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please select invoice date", Toast.LENGTH_SHORT).show();
            } else if (invoiceNo.equalsIgnoreCase("")) {
                Toast.makeText(context, "Please enter invoice number", Toast.LENGTH_SHORT).show();
            } else {

                // The serial fields are checked after the invoice number and before the remark and
                // image, and the toast names the first empty visible serial.
                if (tyreSerailNumberCount > 0 && isRequiredSerialNumberEmpty) {
                    switch (tyreSerailNumberCount) {
                        case 1:
                            if (serial_no1.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 2:
                            if (serial_no1.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no2.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 3:
                            if (serial_no1.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no2.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no3.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 4:
                            if (serial_no1.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no2.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no3.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no4.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 4 number", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 5:
                            if (serial_no1.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no2.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no3.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no4.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 4 number", Toast.LENGTH_SHORT).show();
                            } else if (serial_no5.length() == 0) {
                                Toast.makeText(context, "Please enter tyre serial 5 number", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } else if (remark.equalsIgnoreCase("")) {
                    Toast.makeText(context, "Please enter remark", Toast.LENGTH_SHORT).show();
                } else if (path.equalsIgnoreCase("")) {
                    Toast.makeText(context, "Please upload invoice image", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Every branch that shows an error toast falls through to here.
        return false;
    }

    /**
     * Sends the registration when a network is available and shows a progress dialog that cannot
     * be cancelled; both the success and error listeners dismiss it. Volley calls getParams and
     * getByteData when it builds the body, so they read the form as it stands at that moment.
     */
    private void sendNewCustomerData() {
        if (AppUtils.isNetworkAvailable(context)) {
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            // A new request queue is created on each submission and stopped once its request is done.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
            // The endpoint is the base URL resource followed by the registration path resource.
            String url = getString(R.string.url_base) + getString(R.string.url_customer_registration);
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            pDialog.dismiss();
                            // Expects a JSON body with a "CommandResult" object. "success" equal
                            // to "1" opens the thank-you screen with from = "1" and finishes the
                            // host activity; any other value shows the server's "message". A body
                            // that cannot be parsed is only logged.
                            String resultResponse = new String(response.data);
                            try {
                                JSONObject response1 = new JSONObject(resultResponse);
                                Log.e("data", "****" + response1);
                                JSONObject CommandResult = response1.getJSONObject("CommandResult");
                                if (CommandResult.getString("success").equalsIgnoreCase("1")) {
                                    Intent thankYou = new Intent(context, ThankYouRegActivity.class);
                                    thankYou.putExtra("from", "1");
                                    startActivity(thankYou);
                                    getActivity().finish();
                                } else {
                                    Toast.makeText(context, CommandResult.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Without a network response, the message depends on the error class:
                            // timeout, no connection, or "Unknown error". With a response, its
                            // JSON "status" and "message" are read, and the message gets a suffix
                            // chosen by status code 404, 401, 400 or 500. Other codes, or a body
                            // lacking either key, keep "Unknown error".
                            pDialog.dismiss();
                            String errorMessage = "Unknown error";
                            NetworkResponse networkResponse = error.networkResponse;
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
                            // errorMessage is logged and shown to the user.
                            Log.i("Error", errorMessage);
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                            error.printStackTrace();

                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Every submission carries the authorization value held by AppUtils.
                    headers.put("Authorization", AppUtils.getAuthorizationToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> input = new HashMap<String, String>();
                    try {
                        // Joins the visible serials with ", " according to the quantity position;
                        // for position 1, "S1" and "S2" become "S1, S2". The positions match those
                        // that set tyreSerailNumberCount, so the joined count equals
                        // tyre_quantity.
                        if (spnTyreQty.getSelectedItemPosition() == 0) {
                            tyre_serial = etTyreSerialNumber.getText().toString().trim();
                        } else if (spnTyreQty.getSelectedItemPosition() == 1) {
                            tyre_serial = etTyreSerialNumber.getText().toString().trim() + ", " + etTyreSerialNumber2.getText().toString().trim();
                        } else if (spnTyreQty.getSelectedItemPosition() == 2) {
                            tyre_serial = etTyreSerialNumber.getText().toString().trim() + ", " + etTyreSerialNumber2.getText().toString().trim() + ", " + etTyreSerialNumber3.getText().toString().trim();
                        } else if (spnTyreQty.getSelectedItemPosition() == 3) {
                            tyre_serial = etTyreSerialNumber.getText().toString().trim() + ", " + etTyreSerialNumber2.getText().toString().trim() + ", " + etTyreSerialNumber3.getText().toString().trim() + ", " + etTyreSerialNumber4.getText().toString().trim();
                        } else if (spnTyreQty.getSelectedItemPosition() == 4) {
                            tyre_serial = etTyreSerialNumber.getText().toString().trim() + ", " + etTyreSerialNumber2.getText().toString().trim() + ", " + etTyreSerialNumber3.getText().toString().trim() + ", " + etTyreSerialNumber4.getText().toString().trim() + ", " + etTyreSerialNumber5.getText().toString().trim();
                        }

                        input.put("customer_name", edtName.getText().toString().trim());
                        input.put("customer_email", edtEmail.getText().toString().trim());
                        input.put("customer_mobile", edtMobile.getText().toString().trim());
                        input.put("customer_password", etPassword.getText().toString().trim());
                        input.put("customer_cpassword", etConfPassword.getText().toString().trim());
                        input.put("car_manufactrer_name", edtCarManufacturer.getText().toString().trim());
                        // The city field and, further down, the warranty field are always sent as
                        // empty strings.
                        input.put("car_owner_city_name", "");
                        input.put("car_registration_number", edtRegNo.getText().toString().trim());
                        input.put("car_owner_state_id", strState);
                        input.put("purchase_dealer_name", autoCompleteTextView.getText().toString().trim());
                        input.put("dealer_location", edtDealerLoc.getText().toString().trim());
                        // The count is sent as text, for example "3" when three serial fields are
                        // visible.
                        input.put("tyre_quantity", tyreSerailNumberCount + "");
                        input.put("invoice_date", strInvoiceDate);
                        input.put("invoice_number", edtInvoiceNo.getText().toString().trim());
                        // Holds the id chosen by the pattern listener, or "" if no entry matched
                        // the chosen size and pattern.
                        input.put("tyre_size_id", strTyreId);
                        input.put("tyre_model_pattern", txtPattern.getText().toString().trim());
                        input.put("tyre_serial_number", tyre_serial);
                        input.put("warranty", "");
                        input.put("remark", edtRemarks.getText().toString().trim());
                        // passwords are kept out of the log
                        Map<String, String> loggedInput = new HashMap<String, String>(input);
                        loggedInput.remove("customer_password");
                        loggedInput.remove("customer_cpassword");
                        Log.e("new cons_input", "****" + loggedInput.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return input;
                }

                @Override
                protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                    Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                    try {

                        // The image part is encoded from the drawable currently shown in
                        // imgInvBackImg, not read from path, and is named file_invoice.jpg with an
                        // image/jpeg type. If encoding throws, the exception is logged and the
                        // request goes out without this part.
                        params.put("invoice_image", new VolleyMultipartRequest.DataPart("file_invoice.jpg", AppHelper.getFileDataFromDrawable(context, imgInvBackImg.getDrawable()), "image/jpeg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };


            // The timeout is 60 seconds (60,000 ms) with 0 retries, so each submission is sent
            // once and a slow server produces a timeout error instead of a duplicate registration.
            multipartRequest.setRetryPolicy(
                    new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );
            // Responses are not cached, so each submission is sent to the server.
            multipartRequest.setShouldCache(false);
            requestQueue.add(multipartRequest);
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * YES clears path, so validation asks for an image again. It blanks the preview that supplies
     * the upload bytes, restores the placeholder icon and hides the delete button; mFileTemp is
     * left as it is.
     */
    private void showDeleteAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("DELETE !");
        builder.setMessage("Are you sure you want to delete this image?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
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
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Choices are matched by their label text, so renaming an entry in items also requires the
     * matching equals check below to change.
     */
    private void selectImage1() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    dispatchTakePictureIntent();
                } else if (items[item].equals("Choose from Library")) {
                    openGallery();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Starts the camera only when an app can handle the capture intent and a target file exists.
     * The photo is written to that file through a FileProvider content URI, whose authority must
     * match a provider declared in the manifest, or getUriForFile throws.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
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

    /**
     * Creates a uniquely named .jpg in the app's external pictures directory; createTempFile adds
     * its own characters after the timestamped prefix. On success, mCurrentPhotoPath and mFileTemp
     * both point to it for onActivityResult; on any failure it returns null and the camera is not
     * started.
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
     * Lets the user pick any image; the selected content URI comes back in onActivityResult under
     * REQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Asks the media scanner to index the photo at mCurrentPhotoPath through a file URI; any
     * exception is only logged.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The copy does not check resultCode. A cancelled gallery pick delivers null data, and the
        // resulting exception is logged by the catch.
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {
                    // Each pick is copied into a new timestamped file whose name ends in .png,
                    // while the bytes are copied unchanged whatever the source format is.
                    SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String imageName = "QR_" + dtf.format(new Date()) + ".png";
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // Creates the app folder on mounted external storage if needed; otherwise
                        // the copy goes to the internal files directory.
                        File Appfile = new File(Environment.getExternalStorageDirectory(), "Yokohama");
                        Appfile.mkdirs();
                        mFileTemp = new File(Appfile, imageName);
                    } else {
                        mFileTemp = new File(context.getFilesDir(), imageName);
                    }
                    // Both streams are closed by try-with-resources, even when copyStream throws.
                    try (InputStream inputStream = context.getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                    }
                } catch (Exception e) {
                    Log.e("ContentValues", "Error while creating temp file", e);
                    // nothing was copied, so nothing is attached
                    return;
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // After a capture the media scanner is notified. The photo is at mCurrentPhotoPath,
                // which mFileTemp also points to.
                galleryAddPic();
                break;
        }
        // A picked or taken photo becomes the invoice image: path for validation, imgInvBackImg
        // for the upload, and the delete button (showDeleteAlert undoes all three).
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_GALLERY || requestCode == REQUEST_CODE_TAKE_PICTURE)) {
            path = mFileTemp.getPath();
            // Picasso decodes the file and sets it into imgInvBackImg when done, and getByteData
            // later encodes that drawable for the upload.
            Picasso.with(context).load(mFileTemp).into(imgInvBackImg);
            imgInvImage.setImageResource(android.R.color.transparent);
            imgDelete.setVisibility(View.VISIBLE);
        }
        if (requestCode == 100 && resultCode == 200) {
            getActivity().finish();
        }
    }

    /**
     * Reads two master-data arrays. The "dealers" entries go into listDealerNameData, while the
     * "claim_dealers" entries become the labels offered by the dealer autocomplete. A missing
     * "dealers" key stops the method before any label is built.
     */
    private void setDealerNameData() {

        try {
            listDealerName.clear();
            listDealerNameData.clear();
            JSONObject obj = new JSONObject(AppUtils.getMasterData(context));
            JSONArray dealersArray = obj.getJSONArray("dealers");
            for (int i = 0; i < dealersArray.length(); i++) {
                JSONObject dealerObj = dealersArray.getJSONObject(i);
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("ycn_id", dealerObj.getString("ycn_id"));
                hmap.put("ycn_name", dealerObj.getString("ycn_name"));
                hmap.put("ycn_state_id", dealerObj.getString("ycn_state_id"));
                hmap.put("state_name", dealerObj.getString("state_name"));
                hmap.put("ycn_city", dealerObj.getString("ycn_city"));
                listDealerNameData.add(hmap);
            }

            JSONArray claimDealersArray = obj.getJSONArray("claim_dealers");
            for (int i = 0; i < claimDealersArray.length(); i++) {
                JSONObject dealerObj = claimDealersArray.getJSONObject(i);
                // A gc_code that is absent or not a number leaves 0 after the logged exception;
                // for example, "12A" throws NumberFormatException.
                int gc_code = 0;
                try {
                    gc_code = Integer.parseInt(dealerObj.getString("gc_code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A code of 0 shows the dealer name alone; any other code is prefixed, so code 42
                // and name "X" give "42 - X".
                if (gc_code == 0) {
                    listDealerName.add(dealerObj.getString("dealer_name"));
                } else {
                    listDealerName.add(gc_code + " - " + dealerObj.getString("dealer_name"));
                }
            }

            // The autocomplete is given the labels in the order of the claim_dealers array.
            FilterWithSpaceAdapter<String> dealerNameAdapter = new FilterWithSpaceAdapter<>(context, android.R.layout.simple_dropdown_item_1line, listDealerName);
            dealerNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            autoCompleteTextView.setAdapter(dealerNameAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
