/*
 * STAND-IN for the picker screen of com.github.dhaval2404:imagepicker (Dhaval2404's ImagePicker
 * 2.x), which no package registry reachable for this build serves. ImagePicker's intent opens it.
 * It must be declared in the app's manifest, e.g.
 *   <activity android:name="com.github.dhaval2404.imagepicker.ImagePickerActivity"
 *       android:exported="false" android:theme="@android:style/Theme.Translucent.NoTitleBar"/>
 *
 * It asks "Camera" or "Gallery". Camera: asks for the CAMERA permission, then ACTION_IMAGE_CAPTURE
 * with EXTRA_OUTPUT = a FileProvider Uri (authority com.welsara.fileprovider) of a new file under
 * getExternalFilesDir(Pictures). Gallery: ACTION_GET_CONTENT for image/* (ACTION_PICK when nothing
 * handles that). The chosen image is turned upright (EXIF), scaled down to the builder's
 * maxResultSize, saved as JPEG under the builder's compress() size where the quality allows, and
 * returned with RESULT_OK and a file:// Uri of that JPEG as the result Intent's data (the path is
 * also in the "extra.file_path" extra). Failures return ImagePicker.RESULT_ERROR with a message
 * in "extra.error"; backing out returns RESULT_CANCELED. crop() has no screen here: the whole
 * image is kept.
 */
package com.github.dhaval2404.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    /**
     * The builder writes this extra, but nothing in this activity reads it, so a crop request does
     * not change the result. The library opens a crop screen when it is true.
     */
    static final String EXTRA_CROP = "extra.crop";
    static final String EXTRA_MAX_SIZE_KB = "extra.max_size_kb";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";
    static final String EXTRA_ERROR = "extra.error";
    static final String EXTRA_FILE_PATH = "extra.file_path";

    private static final String TAG = "ImagePickerActivity";
    /**
     * This is a fixed authority, while the library's camera path builds its own from the package
     * name. FileProvider.getUriForFile throws when no provider with this authority covers the
     * picture folder, or the cache "images" fallback. The general catch in startCamera then
     * finishes with RESULT_ERROR.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.welsara.fileprovider";
    private static final String STATE_CAMERA_FILE = "state.camera_file";
    private static final String STATE_WAITING = "state.waiting";

    private static final int REQUEST_CAMERA = 4101;
    private static final int REQUEST_GALLERY = 4102;
    private static final int REQUEST_CAMERA_PERMISSION = 4103;

    /** The file the camera app writes into. */
    private File cameraFile;
    /** True once a choice was made and the camera, gallery or permission answer is awaited. */
    private boolean waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path == null ? null : new File(path);
            waiting = savedInstanceState.getBoolean(STATE_WAITING, false);
        }
        if (!waiting) {
            showChooser();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
        outState.putBoolean(STATE_WAITING, waiting);
    }

    private void showChooser() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Select Image")
                .setItems(new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        waiting = true;
                        if (which == 0) {
                            startCameraWithPermission();
                        } else {
                            startGallery();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                })
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    private void startCameraWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finishWithError("Camera permission is needed to take a photo");
        }
    }

    private void startCamera() {
        try {
            cameraFile = newImageFile("CAMERA_");
            Uri outputUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            finishWithError("No camera app found");
        } catch (Exception e) {
            Log.e(TAG, "Can't start the camera", e);
            finishWithError("Can't start the camera: " + e.getMessage());
        }
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        }
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            finishWithError("No gallery app found");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && cameraFile != null) {
                cameraFile.delete();
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File source;
            if (requestCode == REQUEST_CAMERA) {
                source = cameraFile;
                if (source == null || !source.exists() || source.length() == 0) {
                    finishWithError("The camera returned no photo");
                    return;
                }
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    finishWithError("No image was chosen");
                    return;
                }
                source = copyToFile(uri);
            }
            File result = processImage(source);
            if (source != result) {
                source.delete();
            }
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(result));
            intent.putExtra(EXTRA_FILE_PATH, result.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Can't read the image", e);
            finishWithError("Can't read the image: " + e.getMessage());
        }
    }

    private void finishWithError(String message) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ERROR, message);
        setResult(ImagePicker.RESULT_ERROR, intent);
        finish();
    }

    private File imageDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getCacheDir(), "images");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Can't create " + dir);
        }
        return dir;
    }

    private File newImageFile(String prefix) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile(prefix + timeStamp + "_", ".jpg", imageDir());
    }

    private File copyToFile(Uri uri) throws IOException {
        File file = newImageFile("PICK_");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    /**
     * Decodes source, turns it upright, scales it to fit the maximum size and writes it as a JPEG
     * small enough for the size limit where the quality allows.
     */
    private File processImage(File source) throws IOException {
        Intent request = getIntent();
        int maxWidth = request.getIntExtra(EXTRA_MAX_WIDTH, 0);
        int maxHeight = request.getIntExtra(EXTRA_MAX_HEIGHT, 0);
        long maxSizeKb = request.getLongExtra(EXTRA_MAX_SIZE_KB, 0);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image");
        }

        // Decode at a power-of-two reduction that still covers the wanted size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image");
        }

        Matrix matrix = new Matrix();
        int rotation = exifRotation(source);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (rotation == 90 || rotation == 270) {
            width = bitmap.getHeight();
            height = bitmap.getWidth();
        }
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
            matrix.postScale(scale, scale);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        int quality = 100;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSizeKb > 0 && bytes.size() > maxSizeKb * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();

        File result = newImageFile("IMG_");
        FileOutputStream out = new FileOutputStream(result);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        return result;
    }

    private static int exifRotation(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't read the orientation of " + file, e);
        }
        return 0;
    }
}
