/*
 * Collects a tyre warranty registration on one form and hands it to WarrantyReviewActivity as a
 * JSON string. onCreateView binds the views and restores a pending camera file. It then fills the
 * dealer suggestions, tyre-size list and state list from the master data that AppUtils returns,
 * and two seconds later prefills dealer and state for user types "2" and "3". The tyre choice
 * narrows step by step: size, then profile, then rim, then pattern. Each spinner's listener
 * rebuilds the next list from the shared listTyreSizeData, until a matching record's id lands in
 * strTyreId. The invoice photo comes from the camera or the gallery through onActivityResult,
 * which stores its file path in path, and Next checks every field with isValidDetails before
 * building the JSON.
 */
package com.welsara.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.welsara.R;
import com.welsara.activity.WarrantyReviewActivity;
import com.welsara.adapter.FilterWithSpaceAdapter;
import com.welsara.utils.AppUtils;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAddWarranty extends Fragment {
    /**
     * Request codes that onActivityResult tells apart: a gallery result is copied into a new file,
     * while a camera result is already written into mFileTemp. The review screen is started with
     * its own code, 100.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

    /**
     * Name of the default invoice file that init points mFileTemp at, on external storage when it
     * is mounted and in the app's files directory otherwise; a camera capture or gallery pick
     * replaces it with a timestamped file.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "yokohama.jpg";
    View view;
    Context context;
    // View
    RelativeLayout rlTyresize, rlProfile, rlRimSize, rlState, rlInvoiceDate, rlInvoiceImage,
            rlPattern, rlTyreSerialNumber, rlTyreSerialNumber2, rlTyreSerialNumber3, rlTyreSerialNumber4, rlTyreSerialNumber5;
    TextView tvPrev, tvNext, tvtyreSize, tvProfile, tvRimSize;
    EditText etTyreSerialNumber, etTyreSerialNumber2, etTyreSerialNumber3, etTyreSerialNumber4, etTyreSerialNumber5, edtName, edtEmail, edtMobile, edtCarManufacturer, edtCity, edtRegNo, edtDealerName, edtDealerLoc, edtInvoiceNo, edtRemarks;
    EditText edtWarrentyCardNumber, edtTyreQty;
    Spinner spinner_tyresize, spinnerProfile, spinnerRimSize, spinnerPattern, spinerState , spnTyreQty;
    TextView txtPattern, txtInvoiceDate, txtState;
    ImageView imgDelete, imgInvImage , imgInvBackImg;
    /**
     * One map per tyre record from the master data, with every field of the record held as a
     * string; all four tyre spinners filter this list, and the pattern step reads the chosen
     * record's id from it.
     */
    ArrayList<HashMap<String, String>> listTyreSizeData = new ArrayList<>();
    /**
     * Distinct ts_size_id values in first-seen order, shown in the tyre size spinner.
     */
    ArrayList<String> listTyreSizeName = new ArrayList<String>();
    ArrayList<String> listProfile = new ArrayList<String>();
    ArrayList<String> listRimSize = new ArrayList<String>();
    ArrayList<String> listPattern = new ArrayList<String>();
    ArrayAdapter<String> tyreSizeAdapter;
    ArrayAdapter<String> profileAdapter;
    ArrayAdapter<String> rimSizeAdapter;
    ArrayAdapter<String> patternAdapter;
    /**
     * Current texts of the size, profile and rim spinners; the rim and pattern listeners join them
     * into integratedValue to match a record's ts_size.
     */
    String selected_tyresize = "", selected_profile = "", selected_rimsize = "";
    /**
     * path holds the invoice image's absolute file path and stays empty until onActivityResult
     * attaches a photo; isValidDetails refuses the form while it is empty, and the delete dialog
     * empties it again. strState holds a state id, or is empty while the placeholder is chosen.
     */
    String integratedValue = "", strTyreId = "", strInvoiceDate = "", strState = "", path = "";
    /**
     * stateList holds the states in master-data order, while listStateName holds the same names
     * behind a placeholder at position 0, so spinner position n maps to stateList index n - 1.
     */
    List<HashMap<String, String>> stateList = new ArrayList<>();
    ArrayList<String> listStateName = new ArrayList<>();
    String strProfile = "", strRimSize = "",strPattern = "";
    /**
     * The file that becomes the invoice image on a successful result: init gives it a default,
     * createImageFile replaces it with the camera's target, the gallery branch with the copy, and
     * onCreateView with the saved camera path after recreation.
     */
    private File mFileTemp;
    /**
     * Absolute path of the last camera target file; it is saved in the instance state and used by
     * galleryAddPic for the media scan.
     */
    String mCurrentPhotoPath = "";
    /**
     * Storage and camera permissions, in the varargs shape that hasPermissions takes.
     */
    String PERMISSIONS[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    int PERMISSION_ALL = 1;
    /**
     * How many serial-number rows are shown and checked, from 1 to 5; the quantity spinner sets it
     * to position + 1 for positions 1 to 4 and to 1 otherwise.
     */
    int tyreSerailNumberCount = 1;

    /**
     * Returns false as soon as one listed permission is not granted. Below Android M, or with a
     * null context or permission array, no check runs and the result is true; an empty array also
     * yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context != null && permissions != null) {

            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the input to the output in 1024-byte chunks until read returns -1. Neither stream is
     * closed here, so the caller owns both; the gallery branch of onActivityResult closes them
     * with try-with-resources.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * listDealerNameData keeps one map per entry of the dealers array; listDealerName holds the
     * labels from claim_dealers that the dealer autocomplete field suggests.
     */
    ArrayList<HashMap<String, String>> listDealerNameData = new ArrayList<>();
    ArrayList<String> listDealerName = new ArrayList<String>();
    AutoCompleteTextView autoCompleteTextView;

    public FragmentAddWarranty() {

    }

    /**
     * Keeps the camera target path across recreation, since the camera app runs while this screen
     * is in the background and the result is read back through mFileTemp; onCreateView restores
     * it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_warranty, container, false);
        context = getActivity();
        // init must come first: it binds every view the later calls touch and sets the default
        // mFileTemp, which the restore below may then replace with the saved camera file.
        init();
        // The camera may return to a recreated screen: its file comes back from the saved state.
        if (savedInstanceState != null && !savedInstanceState.getString("mCurrentPhotoPath", "").isEmpty()) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            mFileTemp = new File(mCurrentPhotoPath);
        }
        // setListener runs before the tyre and state adapters are set, so the selection listeners
        // are already in place when the spinners report their first selection.
        setDealerNameData();
        setListener();
        settyresizeSpinnerData();
        setStateSpinnerData();
        // setDealerData runs two seconds later on the main thread. The state spinner's listener
        // sets strState to empty for position 0 and the prefill does not move the spinner, so a
        // position-0 callback arriving after the prefill would clear the prefilled id.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setDealerData();
            }
        }, 2000);
        return view;
    }

    /**
     * Prefills the dealer field, dealer city and state for logged-in dealer users. Type "3" reads
     * the dealer JSON and type "2" the normal login JSON; both take gc_code from it, so the dealer
     * text has the same "code - name" shape as the dealer suggestions. Any other type leaves the
     * fields as they are, and a parse error or missing gc_code is logged with the fields not yet
     * set left unchanged.
     */
    private void setDealerData() {
        if (AppUtils.getUserType(context).equalsIgnoreCase("3")) {
            try {
                JSONObject jsonObject = new JSONObject(AppUtils.getDealerData(context));
                autoCompleteTextView.setText(jsonObject.getString("gc_code") + " - " + AppUtils.getName(context));
                edtDealerLoc.setText(AppUtils.getDealerCity(context));

                // Finds the state whose id equals the stored state id, ignoring case, and shows
                // its name; only txtState and strState change, not the spinner's position. With no
                // match both keep their values.
                for (int i = 0; i < stateList.size(); i++) {
                    Log.e("getStateId: ",""+AppUtils.getStateId(context));
                    if (stateList.get(i).get("id").equalsIgnoreCase(AppUtils.getStateId(context))) {
                        txtState.setText(stateList.get(i).get("state_name"));
                        strState = stateList.get(i).get("id");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (AppUtils.getUserType(context).equalsIgnoreCase("2")) {
            try {
                JSONObject jsonObject = new JSONObject(AppUtils.getNormalLoginData(context));
                autoCompleteTextView.setText(jsonObject.getString("gc_code") + " - " + AppUtils.getName(context));
                edtDealerLoc.setText(AppUtils.getDealerCity(context));
                Log.e("getStateId: ",""+AppUtils.getStateId(context));
                for (int i = 0; i < stateList.size(); i++) {
                    if (stateList.get(i).get("id").equalsIgnoreCase(AppUtils.getStateId(context))) {
                        txtState.setText(stateList.get(i).get("state_name"));
                        strState = stateList.get(i).get("id");
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view field before any listener or adapter uses them, then sets the invoice date
     * defaults, hides the previous button and picks the default photo file.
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
        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);
        tvtyreSize = view.findViewById(R.id.tvtyreSize);
        tvProfile = view.findViewById(R.id.tvProfile);
        tvRimSize = view.findViewById(R.id.tvRimSize);
        txtPattern = view.findViewById(R.id.txtPattern);
        txtInvoiceDate = view.findViewById(R.id.txtInvoiceDate);
        txtState = view.findViewById(R.id.txtState);
        etTyreSerialNumber = view.findViewById(R.id.etTyreSerialNumber);
        etTyreSerialNumber2 = view.findViewById(R.id.etTyreSerialNumber2);
        etTyreSerialNumber3 = view.findViewById(R.id.etTyreSerialNumber3);
        etTyreSerialNumber4 = view.findViewById(R.id.etTyreSerialNumber4);
        etTyreSerialNumber5 = view.findViewById(R.id.etTyreSerialNumber5);
        edtName = view.findViewById(R.id.edtName);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtMobile = view.findViewById(R.id.edtMobile);
        edtCarManufacturer = view.findViewById(R.id.edtCarManufacturer);
        edtCity = view.findViewById(R.id.edtCity);
        edtRegNo = view.findViewById(R.id.edtRegNo);
        edtDealerName = view.findViewById(R.id.edtDealerName);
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
        autoCompleteTextView = view.findViewById(R.id.autoCompleteTextView);

        // The label and strInvoiceDate start at today's date; picking a date replaces both.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy, d MMM");
        Date today = new Date();
        String currentDate = sdf.format(today);
        txtInvoiceDate.setText(currentDate);
        strInvoiceDate = new SimpleDateFormat("yyyy-MM-dd").format(today);

        tvPrev.setVisibility(View.INVISIBLE);
        // The default photo file goes on external storage when it is mounted, otherwise in the
        // app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            this.mFileTemp = new File(Environment
                    .getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);

        } else {
            this.mFileTemp = new File(context.getFilesDir(),
                    TEMP_PHOTO_FILE_NAME);
        }
    }

    /**
     * Builds listTyreSizeData from the master data's tyre_sizes array and fills the size spinner
     * with the distinct ts_size_id values. A missing key or bad JSON throws at that record; it is
     * logged, no adapter is set, and the records read before it stay in the lists.
     */
    private void settyresizeSpinnerData() {
        try {
            listTyreSizeData.clear();
            JSONObject jsonObject = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArray = jsonObject.getJSONArray("tyre_sizes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobj = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("id", jsonobj.getString("id"));
                map.put("price_id", jsonobj.getString("price_id"));
                map.put("ts_size", jsonobj.getString("ts_size"));
                map.put("ts_size_id", jsonobj.getString("ts_size_id"));
                map.put("ts_profile", jsonobj.getString("ts_profile"));
                map.put("ts_rim", jsonobj.getString("ts_rim"));
                map.put("ts_liss", jsonobj.getString("ts_liss"));
                map.put("ts_pattern", jsonobj.getString("ts_pattern"));
                map.put("ogd", jsonobj.getString("ogd"));
                map.put("p_mrp", jsonobj.getString("p_mrp"));
                map.put("p_yrp", jsonobj.getString("p_yrp"));
                map.put("billing_price", jsonobj.getString("billing_price"));
                listTyreSizeData.add(map);
                Log.e("tyre size ,", "****" + jsonobj.getString("ts_size")+"****"+(i + 1));
                // The size spinner shows ts_size_id, while ts_size holds the combined string that
                // the rim and pattern steps compare against.
                listTyreSizeName.add(jsonobj.getString("ts_size_id"));
            }

            // Remove duplicate entries
            Object[] st = listTyreSizeName.toArray();
            // The loop walks a snapshot, so removing from the live list is allowed, and each copy
            // in the snapshot removes the last remaining copy once. For [a, b, a, a]: the first a
            // removes index 3, b is single, the second a removes index 2, and the third a now
            // finds one copy, leaving [a, b] in first-seen order.
            for (Object s : st) {
                if (listTyreSizeName.indexOf(s) != listTyreSizeName.lastIndexOf(s)) {
                    listTyreSizeName.remove(listTyreSizeName.lastIndexOf(s));
                }
            }
            Log.e("width", "****" + listTyreSizeName);
            // The adapter wraps listTyreSizeName itself, so later changes to that list show only
            // after notifyDataSetChanged or a new adapter.
            tyreSizeAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, listTyreSizeName);

            // Drop down layout style - list view with radio button
            tyreSizeAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinner_tyresize.setAdapter(tyreSizeAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the state spinner from the master data's states array behind a placeholder and records
     * each state's name, id and code in stateList. A parse error stops the fill and is logged, and
     * the spinner then gets no adapter.
     */
    private void setStateSpinnerData() {
        // The placeholder sits at position 0, which the state listener maps to an empty strState,
        // so validation asks for a state until a real one is picked.
        listStateName.add("Select State");
        try {
            JSONObject jsonObject = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArray = jsonObject.getJSONArray("states");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                HashMap<String, String> map = new HashMap<>();
                map.put("state_name", obj.getString("state_name"));
                map.put("id", obj.getString("id"));
                map.put("state_code", obj.getString("state_code"));
                stateList.add(map);
                listStateName.add(obj.getString("state_name"));
            }
            ArrayAdapter<String> stateAdapter;
            stateAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, listStateName);
            stateAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinerState.setAdapter(stateAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setListener() {
        // Opens a date picker starting at today. A picked date updates strInvoiceDate in
        // yyyy-MM-dd for the JSON, the label in the display format, and both forms in AppUtils;
        // the default set in init is not written to AppUtils.
        rlInvoiceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                // Calendar months count from 0, and DatePickerDialog takes and returns them the
                // same way, so selectedmonth goes straight into Calendar.MONTH without adjustment.
                DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        mcurrentDate.set(Calendar.YEAR, selectedyear);
                        mcurrentDate.set(Calendar.MONTH, selectedmonth);
                        mcurrentDate.set(Calendar.DAY_OF_MONTH, selectedday);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy, d MMM");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        strInvoiceDate = sdf1.format(mcurrentDate.getTime());
                        txtInvoiceDate.setText(sdf.format(mcurrentDate.getTime()));

                        AppUtils.setPurchaseDate(context,sdf.format(mcurrentDate.getTime()));
                        AppUtils.setPurchaseDateServerFormat(context,sdf1.format(mcurrentDate.getTime()));

                    }
                }, mYear, mMonth, mDay);
                // Limits the picker to the current moment, so an invoice date cannot lie in the
                // future.
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });
        // Each row wrapper opens its spinner's dropdown, so a tap anywhere on the row works like a
        // tap on the spinner.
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
        // Setting on Item Selected Listener for the spinner_tyresize
        spinner_tyresize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Picking a size rebuilds the profile list from the records with that ts_size_id,
                // compared ignoring case, and removes repeats with the same snapshot loop as the
                // size list.
                selected_tyresize = spinner_tyresize.getSelectedItem().toString();
                tvtyreSize.setText(selected_tyresize);
                listProfile.clear();
                Log.e("listProfile", "****" + listProfile);
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize)) {
                        listProfile.add(listTyreSizeData.get(i).get("ts_profile"));
                    }

                }
                // Remove duplicate entries
                Object[] et = listProfile.toArray();
                for (Object e : et) {
                    if (listProfile.indexOf(e) != listProfile.lastIndexOf(e)) {
                        listProfile.remove(listProfile.lastIndexOf(e));
                    }
                }
                // Replacing the adapter resets the profile spinner to its first entry; its
                // selection callback then rebuilds the rim list, which in turn rebuilds the
                // pattern list, so one size choice refreshes all three levels.
                profileAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, listProfile);
                // Drop down layout style - list view with radio button
                profileAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinnerProfile.setAdapter(profileAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                selected_profile = spinnerProfile.getSelectedItem().toString();
                tvProfile.setText(selected_profile);
                listRimSize.clear();
                Log.e("listRimSize", "****" + listRimSize);
                // Rim sizes come only from records matching both the chosen size and the chosen
                // profile; repeats are then removed the same way as above.
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize)) {
                        if (listTyreSizeData.get(i).get("ts_profile").equalsIgnoreCase(selected_profile)) {
                            listRimSize.add(listTyreSizeData.get(i).get("ts_rim"));
                        }

                    }

                }
                Object[] er = listRimSize.toArray();
                for (Object r : er) {
                    if (listRimSize.indexOf(r) != listRimSize.lastIndexOf(r)) {
                        listRimSize.remove(listRimSize.lastIndexOf(r));
                    }
                }
                // Creating an ArrayAdapter for the rim size spinner
                rimSizeAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, listRimSize);
                // Drop down layout style - list view with radio button
                rimSizeAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinnerRimSize.setAdapter(rimSizeAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerRimSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                selected_rimsize = spinnerRimSize.getSelectedItem().toString();
                tvRimSize.setText(selected_rimsize);
                // integratedValue joins the three choices as size/profile Rrim, so size 195,
                // profile 65 and rim 15 give "195/65 R15"; records whose ts_size equals it,
                // ignoring case, supply the patterns.
                integratedValue = selected_tyresize + "/" + selected_profile + " R" + selected_rimsize;
                Log.e("integratedValue ", "****" + integratedValue);
                listPattern.clear();
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size").equalsIgnoreCase(integratedValue)) {
                        Log.e("pattern match ", "****" + listTyreSizeData.get(i).get("ts_size"));

                        // Pattern entries keep record order and are not deduplicated, unlike the
                        // other three lists.
                        listPattern.add(listTyreSizeData.get(i).get("ts_pattern"));
                    }

                }

                // Creating an ArrayAdapter for the pattern spinner
                patternAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, listPattern);
                // Drop down layout style - list view with radio button
                patternAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinnerPattern.setAdapter(patternAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        spinnerPattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Recomputes integratedValue from the three saved choices and looks for the record
                // with that ts_size and the chosen pattern.
                String selected_pattern = spinnerPattern.getSelectedItem().toString();
                txtPattern.setText(selected_pattern);
                integratedValue = selected_tyresize + "/" + selected_profile + " R" + selected_rimsize;

                // The loop does not stop at a match, so when several records match, the last one's
                // id wins; with no match strTyreId keeps its previous value, which may be empty.
                for (int i = 0; i < listTyreSizeData.size(); i++) {
                    if (listTyreSizeData.get(i).get("ts_size").equalsIgnoreCase(integratedValue)) {
                        if (listTyreSizeData.get(i).get("ts_pattern").equalsIgnoreCase(selected_pattern)) {
                            strTyreId = listTyreSizeData.get(i).get("id");
                        }
                    }

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        rlInvoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = context.getPackageManager();
                pm.checkPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "com.welsara");
                // selectImage1 offers camera or gallery; the image reaches path only later,
                // through onActivityResult.
                selectImage1();
            }
        });
        rlState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinerState.performClick();
            }
        });
        spinerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                String selectedState = spinerState.getSelectedItem().toString();
                // For dealer users (type "3") the state row is made unclickable and txtState keeps
                // the name set by setDealerData; other users see the chosen name. strState follows
                // the spinner position for every user type.
                if (AppUtils.getUserType(context).equalsIgnoreCase("3")) {
                    rlState.setClickable(false);
                } else {
                    txtState.setText(selectedState);
                }
                // Position 0 is the placeholder; position n picks stateList entry n - 1, so
                // position 3 gives the id of the third state.
                if (pos == 0) {
                    strState = "";
                } else {
                    strState = stateList.get(pos - 1).get("id");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAlert();
            }
        });

        spnTyreQty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Quantity positions 0 to 4 give 1 to 5 serial rows: position 2, for example, sets
                // the count to 3 and shows rows 2 and 3 while hiding 4 and 5. Any other position
                // falls back to one row, and the first row is never hidden here.
                if(pos == 1){
                    tyreSerailNumberCount = 2;
                    rlTyreSerialNumber2.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber3.setVisibility(View.GONE);
                    rlTyreSerialNumber4.setVisibility(View.GONE);
                    rlTyreSerialNumber5.setVisibility(View.GONE);
                }else if(pos == 2){
                    tyreSerailNumberCount = 3;
                    rlTyreSerialNumber2.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber3.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber4.setVisibility(View.GONE);
                    rlTyreSerialNumber5.setVisibility(View.GONE);
                }else if(pos == 3){
                    tyreSerailNumberCount = 4;
                    rlTyreSerialNumber2.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber3.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber4.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber5.setVisibility(View.GONE);
                }else if(pos == 4){
                    tyreSerailNumberCount = 5;
                    rlTyreSerialNumber2.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber3.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber4.setVisibility(View.VISIBLE);
                    rlTyreSerialNumber5.setVisibility(View.VISIBLE);
                }else{
                    tyreSerailNumberCount = 1;
                    rlTyreSerialNumber2.setVisibility(View.GONE);
                    rlTyreSerialNumber3.setVisibility(View.GONE);
                    rlTyreSerialNumber4.setVisibility(View.GONE);
                    rlTyreSerialNumber5.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a form that passes isValidDetails is turned into JSON; a failed check has
                // already shown its toast and nothing else happens.
                if(isValidDetails()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("customer_name", edtName.getText().toString().trim());
                        jsonObject.put("customer_email", edtEmail.getText().toString().trim());
                        jsonObject.put("customer_mobile", edtMobile.getText().toString().trim());
                        // ownerCity and warranty_no go out as empty strings, while ownerState
                        // carries the state id and ownerStateName the name shown on screen.
                        jsonObject.put("ownerCity", "");
                        jsonObject.put("caRregistrationNumber", edtRegNo.getText().toString().trim());
                        jsonObject.put("ownerState", strState);
                        jsonObject.put("ownerStateName", txtState.getText().toString().trim());
                        jsonObject.put("dealerName", autoCompleteTextView.getText().toString().trim());
                        jsonObject.put("dealerLocation", edtDealerLoc.getText().toString().trim());
                        // Today's date, as the label shows, unless a date was picked in the dialog.
                        jsonObject.put("invoiceDate", strInvoiceDate);
                        jsonObject.put("invoiceNumber", edtInvoiceNo.getText().toString().trim());
                        // tyreQuantity is the spinner's text, while the number of serial keys
                        // added below follows its position.
                        jsonObject.put("tyreQuantity", spnTyreQty.getSelectedItem().toString());
                        jsonObject.put("tyreSizeName", integratedValue);
                        jsonObject.put("tyreSize", strTyreId);
                        jsonObject.put("tyrePattern", txtPattern.getText().toString().trim());
                        jsonObject.put("tyreSerialNumber", etTyreSerialNumber.getText().toString().trim());
                        jsonObject.put("warranty_no", "");
                        jsonObject.put("remark", edtRemarks.getText().toString().trim());
                        jsonObject.put("invoiceImage", path);
                        // Position p adds tyreSerialNumber2 through tyreSerialNumber(p + 1),
                        // matching the rows the quantity listener shows; position 0 sends only the
                        // first serial.
                        if(spnTyreQty.getSelectedItemPosition() == 1){
                            jsonObject.put("tyreSerialNumber2", etTyreSerialNumber2.getText().toString().trim());
                        }else if(spnTyreQty.getSelectedItemPosition() == 2){
                            jsonObject.put("tyreSerialNumber2", etTyreSerialNumber2.getText().toString().trim());
                            jsonObject.put("tyreSerialNumber3", etTyreSerialNumber3.getText().toString().trim());
                        }else if(spnTyreQty.getSelectedItemPosition() == 3){
                            jsonObject.put("tyreSerialNumber2", etTyreSerialNumber2.getText().toString().trim());
                            jsonObject.put("tyreSerialNumber3", etTyreSerialNumber3.getText().toString().trim());
                            jsonObject.put("tyreSerialNumber4", etTyreSerialNumber4.getText().toString().trim());
                        }else if(spnTyreQty.getSelectedItemPosition() == 4){
                            jsonObject.put("tyreSerialNumber2", etTyreSerialNumber2.getText().toString().trim());
                            jsonObject.put("tyreSerialNumber3", etTyreSerialNumber3.getText().toString().trim());
                            jsonObject.put("tyreSerialNumber4", etTyreSerialNumber4.getText().toString().trim());
                            jsonObject.put("tyreSerialNumber5", etTyreSerialNumber5.getText().toString().trim());
                        }
                        // The review screen gets the JSON as the "data" extra under request code
                        // 100; onActivityResult finishes the host activity when it answers with
                        // result code 200.
                        Intent intent = new Intent(context, WarrantyReviewActivity.class);
                        intent.putExtra("data",jsonObject.toString());
                        startActivityForResult(intent,100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when every required field is filled, the email passes
     * AppUtils.isEmailValid, the mobile number has at least 10 characters and each shown serial
     * has at least 11; otherwise it shows one toast for the first problem found and returns false.
     */
    private boolean isValidDetails() {
        String strName, strEmail, strMobile, strRegNo, strDealerName, strDealerLocation, strInvoiceNo, strQty, strSerialNumber1, strSerialNumber2, strSerialNumber3, strSerialNumber4, strSerialNumber5 , strRemarks;
        strName = edtName.getText().toString().trim();
        strEmail = edtEmail.getText().toString().trim();
        strMobile = edtMobile.getText().toString().trim();
        strRegNo = edtRegNo.getText().toString().trim();
        strDealerName = autoCompleteTextView.getText().toString().trim();
        strDealerLocation = edtDealerLoc.getText().toString().trim();
        strInvoiceNo = edtInvoiceNo.getText().toString().trim();
        strQty = spnTyreQty.getSelectedItem().toString();
        strSerialNumber1 = etTyreSerialNumber.getText().toString().trim();
        strSerialNumber2 = etTyreSerialNumber2.getText().toString().trim();
        strSerialNumber3 = etTyreSerialNumber3.getText().toString().trim();
        strSerialNumber4 = etTyreSerialNumber4.getText().toString().trim();
        strSerialNumber5 = etTyreSerialNumber5.getText().toString().trim();
        strRemarks = edtRemarks.getText().toString().trim();
        boolean emptySerial = false;
        // emptySerial becomes true when any of the first tyreSerailNumberCount serial fields is
        // blank; the fields of hidden rows are not looked at.
        if(tyreSerailNumberCount > 0){
            switch (tyreSerailNumberCount){
                case 1:
                    if(strSerialNumber1.length() == 0)
                        emptySerial = true;
                    break;
                case 2:
                    if(strSerialNumber1.length() == 0 || strSerialNumber2.length() == 0)
                        emptySerial = true;
                    break;
                case 3:
                    if(strSerialNumber1.length() == 0 || strSerialNumber2.length() == 0 || strSerialNumber3.length() == 0)
                        emptySerial = true;
                    break;
                case 4:
                    if(strSerialNumber1.length() == 0 || strSerialNumber2.length() == 0 || strSerialNumber3.length() == 0 || strSerialNumber4.length() == 0)
                        emptySerial = true;
                    break;
                case 5:
                    if(strSerialNumber1.length() == 0 || strSerialNumber2.length() == 0 || strSerialNumber3.length() == 0 || strSerialNumber4.length() == 0 || strSerialNumber5.length() == 0)
                        emptySerial = true;
                    break;
            }
        }

        Log.e("strState",strState);
        Log.e("path",path);

        // Registration number is not part of the required check
        if (strName.equalsIgnoreCase("") || strEmail.equalsIgnoreCase("") || strMobile.equalsIgnoreCase("") ||
                strState.equalsIgnoreCase("") || strDealerName.equalsIgnoreCase("") || strDealerLocation.equalsIgnoreCase("") || strInvoiceNo.equalsIgnoreCase("") ||
                emptySerial || path.equalsIgnoreCase("")
        ) {

            // Only one toast appears, for the first empty field in this order; the registration
            // message shows only when some other required field is also empty, because the outer
            // test leaves registration out.
            if(strName.equalsIgnoreCase(""))
                Toast.makeText(context, "Please enter name", Toast.LENGTH_SHORT).show();
            else if(strEmail.equalsIgnoreCase(""))
                Toast.makeText(context, "Please enter email", Toast.LENGTH_SHORT).show();
            else if(strMobile.equalsIgnoreCase(""))
                Toast.makeText(context, "Please enter mobile number", Toast.LENGTH_SHORT).show();
            else if(strRegNo.equalsIgnoreCase(""))
                Toast.makeText(context, "Please enter registration number", Toast.LENGTH_SHORT).show();
            else if(strState.equalsIgnoreCase(""))
                Toast.makeText(context, "Please select state name", Toast.LENGTH_SHORT).show();
            else if(strDealerName.equalsIgnoreCase(""))
                Toast.makeText(context, "Please enter dealer name", Toast.LENGTH_SHORT).show();
            else if(strDealerLocation.equalsIgnoreCase(""))
                Toast.makeText(context, "Please enter city", Toast.LENGTH_SHORT).show();
            else if(strInvoiceNo.equalsIgnoreCase(""))
                Toast.makeText(context, "Please enter invoice number", Toast.LENGTH_SHORT).show();
            else if(path.equalsIgnoreCase(""))
                Toast.makeText(context, "Please upload invoice image", Toast.LENGTH_SHORT).show();
            else if (emptySerial){
                // Names the first blank serial among the shown rows, in the same order the
                // emptySerial check used.
                switch (tyreSerailNumberCount){
                    case 0:

                        break;
                    case 1:
                        if(strSerialNumber1.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        if(strSerialNumber1.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber2.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        if(strSerialNumber1.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber2.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber3.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        if(strSerialNumber1.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber2.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber3.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber4.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 4 number", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        if(strSerialNumber1.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 1 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber2.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 2 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber3.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 3 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber4.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 4 number", Toast.LENGTH_SHORT).show();
                        else if(strSerialNumber5.length() == 0)
                            Toast.makeText(context, "Please enter tyre serial 5 number", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        } else {
            // Formats are checked only after every required field is present, again stopping at
            // the first failure.
            if (!AppUtils.isEmailValid(strEmail)) {
                Toast.makeText(context, R.string.validEmail, Toast.LENGTH_SHORT).show();

            } else if (strMobile.length() < 10) {
                // Only the length is checked, and only from below: 9 characters fail, while 10 or
                // 12 pass.
                Toast.makeText(context, "Mobile number should be 10 digit long", Toast.LENGTH_SHORT).show();

            } else if (tyreSerailNumberCount > 0){
                // Each shown serial needs at least 11 characters, checked from row 1 upward; a
                // 10-character serial in row 2 of a three-tyre form returns false with the row-2
                // message.
                switch (tyreSerailNumberCount){
                    case 0:

                        break;
                    case 1:
                        if(strSerialNumber1.length() < 11){
                            Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        break;
                    case 2:
                        if(strSerialNumber1.length() < 11){
                            Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber2.length() < 11){
                            Toast.makeText(context, "Tyre Serial 2 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        break;
                    case 3:
                        if(strSerialNumber1.length() < 11){
                            Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber2.length() < 11){
                            Toast.makeText(context, "Tyre Serial 2 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber3.length() < 11){
                            Toast.makeText(context, "Tyre Serial 3 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        break;
                    case 4:
                        if(strSerialNumber1.length() < 11){
                            Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber2.length() < 11){
                            Toast.makeText(context, "Tyre Serial 2 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber3.length() < 11){
                            Toast.makeText(context, "Tyre Serial 3 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber4.length() < 11){
                            Toast.makeText(context, "Tyre Serial 4 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        break;
                    case 5:
                        if(strSerialNumber1.length() < 11){
                            Toast.makeText(context, "Tyre Serial 1 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber2.length() < 11){
                            Toast.makeText(context, "Tyre Serial 2 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber3.length() < 11){
                            Toast.makeText(context, "Tyre Serial 3 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber4.length() < 11){
                            Toast.makeText(context, "Tyre Serial 4 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if(strSerialNumber5.length() < 11){
                            Toast.makeText(context, "Tyre Serial 5 number should be 11 digit long", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        break;
                }
                // Every shown serial is long enough, so the form is valid.
                return true;
            }else {
                return true;
            }
        }
        // Reached after a missing field, an invalid email or a short mobile number, each of which
        // has already shown its toast.
        return false;
    }

    /**
     * Asks before removing the invoice image; YES empties path, so validation asks for an image
     * again, restores the placeholder icon and hides the delete button. The file on disk stays
     * where it is.
     */
    private void showDeleteAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Setting Dialog Title
        alertDialog.setTitle("DELETE !");
        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to delete this image?");

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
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
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    /**
     * Offers camera, gallery or cancel; the choice is matched by label text, so renaming an item
     * in the array needs the same change in the comparisons.
     */
    private void selectImage1() {

        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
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
     * Starts the camera only when some app can handle the capture intent and a target file could
     * be made; otherwise the tap does nothing.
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
                // The FileProvider authority must match the provider declared for the app; the
                // content URI lets the camera app write into this app's external files directory.
                Uri photoURI = FileProvider.getUriForFile(context,
                        "com.welsara.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT the camera writes the full image into photoFile, which
                // createImageFile already made mFileTemp, so onActivityResult needs no data from
                // the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            }
        }
    }

    /**
     * Creates an empty, uniquely named jpg in the app's external Pictures directory and records it
     * as mCurrentPhotoPath and mFileTemp. Any failure is logged and null is returned with both
     * fields unchanged, so the caller skips the capture.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File image = null;
        try {
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = (context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES));

            // createTempFile adds its own characters after the prefix, so two captures within the
            // same second still get different files.
            image = File.createTempFile(imageFileName,  /* prefix */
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
     * Asks any app that can pick an image; the pick arrives in onActivityResult as a content URI
     * under REQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Broadcasts a media scan for the last camera file so that media apps can list it; any error
     * is only logged.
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
        // The gallery result is copied into a new timestamped file. The result code isn't checked,
        // so a cancelled pick reaches getData() with no data. That failure, and any other error
        // here, is logged and no image is attached; a failed copy of a picked image is also shown.
        if (requestCode == REQUEST_CODE_GALLERY) {

            try {
                @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // The copy goes into a fixed folder on external storage when it is mounted,
                // otherwise into the app's files directory; the name carries a per-second
                // timestamp and a png extension whatever the picked image's type.
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    File folder = new File(Environment
                            .getExternalStorageDirectory(), "Yokohama");
                    folder.mkdirs();
                    this.mFileTemp = new File(folder, "QR_"
                            + timeStamp + ".png");
                } else {
                    this.mFileTemp = new File(context.getFilesDir(),
                            "QR_" + timeStamp + ".png");
                }

                // Both streams are closed by try-with-resources even when copying fails; a null
                // data intent from a cancelled pick throws here and lands in the catch below.
                try (InputStream inputStream = context
                        .getContentResolver().openInputStream(
                                data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(
                        mFileTemp)) {
                    copyStream(inputStream, fileOutputStream);
                }

            } catch (Exception e) {

                Log.e("ContentValues", "Error while creating temp file", e);
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(context, "Error while creating temp file", Toast.LENGTH_SHORT).show();
                }
                // The copy failed (or the pick was cancelled), so no file is attached.
                return;
            }


        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            // The camera has already written into mFileTemp, so only the media scan is needed
            // before the shared handling below.
            galleryAddPic();
        }
        // The picked or taken photo becomes the invoice image, shown as FragmentTyreInfo shows its own.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_GALLERY || requestCode == REQUEST_CODE_TAKE_PICTURE)) {
            // Reached only after a successful gallery copy or camera capture; NO_CACHE below makes
            // Picasso skip its memory cache, so a file at a path it loaded before is read again
            // from disk.
            path = mFileTemp.getAbsolutePath();
            Picasso.with(context).load(mFileTemp).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgInvImage);
            imgDelete.setVisibility(View.VISIBLE);
        }

        // Result code 200 from the review screen closes the host activity; any other result leaves
        // the form filled in for changes.
        if(requestCode == 100 && resultCode == 200)
            getActivity().finish();
    }

    /**
     * Reads the dealers array into listDealerNameData and the claim_dealers array into the labels
     * of the dealer autocomplete. Both lists are cleared first, so a repeat call rebuilds them;
     * bad JSON or a missing key stops the fill where it fails, and the adapter is then not set.
     */
    private void setDealerNameData() {
        try {
            listDealerName.clear();
            listDealerNameData.clear();
            JSONObject jsonObject = new JSONObject(AppUtils.getMasterData(context));
            JSONArray dealerData = jsonObject.getJSONArray("dealers");
            for (int i = 0; i < dealerData.length(); i++) {
                JSONObject jsonobj = dealerData.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("ycn_id", jsonobj.getString("ycn_id"));
                map.put("ycn_name", jsonobj.getString("ycn_name"));
                map.put("ycn_state_id", jsonobj.getString("ycn_state_id"));
                map.put("state_name", jsonobj.getString("state_name"));
                map.put("ycn_city", jsonobj.getString("ycn_city"));
                listDealerNameData.add(map);
            }
            JSONArray claimDealerData = jsonObject.getJSONArray("claim_dealers");
            for (int i = 0; i < claimDealerData.length(); i++) {
                JSONObject jsonObject1 = claimDealerData.getJSONObject(i);
                // A gc_code that is missing, is not a number or parses to 0 leaves the label as
                // the bare dealer name; otherwise the parsed number is used, so a code of "0042"
                // becomes "42 - " followed by the dealer name.
                int gc_code = 0;
                try {
                    gc_code = Integer.parseInt(jsonObject1.getString("gc_code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(gc_code == 0){
                    listDealerName.add(jsonObject1.getString("dealer_name"));
                }else {
                    listDealerName.add(gc_code + " - " + jsonObject1.getString("dealer_name"));
                }
            }

            // The suggestions come from FilterWithSpaceAdapter over listDealerName; setDealerData
            // writes the same "code - name" shape into the field for dealer users.
            FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter<String>
                    (context, android.R.layout.simple_dropdown_item_1line, listDealerName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            autoCompleteTextView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
