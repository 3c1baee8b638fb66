/*
 * Builds a form screen that files either a tyre support complaint or a sales query, and posts it
 * as a multipart request. Master data from AppUtils feeds a chain of spinners: the chosen size id
 * narrows the profiles, size id plus profile narrow the rim sizes, and the composed size string
 * plus a pattern pick the tyre id sent with a complaint. The type spinner switches between the
 * support form and the query box, and Next validates and sends whichever one is shown. A photo
 * taken with the camera or picked from the gallery ends up in mFileTemp and is shown in
 * imgSelectedTyre, and that displayed drawable becomes the image part of the support upload.
 * Listeners write shared fields such as strDOP, strDOC, strState, strTyreId and path, and the
 * request reads them when it builds its parameters.
 */
package com.welsara.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.welsara.R;
import com.welsara.activity.ThankYouActivity;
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

/**
 * Keeps all form state in instance fields. Views are looked up once in init, so every listener and
 * request callback assumes onCreateView has already run.
 */
public class FragmentAddSupport extends Fragment {

    View view;
    Context context;
    RelativeLayout rlTyresize,rlProfile,rlRimSize,rlType,rlDOC,rlDOP,rlPattern,rlState,rlTyreImage;
    LinearLayout llQuery,llSupportForm;
    TextView tvPrev,tvNext,tvtyreSize,tvProfile,tvRimSize,txtType,txtDOP,txtDOC,txtPattern,txtState;
    Spinner  spinner_tyresize,spinnerPattern,spnRimSize,spnProfile,spnType,spnState;
    ArrayAdapter<String> tyreSizeAdapter,patternAdapter,profileAdapter,rimSizeAdapter;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture. Both
     * results then share the same display step.
     */
    public static final int REQUEST_CODE_GALLERY      = 0x1;
    /**
     * Holds one map per tyre_sizes entry, keyed by the JSON field names. Every spinner filter and
     * the tyre id lookup scan this list.
     */
    ArrayList<HashMap<String, String>> listTyreSize = new ArrayList<>();
    /**
     * Holds the ts_size_id value of each master row for the first spinner, with duplicates removed
     * after loading so that each size id appears once.
     */
    ArrayList<String> listTyreSizeName = new ArrayList<>();
    /**
     * Profile, rim and pattern lists are rebuilt from listTyreSize each time the spinner above
     * them changes, and each one backs a new adapter.
     */
    ArrayList<String> listProfile = new ArrayList<>();
    ArrayList<String> listRimSize = new ArrayList<>();
    ArrayList<String> listPattern = new ArrayList<>();
    /**
     * integratedValue joins the three selections in the same shape as ts_size. For example, size
     * id "195", profile "65" and rim "15" give "195/65 R15".
     */
    String selected_tyresize ="" ,selected_profile = "",selected_rimsize = "",integratedValue = "";
    /**
     * Each holds a picked date as yyyy-MM-dd and stays empty until a date is set. isValidDetails
     * rejects the support form while either one is empty.
     */
    String strDOP = "",strDOC = "";
    ImageView imgDelete,imgSelectedTyre,imgTyreBackImg;
    EditText etTyreSerialNumber,edtName,edtEmail,edtMobile,edtCarModel,edtCarManufacturer,edtOdometer,edtNOC,edtQuery,edtCity;
    /**
     * "1" selects the support form and "2" the sales query. It starts at "1", so users whose type
     * row is hidden always submit support.
     */
    String strType = "1";
    /**
     * Holds the id of the master row that matches the composed size and the chosen pattern. If no
     * row matches, it keeps its previous value, which starts empty.
     */
    String strTyreId = "";
    ArrayList<String> listType = new ArrayList<>();
    /**
     * The entries in stateList line up with listStateName shifted by one, because the spinner list
     * starts with a "Select State" placeholder.
     */
    List<HashMap<String, String>> stateList = new ArrayList<>();
    ArrayList<String> listStateName = new ArrayList<>();
    /**
     * Holds the state id from the master data, or an empty string while the placeholder is
     * selected, which fails validation.
     */
    String strState = "";
    /**
     * A non-empty path means an image is attached. getByteData checks it, and the delete dialog
     * clears it.
     */
    String path ="";
    /**
     * Holds the camera output path. It is saved in onSaveInstanceState and restored in
     * onCreateView, so a capture still finds its file after the screen is recreated.
     */
    String mCurrentPhotoPath = "";
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final String TEMP_PHOTO_FILE_NAME = "yokohama.jpg";
    /**
     * Points to the file whose image is shown after a successful result. It is reassigned in init,
     * in createImageFile, in the gallery copy and on restore.
     */
    private File mFileTemp;
    /**
     * Storage and camera permissions, requested together when the storage check fails on an image
     * tap.
     */
    String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
    };
    int PERMISSION_ALL = 1;

    /**
     * Stores only the camera path. The rest of the form state is not put in the bundle here.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout without attaching it to the container, because the fragment manager
        // attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_add_support,container,false);
        context = getActivity();
        // init must run before the restore below, because it sets mFileTemp to a default file that
        // would otherwise replace the restored camera file.
        init();
        // The camera may return to a recreated screen: its file comes back from the saved state.
        if (savedInstanceState != null && !savedInstanceState.getString("mCurrentPhotoPath", "").isEmpty()) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            mFileTemp = new File(mCurrentPhotoPath);
        }
        // Adapters are filled before the listeners are attached. Spinners report their initial
        // selection after layout, which seeds the profile, rim and pattern chain without user
        // input.
        settyresizeSpinnerData();
        setTypeSpinnerData();
        setStateSpinnerData();
        setListener();
        return view;
    }

    /**
     * Looks up every view, sets the starting visibility by user type and picks a default location
     * for mFileTemp.
     */
    private void init(){
        rlTyresize = view.findViewById(R.id.rlTyresize);
        rlProfile = view.findViewById(R.id.rlProfile);
        rlRimSize = view.findViewById(R.id.rlRimSize);
        rlType = view.findViewById(R.id.rlType);
        rlDOP = view.findViewById(R.id.rlDOP);
        rlDOC = view.findViewById(R.id.rlDOC);
        rlPattern = view.findViewById(R.id.rlPattern);
        rlState = view.findViewById(R.id.rlState);
        rlTyreImage= view.findViewById(R.id.rlTyreImage);

        llQuery = view.findViewById(R.id.llQuery);
        llSupportForm = view.findViewById(R.id.llSupportForm);
        tvPrev = view.findViewById(R.id.tvPrev);
        tvNext = view.findViewById(R.id.tvNext);
        tvtyreSize = view.findViewById(R.id.tvtyreSize);
        tvProfile = view.findViewById(R.id.tvProfile);
        tvRimSize = view.findViewById(R.id.tvRimSize);
        txtPattern = view.findViewById(R.id.txtPattern);
        txtType = view.findViewById(R.id.txtType);
        txtDOP = view.findViewById(R.id.txtDOP);
        txtDOC = view.findViewById(R.id.txtDOC);
        txtState = view.findViewById(R.id.txtState);
        etTyreSerialNumber = view.findViewById(R.id.etTyreSerialNumber);
        edtName =  view.findViewById(R.id.edtName);
        edtEmail =  view.findViewById(R.id.edtEmail);
        edtMobile =  view.findViewById(R.id.edtMobile);
        edtCarModel =  view.findViewById(R.id.edtCarModel);
        edtCarManufacturer =  view.findViewById(R.id.edtCarManufacturer);
        edtOdometer =  view.findViewById(R.id.edtOdometer);
        edtNOC =  view.findViewById(R.id.edtNOC);
        edtQuery =  view.findViewById(R.id.edtQuery);
        edtCity = view.findViewById(R.id.edtCity);

        spinner_tyresize = view.findViewById(R.id.spinner_tyresize);
        spnProfile = view.findViewById(R.id.spinnerProfile);
        spnRimSize = view.findViewById(R.id.spinnerRimSize);
        spinnerPattern = view.findViewById(R.id.spinnerPattern);
        spnType = view.findViewById(R.id.spinnerType);
        spnState = view.findViewById(R.id.spinerState);
        imgDelete = view.findViewById(R.id.imgDelete);
        imgSelectedTyre = view.findViewById(R.id.imgTyreImage);
        imgTyreBackImg = view.findViewById(R.id.imgTyreBackImg);
        // The form has one page, so the previous control stays hidden while keeping its layout
        // space.
        tvPrev.setVisibility(View.INVISIBLE);

        // User type "1" cannot switch to sales, so the type row is removed. Both branches hide the
        // query box, so the support form shows first either way.
        if(AppUtils.getUserType(context).equalsIgnoreCase("1")){
            rlType.setVisibility(View.GONE);
            llQuery.setVisibility(View.GONE);
        }
        else{
            rlType.setVisibility(View.VISIBLE);
            llQuery.setVisibility(View.GONE);
        }

        // The default file goes in the external storage root when storage is mounted, and in the
        // app's private files directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(context.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    /**
     * Returns true below API 23, or when the context or permission list is null, because runtime
     * grants are not checked in those cases. Otherwise it returns false at the first permission
     * that is not granted. For example, camera granted and storage denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Type ids lined up with listType by position, so the selected spinner position indexes this
     * list directly.
     */
    ArrayList<String> listTypeId = new ArrayList<>();
    private void settyresizeSpinnerData() {
        // Any missing key or malformed master data throws into the catch. That leaves the lists
        // partly filled and may leave the spinner without an adapter.
        try {
            listTyreSize.clear();
            // The whole master data string is parsed again on each call. setStateSpinnerData
            // parses its own copy separately.
            JSONObject jsonStringData = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArray = jsonStringData.getJSONArray("tyre_sizes");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.getJSONObject(i);

                HashMap<String, String> mapItems = new HashMap<>();

                // getString throws when a key is absent, so every tyre_sizes entry must carry all
                // twelve keys or loading stops at that entry.
                mapItems.put("id", obj.getString("id"));
                mapItems.put("price_id", obj.getString("price_id"));
                mapItems.put("ts_size", obj.getString("ts_size"));
                mapItems.put("ts_size_id", obj.getString("ts_size_id"));
                mapItems.put("ts_profile", obj.getString("ts_profile"));
                mapItems.put("ts_rim", obj.getString("ts_rim"));
                mapItems.put("ts_liss", obj.getString("ts_liss"));
                mapItems.put("ts_pattern", obj.getString("ts_pattern"));
                mapItems.put("ogd", obj.getString("ogd"));
                mapItems.put("p_mrp", obj.getString("p_mrp"));
                mapItems.put("p_yrp", obj.getString("p_yrp"));
                mapItems.put("billing_price", obj.getString("billing_price"));

                listTyreSize.add(mapItems);

                Log.e("tyre size ,","****"+ obj.getString("ts_size")+ "****"+(i + 1));
                // One size id is added per row, so several rows that share a size id produce
                // duplicates that the loop below removes.
                listTyreSizeName.add(obj.getString("ts_size_id"));
            }
            // Drop duplicate size ids
            if (listTyreSizeName.size() > 0) {
                // Iterates over an array snapshot so that removals don't disturb the loop, and on
                // each duplicate it drops the last occurrence. For example, [A,B,A,A] becomes
                // [A,B,A], then stays unchanged at B, then becomes [A,B]. The first-seen order is
                // kept.
                for (Object object : listTyreSizeName.toArray()) {
                    if (listTyreSizeName.indexOf(object) !=  listTyreSizeName.lastIndexOf(object)) {
                        listTyreSizeName.remove(listTyreSizeName.lastIndexOf(object));
                    }
                }
            }
            Log.e("width","****"+  listTyreSizeName);
            // The adapter is backed by the list itself, so the spinner shows exactly the
            // deduplicated size ids.
            tyreSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listTyreSizeName);
            tyreSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_tyresize.setAdapter(tyreSizeAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStateSpinnerData() {
        // The placeholder is added before parsing, so it stays at position 0 even if the master
        // data fails to load.
        listStateName.add("Select State");
        try {
            JSONObject jsonStringData = new JSONObject(AppUtils.getMasterData(context));
            JSONArray jsonArray = jsonStringData.getJSONArray("states");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.getJSONObject(i);

                HashMap<String, String> mapState = new HashMap<>();
                mapState.put("state_name", obj.getString("state_name"));
                mapState.put("id", obj.getString("id"));
                mapState.put("state_code", obj.getString("state_code"));

                // A state at index i in stateList appears at spinner position i+1 because of the
                // placeholder.
                stateList.add(mapState);

                listStateName.add(obj.getString("state_name"));
            }
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listStateName);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnState.setAdapter(stateAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the type spinner with a fixed placeholder plus two choices, with their ids in
     * listTypeId.
     */
    private void setTypeSpinnerData() {
        try {
            listType.clear();
            listTypeId.clear();
            listType.add("Select Type");
            listType.add("Support");
            listType.add("Sales");

            // The placeholder and "Support" both map to "1", so leaving the type on "Select Type"
            // still shows and sends the support form.
            listTypeId.add("1");
            listTypeId.add("1");
            listTypeId.add("2");

            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listType);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnType.setAdapter(typeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches every click and selection handler. It relies on init having found the views and on
     * the spinner data methods having filled the lists.
     */
    private void setListener() {
        rlDOP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calendar starts at today and gives the picker its initial year, month and
                // day. The same object then receives the picked date.
                final Calendar mcurrentDate = Calendar.getInstance();
                int y = mcurrentDate.get(Calendar.YEAR);
                int m = mcurrentDate.get(Calendar.MONTH);
                int d = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog date = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mcurrentDate.set(Calendar.YEAR, year);
                        mcurrentDate.set(Calendar.MONTH, month);
                        mcurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The display text uses a year, day and short month, while the yyyy-MM-dd
                        // form is kept in strDOP for the request.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy, d MMM");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        strDOP = sdf1.format(mcurrentDate.getTime());
                        txtDOP.setText(sdf.format(mcurrentDate.getTime()));
                    }
                }, y, m, d);
                // The picker's upper bound is the current time, so a purchase date cannot be in
                // the future.
                date.getDatePicker().setMaxDate(System.currentTimeMillis());
                date.show();
            }
        });

        // Works like the purchase date picker but fills strDOC and txtDOC. It is capped at today
        // in the same way.
        rlDOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar mcurrentDate = Calendar.getInstance();
                int y = mcurrentDate.get(Calendar.YEAR);
                int m = mcurrentDate.get(Calendar.MONTH);
                int d = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog date = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mcurrentDate.set(Calendar.YEAR, year);
                        mcurrentDate.set(Calendar.MONTH, month);
                        mcurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy, d MMM");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        strDOC = sdf1.format(mcurrentDate.getTime());
                        txtDOC.setText(sdf.format(mcurrentDate.getTime()));
                    }
                }, y, m, d);
                date.getDatePicker().setMaxDate(System.currentTimeMillis());
                date.show();
            }
        });

        // The visible row forwards taps to the spinner so that its dropdown opens from the whole
        // row.
        rlTyresize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_tyresize.performClick();
            }
        });

        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spnProfile.performClick();
            }
        });

        rlRimSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spnRimSize.performClick();
            }
        });

        rlPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerPattern.performClick();
            }
        });

        // Rebuilds the profiles for the chosen size id, matching case-insensitively, and then
        // deduplicates them the same way as the size ids. The new adapter resets the profile
        // spinner, whose own selection event carries the chain on to the rim sizes.
        spinner_tyresize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_tyresize = spinner_tyresize.getSelectedItem().toString();
                tvtyreSize.setText(selected_tyresize);
                listProfile.clear();
                Log.e("listProfile","****"+listProfile);
                for (int i = 0; i < listTyreSize.size(); i++){
                    if(listTyreSize.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize)){
                        listProfile.add(listTyreSize.get(i).get("ts_profile"));
                    }
                }
                // Drops later duplicates of a profile. For example, [55,65,55] becomes [55,65].
                for (Object object : listProfile.toArray()) {
                    if (listProfile.indexOf(object) != listProfile.lastIndexOf(object)) {
                        listProfile.remove(listProfile.lastIndexOf(object));
                    }
                }
                profileAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listProfile);
                profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnProfile.setAdapter(profileAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Filters rim sizes by both the size id and the profile, so a rim only appears for rows
        // that match both.
        spnProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_profile = spnProfile.getSelectedItem().toString();
                tvProfile.setText(selected_profile);

                listRimSize.clear();
                Log.e("listRimSize","****"+listRimSize);
                for (int i = 0; i < listTyreSize.size(); i++){
                    if(listTyreSize.get(i).get("ts_size_id").equalsIgnoreCase(selected_tyresize) && listTyreSize.get(i).get("ts_profile").equalsIgnoreCase(selected_profile)){
                        listRimSize.add(listTyreSize.get(i).get("ts_rim"));
                    }
                }
                for (Object object : listRimSize.toArray()) {
                    if (listRimSize.indexOf(object) != listRimSize.lastIndexOf(object)) {
                        listRimSize.remove(listRimSize.lastIndexOf(object));
                    }
                }
                rimSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listRimSize);
                rimSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnRimSize.setAdapter(rimSizeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Composes the full size string from the three selections and collects the patterns of the
        // rows whose ts_size equals it.
        spnRimSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_rimsize = spnRimSize.getSelectedItem().toString();

                tvRimSize.setText(selected_rimsize);

                integratedValue = selected_tyresize +"/" +selected_profile+" R"+selected_rimsize;

                Log.e("integratedValue ","****"+ integratedValue);
                listPattern.clear();

                for (int i = 0; i < listTyreSize.size(); i++){
                    // Matches the composed string against ts_size exactly, apart from letter case.
                    // Patterns are not deduplicated, so a pattern that appears in two rows is
                    // listed twice.
                    if(listTyreSize.get(i).get("ts_size").equalsIgnoreCase(integratedValue)){
                        Log.e("pattern match ","****"+ listTyreSize.get(i).get("ts_size"));
                        listPattern.add(listTyreSize.get(i).get("ts_pattern"));
                    }
                }

                patternAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listPattern);
                patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPattern.setAdapter(patternAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Resolves the tyre id from the composed size and the chosen pattern. The loop does not
        // stop at a match, so the last matching row wins.
        spinnerPattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strPattern = spinnerPattern.getSelectedItem().toString();

                txtPattern.setText(strPattern);

                // Recomputed here from the same three selections, so it matches the value built in
                // the rim listener.
                integratedValue = selected_tyresize +"/" +selected_profile+" R"+selected_rimsize;

                for (int i = 0; i < listTyreSize.size(); i++){
                    if(listTyreSize.get(i).get("ts_size").equalsIgnoreCase(integratedValue)
                            && listTyreSize.get(i).get("ts_pattern").equalsIgnoreCase(strPattern)){
                        strTyreId = listTyreSize.get(i).get("id");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rlType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spnType.performClick();
            }
        });

        // Uses the selected position to index listTypeId and switches between the support form and
        // the query box to match the id.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               String strTypeName = spnType.getSelectedItem().toString();

               txtType.setText(strTypeName);
                // The position comes straight from the adapter built in setTypeSpinnerData, so
                // both lists must keep the same order and length.
                strType = listTypeId.get(position);

                if(strType.equalsIgnoreCase("")){
                    llSupportForm.setVisibility(View.VISIBLE);
                    llQuery.setVisibility(View.GONE);
                }
                else if(strType.equalsIgnoreCase("1")){
                    llSupportForm.setVisibility(View.VISIBLE);
                    llQuery.setVisibility(View.GONE);
                }
                else if(strType.equalsIgnoreCase("2")){
                    llSupportForm.setVisibility(View.GONE);
                    llQuery.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rlState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spnState.performClick();
            }
        });

        // Maps the chosen state to its master id, shifting past the placeholder.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strStateName = spnState.getSelectedItem().toString();
                txtState.setText(strStateName);

                // First entry is the "Select State" placeholder
                if(position == 0){
                    strState = "";
                }
                else{
                    // For example, spinner position 3 reads stateList index 2, the third state
                    // loaded.
                    strState = stateList.get(position-1).get("id");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Checks the storage grant through the package manager under the app's package name
        // string, and opens the photo chooser when it is granted. Otherwise it asks for the
        // storage and camera permissions if any is missing, and the user taps again after
        // granting.
        rlTyreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permissionCheck = context.getPackageManager().checkPermission(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "com.welsara");
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    selectImage1();
                } else {
                    if (!hasPermissions(context, PERMISSIONS)) {
                        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
                    }
                }
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAlert();
            }
        });

        // Sends type "1" or an empty type through full validation and the support request. Type
        // "2" needs only a non-empty query before the sales request is sent.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(strType.equalsIgnoreCase("1") || strType.equalsIgnoreCase("")){
                    if (isValidDetails()) {
                        sendSupportData();
                    }
                }
                else if(strType.equalsIgnoreCase("2")){
                    String strQuery = edtQuery.getText().toString().trim();
                    if(!strQuery.equalsIgnoreCase("")){
                        sendSalesData();
                    }
                    else{
                        Toast.makeText(context, "Please enter query",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Requires all twelve inputs to be non-empty, then checks the email format and a mobile number
     * of at least ten characters. On failure it shows a single toast for the first problem found.
     * The tyre size and pattern are not checked here, so size_id may go out empty.
     */
    private boolean isValidDetails() {
        String strName = edtName.getText().toString().trim();
        String strEmail = edtEmail.getText().toString().trim();
        String strMobile = edtMobile.getText().toString().trim();
        String strCarManufacturer =edtCarManufacturer.getText().toString().trim();
        String strCarModel =edtCarModel.getText().toString().trim();
        String strOdmeterReading =edtOdometer.getText().toString().trim();
        String strNOC =edtNOC.getText().toString().trim();
        String strTyreSerialNumber =etTyreSerialNumber.getText().toString().trim();
        String strCity=edtCity.getText().toString().trim();
        boolean value = false;
        if (!strName.equalsIgnoreCase("") && !strEmail.equalsIgnoreCase("") && !strMobile.equalsIgnoreCase("") &&  !strTyreSerialNumber.equalsIgnoreCase("") &&
                !strCarManufacturer.equalsIgnoreCase("") && !strCarModel.equalsIgnoreCase("") && !strOdmeterReading.equalsIgnoreCase("") && !strDOP.equalsIgnoreCase("") &&
                !strDOC.equalsIgnoreCase("") && !strNOC.equalsIgnoreCase("") && !strCity.equalsIgnoreCase("") && !strState.equalsIgnoreCase("")) {
            if (!AppUtils.isEmailValid(strEmail)) {
                Toast.makeText(context, R.string.validEmail, Toast.LENGTH_SHORT).show();
            } else if (strMobile.length() < 10) {
                Toast.makeText(context, "Mobile number should be 10 digit long", Toast.LENGTH_SHORT).show();
            } else {
                value = true;
            }

        } else {
            // The order of these checks sets which missing field is named first. For example, an
            // empty email with an empty city reports only the email.
            if(strName.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter name", Toast.LENGTH_SHORT).show();
            }
            else if(strEmail.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter email", Toast.LENGTH_SHORT).show();
            }
            else if(strMobile.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter mobile number", Toast.LENGTH_SHORT).show();
            }
            else if(strTyreSerialNumber.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter tyre serial number", Toast.LENGTH_SHORT).show();
            }
            else if(strCarManufacturer.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter car manufacturer", Toast.LENGTH_SHORT).show();
            }
            else if(strCarModel.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter car model", Toast.LENGTH_SHORT).show();
            }
            else if(strOdmeterReading.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter odometer reading", Toast.LENGTH_SHORT).show();
            }
            else if(strDOP.equalsIgnoreCase("")){
                Toast.makeText(context, "Please select date of purchase", Toast.LENGTH_SHORT).show();
            }
            else if(strDOC.equalsIgnoreCase("")){
                Toast.makeText(context, "Please select date of complaint", Toast.LENGTH_SHORT).show();
            }
            else if(strNOC.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter nature of complaint", Toast.LENGTH_SHORT).show();
            }
            else if(strCity.equalsIgnoreCase("")){
                Toast.makeText(context, "Please enter city name", Toast.LENGTH_SHORT).show();
            }
            else if(strState.equalsIgnoreCase("")){
                Toast.makeText(context, "Please select state", Toast.LENGTH_SHORT).show();
            }
        }
        return value;
    }

    /**
     * Asks before removing the image. Clearing path is what detaches it from the upload, because
     * getByteData checks path. The views are also reset, while mFileTemp is left in place.
     */
    private void showDeleteAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("DELETE !");
        builder.setMessage("Are you sure you want to delete this image?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    path = "";
                    imgTyreBackImg.setImageResource(android.R.color.transparent);
                    imgSelectedTyre.setImageResource(R.drawable.image_icon);
                    imgDelete.setVisibility(View.GONE);
                }
                catch (Exception e){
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

    /**
     * Shows a three-item chooser and dispatches by comparing the tapped label with the item
     * strings.
     */
    private void selectImage1() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item)
            {
                if (items[item].equals("Take Photo")) {
                    dispatchTakePictureIntent();
                }
                else if (items[item].equals("Choose from Library")) {
                    openGallery();
                }
                else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Starts the camera only when some activity can handle the capture intent. createImageFile
     * sets mCurrentPhotoPath and mFileTemp before launch, so the result handler finds the photo
     * there.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, and then no camera is started.
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app. Otherwise
                // getUriForFile throws and the capture does not start.
                Uri photoURI = FileProvider.getUriForFile(context,
                        "com.welsara.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            }
        }
    }

    /**
     * Creates an empty timestamped .jpg in the app-specific external Pictures directory and
     * records it as the camera target. Any failure is logged and the method returns null.
     */
    private File createImageFile() throws IOException {
        File image = null;
        // Create an image file name
        try{
            // The timestamp is given to the second, and createTempFile adds its own unique part
            // between the prefix and the suffix, so two captures within the same second still get
            // different names.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            // Both fields are set here, so the saved state and the display step point to the new
            // capture file.
            mCurrentPhotoPath = image.getAbsolutePath();
            mFileTemp = image;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Opens a picker for any image type. The chosen content URI comes back in onActivityResult
     * under REQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Copies the input in 1024-byte chunks until read returns -1, writing only the bytes read on
     * each pass. It closes neither stream, so the caller owns them.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException
    {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Broadcasts a media scan request for the camera file so that the system media index can pick
     * it up. Any exception is only logged.
     */
    private void galleryAddPic() {
        try{
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch only prepares mFileTemp. The shared block below then decides whether anything
        // is shown.
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // Copies the picked image into a new timestamped local file instead of keeping the
                // content URI. The result code isn't checked, so any failure, including a null
                // data intent, ends in the catch and is only logged, with no image attached.
                try {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                                "Yokohama");
                        mediaStorageDir.mkdirs();
                        // Gallery copies get a timestamped .png name, in a subdirectory of
                        // external storage when it is mounted and in the private files directory
                        // otherwise.
                        mFileTemp = new File(mediaStorageDir, "QR_" + timeStamp + ".png");
                    } else {
                        mFileTemp = new File(context.getFilesDir(), "QR_" + timeStamp + ".png");
                    }
                    try (InputStream inputStream = context.getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        FragmentAddSupport.copyStream(inputStream, fileOutputStream);
                    }
                } catch (Exception e) {
                    Log.e("ContentValues", "Error while creating temp file", e);
                    // nothing was copied, so nothing is attached
                    return;
                }
                break;
            // The camera already wrote into mFileTemp, which was set by createImageFile or
            // restored in onCreateView, so this case only requests the media scan.
            case REQUEST_CODE_TAKE_PICTURE:
                galleryAddPic();
                break;
        }
        // A picked or taken photo, now in mFileTemp, is shown and kept for the upload, which sends
        // what imgSelectedTyre shows.
        if (resultCode == Activity.RESULT_OK) {
            // Decodes the whole file at full size. decodeFile returns null for an unreadable file,
            // and the view is then left empty while path stays set.
            path = mFileTemp.getPath();
            imgSelectedTyre.setImageBitmap(BitmapFactory.decodeFile(path));
            imgDelete.setVisibility(View.VISIBLE);
        }
        if(requestCode == 100 && resultCode == 200){
            getActivity().finish();
        }
    }

    /**
     * Posts the support form when a network is available. The cancel-proof progress dialog is
     * dismissed on every response and error path.
     */
    private void sendSupportData() {
        if(AppUtils.isNetworkAvailable(context)) {
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            // A new request queue is created for each submit and stopped once its request is done.
            RequestQueue rQueue = Volley.newRequestQueue(context);
            rQueue.addRequestFinishedListener(finished -> rQueue.stop());
            // The endpoint is the base URL plus the support path, both read from string resources.
            // The sales query posts to the same endpoint.
            String url = getString(R.string.url_base)+getString(R.string.url_add_support);
            final VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            pDialog.dismiss();
                            try {
                                // Decodes the body with the platform default charset. The outcome
                                // is read from CommandResult.success, where only "1" counts as
                                // success.
                                String resultResponse = new String(response.data);
                                JSONObject result = new JSONObject(resultResponse);
                                Log.e("data", "****" + result);
                                JSONObject statusObj = result.getJSONObject("CommandResult");
                                if(statusObj.getString("success").equalsIgnoreCase("1")){
                                    // On success it broadcasts this action, opens the thank-you
                                    // screen with from set to "2" and finishes the host activity.
                                    Intent finishRegistrationValue = new Intent("com.package.ACTION_FINISH_WARRANTY");
                                    getActivity().sendBroadcast(finishRegistrationValue);
                                    Intent i = new Intent(context, ThankYouActivity.class);
                                    i.putExtra("from","2");
                                    startActivity(i);
                                    getActivity().finish();
                                }
                                else{
                                    // When success isn't "1", the server's message is shown and
                                    // the form stays open for another try.
                                    Toast.makeText(context, statusObj.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception ex){
                               pDialog.dismiss();
                               ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pDialog.dismiss();
                            // With no response, the exact error class picks the text, so a
                            // subclass of either error type falls back to "Unknown error". With a
                            // response, the body must be JSON with status and message. For
                            // example, a 401 carrying message "Expired" shows "Expired Please
                            // login again".
                            NetworkResponse networkResponse = error.networkResponse;
                            String errorMessage = "Unknown error";

                            if(networkResponse == null) {
                                if(error.getClass().equals(TimeoutError.class)) {
                                    errorMessage = "Request timeout";
                                }
                                else if(error.getClass().equals(NoConnectionError.class)) {
                                    errorMessage = "Failed to connect server";
                                }
                            }
                            else {
                                String result = new String(networkResponse.data);
                                try {
                                    JSONObject response = new JSONObject(result);
                                    String status = response.getString("status");
                                    String message = response.getString("message");

                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);

                                    // Status codes other than these four keep "Unknown error" even
                                    // when the body parsed. A body that isn't JSON skips this
                                    // mapping entirely.
                                    if (networkResponse.statusCode == 404) {
                                        errorMessage = "Resource not found";
                                    }
                                    else if (networkResponse.statusCode == 401) {
                                        errorMessage = message+" Please login again";
                                    }
                                    else if (networkResponse.statusCode == 400) {
                                        errorMessage = message+" Check your inputs";
                                    }
                                    else if (networkResponse.statusCode == 500) {
                                        errorMessage = message+" Something is getting wrong";
                                    }
                                } catch (JSONException e) {
                                    pDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                            // The resulting text is logged and shown to the user.
                            Log.i("Error", errorMessage);
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    }) {
                // Adds the authorization token from AppUtils to every submit.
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
                        // The tyre id comes from the pattern lookup, and the pattern is taken from
                        // the displayed text rather than from the spinner.
                        params.put("size_id", strTyreId);
                        params.put("tyrePattern", txtPattern.getText().toString().trim());
                        params.put("tyre_serial_number", etTyreSerialNumber.getText().toString().trim());
                        params.put("car_manufacturer_id", edtCarManufacturer.getText().toString().trim());
                        params.put("car_model_id", edtCarModel.getText().toString().trim());
                        params.put("odometer_reading", edtOdometer.getText().toString().trim());
                        params.put("purchase_date", strDOP);
                        params.put("complaint_date", strDOC);
                        params.put("complaint_nature", edtNOC.getText().toString().trim());
                        // The executive comment and the query are sent blank because the support
                        // form doesn't collect them.
                        params.put("executive_comment", "");
                        params.put("user_id",AppUtils.getUserId(context));
                        params.put("user_role",AppUtils.getUserType(context));
                        params.put("type",strType);
                        params.put("query","");
                        params.put("customer_name",edtName.getText().toString().trim());
                        params.put("customer_email",edtEmail.getText().toString().trim());
                        params.put("customer_mobile",edtMobile.getText().toString().trim());
                        params.put("customer_city",edtCity.getText().toString().trim());
                        params.put("state_id",strState);

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    Drawable drawable = null;
                    try {
                        if(!path.equalsIgnoreCase("")){
                            drawable = imgSelectedTyre.getDrawable();
                            params.put("tyre_image", new DataPart("file_invoice.jpg", AppHelper.getFileDataFromDrawable(context, drawable),  "image/jpeg"));
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return params;
                }
            };

            // Uses a 60-second timeout and zero retries, so the form is posted once and a timeout
            // ends in the "Request timeout" message. The backoff multiplier has no effect when
            // there are no retries.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(60),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Turns off response caching so that each submit reaches the server.
            multipartRequest.setShouldCache(false);
            rQueue.add(multipartRequest);
        }
        else{
            // No request or dialog is created while offline. Only the network problem message is
            // shown.
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the sales query to the same endpoint with the same response and error handling as the
     * support request. Only the type, the user fields and the query carry values.
     */
    private void sendSalesData() {
        if(AppUtils.isNetworkAvailable(context)) {
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

            RequestQueue rQueue = Volley.newRequestQueue(context);
            // Like the support request, this uses its own queue that stops once the request
            // finishes.
            rQueue.addRequestFinishedListener(finished -> rQueue.stop());
            String url = getString(R.string.url_base)+getString(R.string.url_add_support);
            final VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            pDialog.dismiss();
                            try {
                                String resultResponse = new String(response.data);
                                JSONObject result = new JSONObject(resultResponse);
                                Log.e("data", "****" + result);
                                JSONObject statusObj = result.getJSONObject("CommandResult");
                                if(statusObj.getString("success").equalsIgnoreCase("1")){
                                    Intent finishRegistrationValue = new Intent("com.package.ACTION_FINISH_WARRANTY");
                                    getActivity().sendBroadcast(finishRegistrationValue);
                                    Intent i = new Intent(context, ThankYouActivity.class);
                                    i.putExtra("from","2");
                                    startActivity(i);
                                    getActivity().finish();
                                }
                                else{
                                    Toast.makeText(context, statusObj.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception ex){
                                pDialog.dismiss();
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pDialog.dismiss();
                            NetworkResponse networkResponse = error.networkResponse;
                            String errorMessage = "Unknown error";

                            if(networkResponse == null) {
                                if(error.getClass().equals(TimeoutError.class)) {
                                    errorMessage = "Request timeout";
                                }
                                else if(error.getClass().equals(NoConnectionError.class)) {
                                    errorMessage = "Failed to connect server";
                                }
                            }
                            else {
                                String result = new String(networkResponse.data);
                                try {
                                    JSONObject response = new JSONObject(result);
                                    String status = response.getString("status");
                                    String message = response.getString("message");

                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);

                                    if (networkResponse.statusCode == 404) {
                                        errorMessage = "Resource not found";
                                    }
                                    else if (networkResponse.statusCode == 401) {
                                        errorMessage = message+" Please login again";
                                    }
                                    else if (networkResponse.statusCode == 400) {
                                        errorMessage = message+" Check your inputs";
                                    }
                                    else if (networkResponse.statusCode == 500) {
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
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", AppUtils.getAuthorizationToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        // Every support field is sent blank so the server receives the same
                        // parameter names. City and state are not sent for a sales query.
                        params.put("size_id", "");
                        params.put("tyrePattern", "");
                        params.put("tyre_serial_number", "");
                        params.put("car_manufacturer_id","");
                        params.put("car_model_id", "");
                        params.put("odometer_reading","");
                        params.put("purchase_date", "");
                        params.put("complaint_date", "");
                        params.put("complaint_nature", "");
                        params.put("executive_comment", "");
                        params.put("user_id",AppUtils.getUserId(context));
                        params.put("user_role",AppUtils.getUserType(context));
                        params.put("type",strType);
                        // The query text was already checked as non-empty before this request was
                        // built.
                        params.put("query",edtQuery.getText().toString().trim());
                        params.put("customer_name","");
                        params.put("customer_email","");
                        params.put("customer_mobile","");

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // Returns an empty map, so no file part is attached even when an image is
                    // displayed.
                    Map<String, DataPart> params = new HashMap<>();
                    return params;
                }
            };

            // Uses the same single attempt with a 60-second timeout as the support request.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(60),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            multipartRequest.setShouldCache(false);
            rQueue.add(multipartRequest);
        }
        else{
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }


}
