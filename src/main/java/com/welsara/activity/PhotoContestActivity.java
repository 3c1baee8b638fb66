/*
 * Shows a month-by-month photo gallery loaded from a server, and lets the user add a photo by
 * camera or gallery or delete one, reloading the list after each change. Startup calls
 * hitGetPhotos for the current month; its response decides whether the upload control shows and
 * fills a two-column grid through initRecyclerView. Picking a month in showMonthList reloads that
 * month. An upload runs selectImage1, then the camera or gallery, then onActivityResult and
 * uploadPhotoApi; a delete runs showDeleteMessage and then hitDeletePhoto, and both reload
 * shownMonth on success. mFileTemp and mCurrentPhotoPath carry the photo file from launching the
 * camera or gallery to its result, and showLargePreview downloads a full image off the UI thread
 * into a zoomable dialog.
 */
package com.welsara.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.github.chrisbanes.photoview.PhotoView;
import com.welsara.R;
import com.welsara.adapter.PhotosAdapter;
import com.welsara.fragments.FragmentTyrePhotos;
import com.welsara.models.PhotoModel;
import com.welsara.utils.AppHelper;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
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

public class PhotoContestActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound in findIds to the same view id as rvDashboardItems.
     */
    private RecyclerView rvPhotos;
    /**
     * noPhotos is shown in place of the grid whenever a load returns no items, reports failure,
     * cannot be parsed or ends in a network error.
     */
    private TextView tvSelectMonth, noPhotos;
    /**
     * Shows the picked or taken photo, decoded from mFileTemp, just before it is uploaded.
     */
    private ImageView ivImageContest;
    /**
     * The file whose path onActivityResult decodes and uploads. createImageFile sets it for the
     * camera, the gallery branch points it at a new copy, and onCreate rebuilds it from the saved
     * path after recreation.
     */
    private File mFileTemp;
    /**
     * Request codes let onActivityResult tell a gallery pick (0x1) from a camera shot (0x2); they
     * must stay distinct.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;

    String path = "";
    /**
     * Absolute path of the camera's target file; the empty string means no camera file was made
     * yet, which the isEmpty check in onCreate relies on. galleryAddPic scans this path.
     */
    String mCurrentPhotoPath = "";

    private Bitmap bitmap = null;
    private String final_photo_path = "";
    /**
     * The photo grid; it is visible only when the last load returned a non-empty data array.
     */
    private RecyclerView rvDashboardItems;
    /**
     * Set by showLargePreview to the dialog's zoomable view, and written later by MyAsyncTask on
     * the UI thread.
     */
    private PhotoView photoView;
    /**
     * Holds can_add from the last list response; only the value "1" makes the upload control
     * visible.
     */
    private String can_add;
    /**
     * Holds can_delete from the last list response and is passed unchanged to PhotosAdapter on
     * each list build.
     */
    private String can_delete;
    /**
     * The month (1 to 12) loaded last, which tvSelectMonth shows; refreshes after an upload or
     * delete reload it.
     */
    private int shownMonth;

    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final String IMAGE_EXTENSION = "jpg";
    public static final String GALLERY_DIRECTORY_NAME = "YSS";
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final int MEDIA_TYPE_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The camera file path is restored before findIds and the first load, so a shot that
        // finishes after the screen was recreated still finds its file.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competetion);
        // The camera may return to a recreated screen: its file comes back from the saved state.
        if (savedInstanceState != null && !savedInstanceState.getString("mCurrentPhotoPath", "").isEmpty()) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            mFileTemp = new File(mCurrentPhotoPath);
        }

        // findIds must run before currentMonth(true), because that call writes tvSelectMonth and
        // would otherwise hit a null view.
        findIds();

        // Calendar months are 0-based, so adding 1 gives the 1 to 12 value the server expects: in
        // October currentMonth returns 9 and the request sends month 10.
        Integer currentMont = currentMonth(true) + 1;
        hitGetPhotos(currentMont, true);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty path is saved too; onCreate skips it because of its isEmpty check.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Returns the 0-based Calendar month (0 for January) while the label uses the matching short
     * name; callers add 1 themselves. With call_api true it also writes "Selected Month : " plus
     * the name, for example "Oct" when the returned value is 9.
     */
    private Integer currentMonth(boolean call_api) {
        String month_name = "";
        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH);

        // The switch is keyed on the 1-based number, so case 1 is January even though
        // Calendar.MONTH reports it as 0.
        switch ((currentMonth + 1)) {
            case 1:
                month_name = "Jan";
                break;
            case 2:
                month_name = "Feb";
                break;
            case 3:
                month_name = "Mar";
                break;
            case 4:
                month_name = "Apr";
                break;
            case 5:
                month_name = "May";
                break;
            case 6:
                month_name = "Jun";
                break;
            case 7:
                month_name = "Jul";
                break;
            case 8:
                month_name = "Aug";
                break;
            case 9:
                month_name = "Sep";
                break;
            case 10:
                month_name = "Oct";
                break;
            case 11:
                month_name = "Nov";
                break;
            case 12:
                month_name = "Dec";
                break;
        }
        if (call_api) {
            tvSelectMonth.setText("Selected Month : " + month_name);
        }
        return currentMonth;
    }

    /**
     * Loads the photos for one month, with month in 1 to 12. showProgress only controls whether the
     * progress dialog is shown; the refreshes after an upload or delete pass false so they run
     * without it.
     */
    private void hitGetPhotos(final int month, boolean showProgress) {
        // Recorded before the request is sent, so a later refresh after an upload or delete
        // reloads this month even if this load fails.
        shownMonth = month;

        // The upload control stays hidden until the response says can_add is "1", so a previous
        // month's permission never lingers while loading.
        findViewById(R.id.rlUpload).setVisibility(View.GONE);
        // A dialog is built on every call but shown only when showProgress is set; the listeners
        // check isShowing before hiding it, so the no-dialog refreshes are unaffected.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        if (showProgress) {
            pDialog.show();
        }

        // Each request gets its own queue, and the finished listener stops it once its single
        // request is done, so the queue's dispatcher threads do not keep running afterwards.
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
        // The endpoint is the base URL resource followed by the gallery path resource.
        String REQUEST_URL = getString(R.string.url_base) + getString(R.string.url_gallery);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, REQUEST_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        findViewById(R.id.rlUpload).setVisibility(View.GONE);

                        // The body is decoded with the platform default charset before JSON
                        // parsing.
                        String resultResponse = new String(response.data);
                        try {
                            if (pDialog.isShowing()) {
                                pDialog.hide();
                            }
                            // The expected shape is an object whose CommandResult member holds
                            // can_add, can_delete, success, data and, on failure, message.
                            JSONObject result = new JSONObject(resultResponse);
                            JSONObject res_obj = result.getJSONObject("CommandResult");

                            Log.e("PhotoContestResponse", "****" + resultResponse);
                            // getString throws JSONException when the key is missing, so a
                            // response without can_add or can_delete lands in the catch below and
                            // shows the empty state.
                            if (res_obj.getString("can_add") != null) {
                                can_add = res_obj.getString("can_add");
                                if (can_add.equals("1")) {
                                    findViewById(R.id.rlUpload).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.rlUpload).setVisibility(View.GONE);
                                }
                            }
                            if (res_obj.getString("can_delete") != null) {
                                can_delete = res_obj.getString("can_delete");
                            }
                            // Only success equal to "1", ignoring case, fills the grid; any other
                            // value shows noPhotos and a toast with the server's message.
                            if (res_obj.getString("success").equalsIgnoreCase("1")) {
                                JSONArray jsonArray = res_obj.getJSONArray("data");
                                // An empty data array counts as success but shows noPhotos instead
                                // of an empty grid.
                                if (jsonArray.length() > 0) {
                                    rvDashboardItems.setVisibility(View.VISIBLE);
                                    noPhotos.setVisibility(View.GONE);
                                    // The grid gets a new adapter built from this array, replacing
                                    // whatever the previous month showed.
                                    initRecyclerView(jsonArray, can_delete);
                                } else {
                                    rvDashboardItems.setVisibility(View.GONE);
                                    noPhotos.setVisibility(View.VISIBLE);
                                }
                            } else {

                                rvDashboardItems.setVisibility(View.GONE);
                                noPhotos.setVisibility(View.VISIBLE);

                                Toast.makeText(PhotoContestActivity.this, res_obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parse failure, missing key or malformed item ends here with the
                            // empty state; the upload control keeps whatever visibility was set
                            // before the exception.
                            rvDashboardItems.setVisibility(View.GONE);
                            noPhotos.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.hide();
                }
                rvDashboardItems.setVisibility(View.GONE);
                noPhotos.setVisibility(View.VISIBLE);
                findViewById(R.id.rlUpload).setVisibility(View.GONE);

                String errorMsg = "Unknown error";
                NetworkResponse response = error.networkResponse;
                // With no HTTP response, a timeout and a failed connection each get their own
                // text, and every other error type keeps "Unknown error".
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    // A body must be JSON with both status and message; if either is missing, the
                    // JSONException keeps "Unknown error". For a 400 whose message is "Bad month"
                    // the text becomes "Bad month Check your inputs", while a code such as 403
                    // keeps "Unknown error".
                    String result = new String(response.data);
                    try {
                        JSONObject jObj = new JSONObject(result);
                        String status = jObj.getString("status");
                        String message = jObj.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (response.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (response.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        findViewById(R.id.rlUpload).setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The Authorization header carries the token from AppUtils as is, with no prefix
                // added here.
                headers.put("Authorization", AppUtils.getAuthorizationToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();
                // These are sent as multipart form fields; month is the 1 to 12 value passed to
                // hitGetPhotos.
                params.put("device_type", "1");
                params.put("user_id", AppUtils.getUserId(PhotoContestActivity.this));
                params.put("user_type", AppUtils.getUserType(PhotoContestActivity.this));
                params.put("month", String.valueOf(month));

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // The list request carries no file parts.
                Map<String, DataPart> params = new HashMap<>();
                return params;
            }
        };

        //adding the request to volley
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so that a reload after an upload or delete always asks the server, and no
        // stale list is reused.
        multipartRequest.setShouldCache(false);
        mRequestQueue.add(multipartRequest);
    }

    /**
     * Builds one PhotoModel per element from its "id" and "image_path" strings. A missing key or
     * non-object element throws before the adapter is set, so the caller's catch shows the empty
     * state rather than a partial list.
     */
    private void initRecyclerView(JSONArray jsonArray, String delete) throws JSONException {
        ArrayList<PhotoModel> photoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = (JSONObject) jsonArray.get(i);
            PhotoModel model = new PhotoModel();
            model.setId(o.getString("id"));
            model.setImage_url(o.getString("image_path"));
            photoList.add(model);
        }

        PhotosAdapter photosAdapter = new PhotosAdapter(photoList, this, delete);
        // A two-column grid, with a new layout manager set on every load.
        rvDashboardItems.setLayoutManager(new GridLayoutManager(this, 2));
        rvDashboardItems.setAdapter(photosAdapter);
    }

    /**
     * Must run after setContentView; it registers this activity as the click listener for the
     * three controls that onClick handles.
     */
    private void findIds() {
        noPhotos = findViewById(R.id.noPhotos);
        rvDashboardItems = findViewById(R.id.rvPhotos);
        rvPhotos = findViewById(R.id.rvPhotos);
        tvSelectMonth = findViewById(R.id.tvSelectMonth);
        findViewById(R.id.rlSelectMonth).setOnClickListener(this);
        findViewById(R.id.rlUpload).setOnClickListener(this);
        findViewById(R.id.rlBack).setOnClickListener(this);

        ivImageContest = findViewById(R.id.ivImageContest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlUpload:
                showAlertDialog();

                break;

            case R.id.rlSelectMonth:
                // currentMonth(false) + 1 gives today's 1-based month without touching the label,
                // so the month list always starts at the current month, whichever month is on
                // screen.
                showMonthList(currentMonth(false) + 1);
                break;
            case R.id.rlBack:
                finish();
                break;
        }
    }

    /**
     * Posts the photo as a multipart "file[]" part with the user fields; on success it reloads the
     * shown month. The progress dialog here is always shown.
     */
    private void uploadPhotoApi(String path) {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Uploading Image...This may take long...");
        pDialog.setTitle("Uploading Image");
        pDialog.show();

        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
        String REQUEST_URL = getString(R.string.url_base) + getString(R.string.url_add_gallery);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, REQUEST_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        // The upload response uses the same CommandResult and success layout as
                        // the list response.
                        String resultResponse = new String(response.data);
                        try {
                            if (pDialog.isShowing()) {
                                pDialog.hide();
                            }
                            JSONObject result = new JSONObject(resultResponse);
                            JSONObject res_obj = result.getJSONObject("CommandResult");
                            Log.e("PhotoContestResponse", "****" + resultResponse);

                            if (res_obj.getString("success").equalsIgnoreCase("1")) {
                                // A successful upload reloads the month shown, without a progress
                                // dialog.
                                hitGetPhotos(shownMonth, false);
                                Toast.makeText(PhotoContestActivity.this, "Photo Uploaded Successfully", Toast.LENGTH_LONG).show();
                            } else {
                                // A failure shows two toasts in turn: a fixed "Failed" and then
                                // the server's message.
                                Toast.makeText(PhotoContestActivity.this, "Failed", Toast.LENGTH_LONG).show();
                                Toast.makeText(PhotoContestActivity.this, res_obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A parse error here is only logged: no toast and no reload.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the list and delete requests, this error path also shows the built
                // message as a toast.
                if (pDialog.isShowing()) {
                    pDialog.hide();
                }

                String errorMsg = "Unknown error";
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(response.data);
                    try {
                        JSONObject jObj = new JSONObject(result);
                        String status = jObj.getString("status");
                        String message = jObj.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (response.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (response.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                Toast.makeText(PhotoContestActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", AppUtils.getAuthorizationToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();
                // The upload sends no month field, only the same user fields as the other
                // requests.
                params.put("device_type", "1");
                params.put("user_id", AppUtils.getUserId(PhotoContestActivity.this));
                params.put("user_type", AppUtils.getUserType(PhotoContestActivity.this));

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (path != null) {
                    try {
                        // The uploaded bytes are the image in the file at path, encoded as JPEG. If
                        // it cannot be read, the request is still sent, just without the file[]
                        // part.
                        params.put("file[]", new DataPart("competetion.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), Drawable.createFromPath(path)), "image/jpeg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return params;
            }
        };

        //adding the request to volley
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        multipartRequest.setShouldCache(false);
        mRequestQueue.add(multipartRequest);
    }

    private void showAlertDialog() {
        // Checks WRITE_EXTERNAL_STORAGE for the package "com.welsara" through PackageManager; when
        // it is granted the source chooser opens at once.
        int permissionResult = this.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.welsara");
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            selectImage1();
        } else {
            // Storage and camera are requested together under request code 1; this method itself
            // does not open the chooser after asking.
            String[] PERMISSIONS = {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
            };

            // The request is made only when hasPermissions returns false for this array.
            if (!FragmentTyrePhotos.hasPermissions(PhotoContestActivity.this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(PhotoContestActivity.this, PERMISSIONS, 1);
            }
        }
    }


    /**
     * The taps are matched by comparing label text, so renaming an entry in items without changing
     * the matching comparison makes that entry do nothing.
     */
    private void selectImage1() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {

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

    private void openGallery() {
        // ACTION_PICK filtered to images; the picked content Uri comes back in the result Intent
        // under REQUEST_CODE_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Launches only when some app handles ACTION_IMAGE_CAPTURE and the target file was created.
     * createImageFile sets mCurrentPhotoPath and mFileTemp before launch, so onActivityResult can
     * find the file the camera writes through EXTRA_OUTPUT.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // getUriForFile throws IllegalArgumentException unless the authority
                // "com.welsara.fileprovider" and the file's directory are configured for the
                // FileProvider.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.welsara.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            }
        }
    }

    /**
     * Creates an empty file named "JPEG_", a yyyyMMdd_HHmmss timestamp, "_", random digits and
     * ".jpg" in the app's external Pictures directory; createTempFile keeps names unique even for
     * two shots in the same second. Any failure is logged and null is returned, leaving both
     * fields unchanged.
     */
    private File createImageFile() throws IOException {
        File image = null;
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Both fields are set before the camera starts, so onSaveInstanceState can keep the
            // path if the screen is destroyed while the camera is in front.
            mCurrentPhotoPath = image.getAbsolutePath();
            mFileTemp = image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch does not check resultCode. A cancelled gallery pick leaves data null and the
        // resulting exception is only logged by the catch. A cancelled camera still triggers a
        // media scan.
        switch (requestCode) {
            // The picked image is copied into a new file so the upload path works on a plain file
            // rather than a content Uri.
            case REQUEST_CODE_GALLERY:
                try {
                    String state;
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                    // With external storage mounted the copy goes into a "Yokohama" folder there;
                    // otherwise it goes into the app's internal files directory.
                    state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {

                        File folder = new File(Environment
                                .getExternalStorageDirectory(), "Yokohama");
                        // The result of mkdirs is not checked; if the folder cannot be made,
                        // opening the output stream throws and the catch below returns.
                        folder.mkdirs();
                        // The name is "QR_" plus a timestamp with a .png extension, but the bytes
                        // are copied unchanged, whatever format the picked image has.
                        mFileTemp = new File(folder, "QR_" + timeStamp + ".png");
                    } else {
                        mFileTemp = new File(getFilesDir(), "QR_" + timeStamp + ".png");
                    }

                    // try-with-resources closes both streams even when the copy throws, and that
                    // exception then reaches the outer catch.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        FragmentTyrePhotos.copyStream(inputStream, fileOutputStream);
                    }

                } catch (Exception e) {
                    Log.e("ContentValues", "Error while creating temp file", e);
                    // nothing was copied, so nothing is shown or uploaded
                    return;
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera has already written into mFileTemp through EXTRA_OUTPUT; this step
                // only asks the media scanner to index that file.
                galleryAddPic();
                break;
        }
        // The picked or taken photo, now in mFileTemp, is shown in ivImageContest and uploaded.
        if (resultCode == RESULT_OK) {
            // decodeFile returns null for a file it cannot decode, which clears the image view,
            // but the upload below is still sent.
            ivImageContest.setImageBitmap(BitmapFactory.decodeFile(mFileTemp.getPath()));
            uploadPhotoApi(mFileTemp.getPath());
        }
    }

    /**
     * Broadcasts a media scan of the camera file so it is indexed by the media store; any
     * exception is only logged.
     */
    private void galleryAddPic() {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the list with the twelve short month names rotated to start at month, where month is 1
     * to 12: month 10 gives Oct, Nov, Dec, Jan and so on up to Sep. A value outside 1 to 12 leaves
     * the list empty, so only CANCEL shows.
     */
    private void showMonthList(int month) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select Month:-");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        if (month == 1) {
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
        } else if (month == 2) {
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
        } else if (month == 3) {
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
        } else if (month == 4) {
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
        } else if (month == 5) {
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
        } else if (month == 6) {
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
        } else if (month == 7) {
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
        } else if (month == 8) {
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
        } else if (month == 9) {
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
        } else if (month == 10) {
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
        } else if (month == 11) {
            arrayAdapter.add("Nov");
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
        } else if (month == 12) {
            arrayAdapter.add("Dec");
            arrayAdapter.add("Jan");
            arrayAdapter.add("Feb");
            arrayAdapter.add("Mar");
            arrayAdapter.add("Apr");
            arrayAdapter.add("May");
            arrayAdapter.add("Jun");
            arrayAdapter.add("Jul");
            arrayAdapter.add("Aug");
            arrayAdapter.add("Sep");
            arrayAdapter.add("Oct");
            arrayAdapter.add("Nov");
        }

        // Cancel leaves the current label and the loaded month as they are.
        builderSingle.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped name, not its position, is mapped back to a number, so the rotation
                // does not affect it: tapping "Jan" in a list starting at Oct (position 3) gives
                // 1.
                String strName = arrayAdapter.getItem(which);
                // The label is updated before the load starts, so it shows the new month even if
                // the request then fails.
                tvSelectMonth.setText("Selected Month : " + strName);
                int selectedMonth = 0;
                if (strName.equalsIgnoreCase("Jan")) {
                    selectedMonth = 1;
                } else if (strName.equalsIgnoreCase("Feb")) {
                    selectedMonth = 2;
                } else if (strName.equalsIgnoreCase("Mar")) {
                    selectedMonth = 3;
                } else if (strName.equalsIgnoreCase("Apr")) {
                    selectedMonth = 4;
                } else if (strName.equalsIgnoreCase("May")) {
                    selectedMonth = 5;
                } else if (strName.equalsIgnoreCase("Jun")) {
                    selectedMonth = 6;
                } else if (strName.equalsIgnoreCase("Jul")) {
                    selectedMonth = 7;
                } else if (strName.equalsIgnoreCase("Aug")) {
                    selectedMonth = 8;
                } else if (strName.equalsIgnoreCase("Sep")) {
                    selectedMonth = 9;
                } else if (strName.equalsIgnoreCase("Oct")) {
                    selectedMonth = 10;
                } else if (strName.equalsIgnoreCase("Nov")) {
                    selectedMonth = 11;
                } else if (strName.equalsIgnoreCase("Dec")) {
                    selectedMonth = 12;
                }
                // A month picked by the user always loads with the progress dialog.
                hitGetPhotos(selectedMonth, true);
                dialog.dismiss();

            }
        });
        builderSingle.show();
    }

    /**
     * Public, so code outside this class can start a delete; nothing is sent unless the user taps
     * OK.
     */
    public void showDeleteMessage(final String id) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Delete Image");
        adb.setMessage("Are you sure want to delete message");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hitDeletePhoto(id);
                dialog.dismiss();
            }
        });

        adb.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Posts one photo id for deletion and reloads the shown month on success. Errors are only
     * logged, with no toast, once the progress dialog is hidden.
     */
    private void hitDeletePhoto(String id) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Deleting Image...");
        pDialog.show();

        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
        String REQUEST_URL = getString(R.string.url_base) + getString(R.string.url_delete_gallery);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, REQUEST_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);
                        try {
                            if (pDialog.isShowing()) {
                                pDialog.hide();
                            }
                            JSONObject result = new JSONObject(resultResponse);
                            JSONObject res_obj = result.getJSONObject("CommandResult");
                            Log.e("PhotoDeleteResponse", "****" + resultResponse);

                            if (res_obj.getString("success").equalsIgnoreCase("1")) {
                                // As after an upload, the refresh reloads the month shown.
                                hitGetPhotos(shownMonth, false);

                                Toast.makeText(PhotoContestActivity.this, "Deleted Successfully", Toast.LENGTH_LONG).show();
                            } else {
                                // The failure toast is fixed text; the server's message is not
                                // shown for a delete.
                                Toast.makeText(PhotoContestActivity.this, "Could not Delete", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // A parse error is only logged, and the list is not reloaded.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing()) {
                    pDialog.hide();
                }

                String errorMsg = "Unknown error";
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(response.data);
                    try {
                        JSONObject jObj = new JSONObject(result);
                        String status = jObj.getString("status");
                        String message = jObj.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (response.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (response.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", AppUtils.getAuthorizationToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();
                params.put("device_type", "1");
                params.put("user_id", AppUtils.getUserId(PhotoContestActivity.this));
                params.put("user_type", AppUtils.getUserType(PhotoContestActivity.this));
                // Only one id is sent, under the indexed key gallery_ids[0].
                params.put("gallery_ids[0]", id);

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                return params;
            }
        };

        //adding the request to volley
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        multipartRequest.setShouldCache(false);
        mRequestQueue.add(multipartRequest);
    }

    /**
     * Inflates the preview layout, starts the image download and shows the dialog at once, so it
     * appears empty until the bitmap arrives; the close control dismisses it.
     */
    public void showLargePreview(String imageUrl) {

        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
        // photoView must be assigned before the task starts, because the task reads this field
        // when it posts the bitmap.
        photoView = mView.findViewById(R.id.imageView);
        MyAsyncTask mAsyncTast = new MyAsyncTask();
        mAsyncTast.execute(imageUrl);
        mBuilder.setView(mView);
        final androidx.appcompat.app.AlertDialog mDialog = mBuilder.create();
        mView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Opens the URL and decodes the stream into a Bitmap. This is blocking network I/O, which
     * Android refuses on the main thread, so only MyAsyncTask calls it. An IOException, or data
     * that cannot be decoded, yields null.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e("ContentValues", "Error getting bitmap", e);
        }
        return bm;
    }

    /**
     * Downloads the bitmap in doInBackground and hands it to the UI thread with runOnUiThread,
     * since views may only be changed there; a null bitmap leaves the preview empty.
     */
    private class MyAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Written on the background thread and read inside the Runnable posted to the UI thread.
         */
        Bitmap bm;

        @Override
        protected Void doInBackground(String... params) {
            bm = getImageBitmap(params[0]);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photoView.setImageBitmap(bm);
                }
            });
            return null;
        }
    }
}
