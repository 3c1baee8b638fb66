/*
 * Collects up to five tyre-claim photos (serial number, defect and three extra slots), each picked
 * and cropped through ImagePicker and shown with Picasso, and keeps each photo's file path in its
 * own string field. Tapping a slot sets SerialNumber and imageView before the picker starts, and
 * the result callback reads both to decide which preview, path field and delete icon to update. On
 * entry, paths saved earlier through AppUtils are restored into the previews. Prev and Next merge
 * the five paths into the claim JSON passed in the arguments, save it through AppUtils, and then
 * either pop back or open FragmentStatus.
 */
package com.welsara.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.github.dhaval2404.imagepicker.ImagePicker
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.welsara.R
import com.welsara.utils.AppUtils

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * The class-wide suppression covers deprecated platform calls used below, such as
 * getFragmentManager, startActivityForResult and getExternalStorageDirectory.
 */
@Suppress("DEPRECATION")
class FragmentTyrePhotos:Fragment() {
    /**
     * Host activity, assigned in onCreateView; most methods dereference it with !!, so it must be
     * set before any of them run.
     */
    var context: Activity? = null
    var tvPrev: TextView? = null
    var tvNext:TextView? = null
    var bundle: Bundle? = null
    private var fragmentManager: FragmentManager? = null
  private  var fragmentTransaction: FragmentTransaction? = null
    /**
     * Tap targets for the five slots; each click listener gives its slot a number from 1 to 5.
     */
    var RlTYreSerialNo: RelativeLayout? = null
    var RlTYreDefect: RelativeLayout? = null
    var RlExtra1: RelativeLayout? = null
    var RlExtra2: RelativeLayout? = null
    var RlExtra3: RelativeLayout? = null
    /**
     * Placeholder icons that showDeleteAlert resets to image_icon when a slot is cleared.
     */
    var imgTyreSerialNo: ImageView? = null
    var imgTyreDefect: ImageView? = null
    var imgExtra1: ImageView? = null
    var imgExtra2: ImageView? = null
    var imgExtra3: ImageView? = null
    /**
     * Preview views that Picasso loads the chosen photo into; one of them is copied into imageView
     * when its slot is tapped.
     */
    var img_RlTYreSerialNo: ImageView? = null
    var img_RlTYreDefect: ImageView? = null
    var img_RlExtra1: ImageView? = null
    var img_RlExtra2: ImageView? = null
    var img_RlExtra3: ImageView? = null
    /**
     * Delete icons; each is made visible once its slot has a path and hidden again after a
     * confirmed delete.
     */
    var imgDelete_1: ImageView? = null
    var imgDelete_2: ImageView? = null
    var imgDelete_3: ImageView? = null
    var imgDelete_4: ImageView? = null
    var imgDelete_5: ImageView? = null
    /**
     * Slot currently being filled, 1 to 5; while it is still 0, processPhoto shows the image but
     * records no path.
     */
    var SerialNumber = 0
    /**
     * Target preview for the next picker result, set together with SerialNumber in each slot's
     * click listener.
     */
    var imageView: ImageView? = null
    /**
     * Working photo file; init points it at a fixed temp file, and createImageFile and
     * captureImage replace it with the file they create.
     */
    private var mFileTemp: File? = null
    var path: String? = ""
    /**
     * An empty string means the slot has no photo; tvNext requires the first four to be non-empty,
     * and the fifth is optional.
     */
    var img_RlTYreSerialNoPath = ""
    var img_RlTYreDefectPath = ""
    var img_RlExtra1Path = ""
    var img_RlExtra2Path = ""
    var img_RlExtra3Path = ""
    /**
     * Absolute path of the last file made by createImageFile; galleryAddPic and setPic both read
     * from it.
     */
    var mCurrentPhotoPath = ""
    private var bitmap: Bitmap? = null
    /**
     * Permission set in the form hasPermissions takes.
     */
    var PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    var PERMISSION_ALL = 1

    /**
     * context is assigned first, because init may need it for filesDir; init must run before
     * setPreviousFilledData and setListener, because both dereference the views it looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tyre_photos, container, false)
        context = activity
        init(view)
        setHasOptionsMenu(true)
        setPreviousFilledData()
        setListener()
        return view
    }

    private fun init(view: View) {
        // Clears the two required paths on every view creation; setPreviousFilledData then refills
        // them from saved data.
        img_RlTYreSerialNoPath = ""
        img_RlTYreDefectPath = ""
        bundle = arguments
        fragmentManager = getFragmentManager()
        var file: File? = null

        // The temp file lives in the external storage root when it is mounted, and in the app's
        // private files directory otherwise, under the same file name.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
             file = File(
                externalStorageDirectory,
                Companion.TEMP_PHOTO_FILE_NAME
            )
        } else {
            file = File(context!!.filesDir, Companion.TEMP_PHOTO_FILE_NAME)
        }
        mFileTemp = file

        tvPrev = view.findViewById(R.id.tvPrev)
        tvNext= view.findViewById(R.id.tvNext)
        RlTYreSerialNo = view.findViewById(R.id.RlTYreSerialNo)
        RlTYreDefect = view.findViewById(R.id.RlTYreDefect)
        RlExtra1 = view.findViewById(R.id.RlExtra1)
        RlExtra2 = view.findViewById(R.id.RlExtra2)
        RlExtra3 = view.findViewById(R.id.RlExtra3)
        imgTyreSerialNo = view.findViewById(R.id.imgTyreSerialNo)
        imgTyreDefect = view.findViewById(R.id.imgTyreDefect)
        imgExtra1 = view.findViewById(R.id.imgExtra1)
        imgExtra2 = view.findViewById(R.id.imgExtra2)
        imgExtra3 = view.findViewById(R.id.imgExtra3)
        img_RlTYreSerialNo = view.findViewById(R.id.Img_RlTYreSerialNo)
        img_RlTYreDefect = view.findViewById(R.id.img_RlTYreDefect)
        img_RlExtra1 = view.findViewById(R.id.img_RlExtra1)
        img_RlExtra2 = view.findViewById(R.id.img_RlExtra2)
        img_RlExtra3 = view.findViewById(R.id.img_RlExtra3)
        imgDelete_1 = view.findViewById(R.id.imgDelete_1)
        imgDelete_2 = view.findViewById(R.id.imgDelete_2)
        imgDelete_3 = view.findViewById(R.id.imgDelete_3)
        imgDelete_4 = view.findViewById(R.id.imgDelete_4)
        imgDelete_5 = view.findViewById(R.id.imgDelete_5)
    }

    private fun setListener() {
        // Delete icons pass slot numbers 1 to 5, the same numbering that processPhoto uses for
        // SerialNumber.
        imgDelete_1!!.setOnClickListener {
            showDeleteAlert(1)
        }

        imgDelete_2!!.setOnClickListener {
            showDeleteAlert(2)
        }

        imgDelete_3!!.setOnClickListener {
            showDeleteAlert(3)
        }

        imgDelete_4!!.setOnClickListener {
            showDeleteAlert(4)
        }

        imgDelete_5!!.setOnClickListener {
            showDeleteAlert(5)
        }

        RlTYreSerialNo!!.setOnClickListener {
            context!!.packageManager.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "com.welsara"
            )
            // Slot number and target view must be set before selectImage1, because the picker
            // result arrives later and is routed through these two fields.
            SerialNumber = 1
            imageView = img_RlTYreSerialNo
            selectImage1()
        }
        RlTYreDefect!!.setOnClickListener {
            context!!.packageManager.checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "com.welsara"
            )
            SerialNumber = 2
            imageView = img_RlTYreDefect
            selectImage1()
        }
        RlExtra1!!.setOnClickListener {
            context!!.packageManager.checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "com.welsara"
            )
            SerialNumber = 3
            imageView = img_RlExtra1
            selectImage1()
        }
        RlExtra2!!.setOnClickListener {
            context!!.packageManager.checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "com.welsara"
            )
            SerialNumber = 4
            imageView = img_RlExtra2
            selectImage1()
        }
        RlExtra3!!.setOnClickListener {
            context!!.packageManager.checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "com.welsara"
            )
            SerialNumber = 5
            imageView = img_RlExtra3
            selectImage1()
        }
        tvPrev!!.setOnClickListener {
            // Saves the current paths even when slots are empty, so the photos are restored if the
            // user comes back; any exception, such as a missing FragmentNewClaim argument or
            // invalid JSON, is printed and no navigation happens.
            try {
                val bundle1 = Bundle()
                val data_1 = bundle!!.getString("FragmentNewClaim")
                val jsonObject = JSONObject(data_1!!)
                // put overwrites existing keys, so repeated trips between screens keep a single
                // set of the five path keys.
                jsonObject.put("img_RlTYreSerialNoPath", img_RlTYreSerialNoPath)
                jsonObject.put("img_RlTYreDefectPath", img_RlTYreDefectPath)
                jsonObject.put("img_RlExtra1Path", img_RlExtra1Path)
                jsonObject.put("img_RlExtra2Path", img_RlExtra2Path)
                jsonObject.put("img_RlExtra3Path", img_RlExtra3Path)
                bundle1.putString("FragmentNewClaim", jsonObject.toString())
                AppUtils.setTyrePhotos(context, jsonObject.toString())
                fragmentTransaction = fragmentManager!!.beginTransaction()
                // Returns to the previous screen on the back stack; the transaction committed
                // after it has no operations of its own.
                fragmentManager!!.popBackStack()
                fragmentTransaction!!.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        tvNext!!.setOnClickListener {
            try {
                // Only the first four slots are required; for example, with serial, defect and
                // extra1 filled but extra2 empty, the toast is shown and the user stays on this
                // screen.
                if (img_RlTYreSerialNoPath.equals("", ignoreCase = true)
                    || img_RlTYreDefectPath.equals("", ignoreCase = true)
                    || img_RlExtra1Path.equals("", ignoreCase = true)
                    || img_RlExtra2Path.equals("", ignoreCase = true)
                ) {
                    Toast.makeText(
                        context,
                        "please upload *images",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The merged JSON is both saved through AppUtils and passed on, so the next
                    // screen and a later restore see the same paths.
                    val bundle1 = Bundle()
                    val data_1 = bundle!!.getString("FragmentNewClaim")
                    val jsonObject = JSONObject(data_1!!)
                    jsonObject.put("img_RlTYreSerialNoPath", img_RlTYreSerialNoPath)
                    jsonObject.put("img_RlTYreDefectPath", img_RlTYreDefectPath)
                    jsonObject.put("img_RlExtra1Path", img_RlExtra1Path)
                    jsonObject.put("img_RlExtra2Path", img_RlExtra2Path)
                    jsonObject.put("img_RlExtra3Path", img_RlExtra3Path)
                    bundle1.putString("FragmentNewClaim", jsonObject.toString())
                    AppUtils.setTyrePhotos(context, jsonObject.toString())
                    Log.e("Tyre photos", AppUtils.getTyrePhotos(context))
                    fragmentTransaction = fragmentManager!!.beginTransaction()
                    // FragmentStatus gets the enlarged claim JSON under the same FragmentNewClaim
                    // key; addToBackStack lets back navigation return here.
                    val fragmentStatus = FragmentStatus()
                    fragmentStatus.arguments = bundle1
                    fragmentTransaction!!.replace(
                            R.id.rlContainer,
                        fragmentStatus, "FragmentStatus"
                    )
                    fragmentTransaction!!.addToBackStack(null)
                    fragmentTransaction!!.commit()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Crops the image, compresses it to about 1024 KB and caps it at 1080 by 1080 pixels; the
     * intent is handed to the registered launcher, so the result comes back through
     * startForProfileImageResult.
     */
    private fun selectImage1() {
        ImagePicker.with(this)
            .crop()	    			//Crop image
            .compress(1024)			//Final image size will be less than 1 MB
            .maxResultSize(1080, 1080)	//Final image resolution will be less than 1080 x 1080
            .createIntent { intent ->
                startForProfileImageResult.launch(intent)
            }

    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, which registerForActivityResult requires before the fragment is created.
     */
    private val startForProfileImageResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val resultCode = result.resultCode
            val data = result.data

            when (resultCode) {
                Activity.RESULT_OK -> {
                    //Image Uri will not be null for RESULT_OK
                    val fileUri = data?.data!!
                    Toast.makeText(context, fileUri.toString(), Toast.LENGTH_SHORT).show()

                    fileUri.path?.let { processPhoto(it) }
                }
                // ImagePicker reports its own failures with RESULT_ERROR and a message read from
                // the returned intent.
                ImagePicker.RESULT_ERROR -> {
                    Toast.makeText(context, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
                }
                else -> {
                    // Any other result code, including a user cancel, only shows a toast and
                    // changes no slot.
                    Toast.makeText(context, "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
        }

    /**
     * Starts the camera only if some activity can handle the capture intent and a target file was
     * created; the FileProvider authority must match the provider the app declares. The result is
     * delivered to onActivityResult with REQUEST_CODE_TAKE_PICTURE, not to the launcher above.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (takePictureIntent.resolveActivity(context!!.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {

            }

            if (photoFile != null) {
                val photoURI = FileProvider.getUriForFile(
                    context!!,
                    "com.welsara.fileprovider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE)
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        var image: File? = null
        try {
            val timeStamp =
                SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "JPEG_" + timeStamp + "_"
            val storageDir = context!!.getExternalFilesDir (Environment.DIRECTORY_PICTURES)
            image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
            )

            // Save a file: path for use with ACTION_VIEW intents
            mCurrentPhotoPath = image!!.absolutePath
            mFileTemp = image
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return image
    }

    /**
     * Asks the media scanner to index the file at mCurrentPhotoPath so it appears in gallery apps;
     * failures are only printed.
     */
    private fun galleryAddPic() {
        try {

            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val f = File(mCurrentPhotoPath)
            val contentUri = Uri.fromFile(f)
            mediaScanIntent.data = contentUri
            context!!.sendBroadcast(mediaScanIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Decodes in two passes: bounds only, then pixels, with a sample size equal to the smaller
     * whole-number ratio. For example, a 4000x3000 photo in a 400x300 view gives min(10, 10) = 10,
     * which the decoder rounds down to 8. imageView must already have a non-zero laid-out size,
     * since its width and height are divisors.
     */
    private fun setPic() {
        val targetW = imageView!!.width
        val targetH = imageView!!.height
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight
        val scaleFactor = Math.min(photoW / targetW, photoH / targetH)
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true
        val bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
        imageView!!.setImageBitmap(bitmap)
    }

    /**
     * When external storage is mounted, the camera writes to a QR_<timestamp>.png file in a folder
     * under the storage root, also kept as mFileTemp; otherwise it writes to a new MediaStore
     * image entry. The grant flags let the camera app write to that URI.
     */
    @SuppressLint("SimpleDateFormat")
    private fun captureImage() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        if (intent.resolveActivity(context!!.packageManager) != null) { // To avoid a crash if no camera app
            val values = ContentValues(1)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            var uri: Uri? = null
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                val root = File(Environment.getExternalStorageDirectory(), "Yokohama")
                root.mkdirs()
                val sdImageMainDirectory = File(root, "QR_" + timeStamp + ".png")
                mFileTemp = sdImageMainDirectory
                uri = Uri.fromFile(sdImageMainDirectory)
            } else {
                uri = context!!.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE)
        } else {
            Toast.makeText(context, "cannot take picture", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Like captureImage, but always targets a new MediaStore image entry, so the file location is
     * never recorded.
     */
    private fun captureImage2() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(context!!.packageManager) != null) {
            val values = ContentValues(1)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            val uri = context!!.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE)
        } else {
            Toast.makeText(context, "Cannot take picture", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Gallery pick of any image type; the result arrives in onActivityResult with
     * REQUEST_CODE_GALLERY.
     */
    private fun openGallery() {
        val pickPhoto = Intent(Intent.ACTION_PICK)
        pickPhoto.type = "image/*"
        startActivityForResult(pickPhoto, REQUEST_CODE_GALLERY)
    }


    /**
     * Shows the picked file in imageView, then stores the path in the field chosen by SerialNumber
     * and reveals that slot's delete icon. For example, SerialNumber 3 sets img_RlExtra1Path and
     * shows imgDelete_3. Values outside 1 to 5 leave every path unchanged.
     */
    private fun processPhoto(pathFile: String) {
        try {
            path = pathFile
            Log.e("Path", pathFile)

            if (path == null) {
                return
            }
            val file = File(path)
            bitmap = BitmapFactory.decodeFile(mFileTemp!!.path)
            try {
                // NO_CACHE keeps Picasso from serving an older bitmap held in memory for the same
                // file.
                Picasso.with(context).load(file)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView)
            } catch (e: Exception) {

            }

            Log.e("Serial No is", "*****$SerialNumber")
            if (SerialNumber == 1) {
                img_RlTYreSerialNoPath = path!!
                imgDelete_1!!.visibility = View.VISIBLE
            } else if (SerialNumber == 2) {
                img_RlTYreDefectPath = path!!
                imgDelete_2!!.visibility = View.VISIBLE
            } else if (SerialNumber == 3) {
                img_RlExtra1Path = path!!
                imgDelete_3!!.visibility = View.VISIBLE
            } else if (SerialNumber == 4) {
                img_RlExtra2Path = path!!
                imgDelete_4!!.visibility = View.VISIBLE
            } else if (SerialNumber == 5) {
                img_RlExtra3Path = path!!
                imgDelete_5!!.visibility = View.VISIBLE
            }

            Log.e("file", "**$file")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Restores only when the stored string is non-empty and contains the serial-number key. The
     * first three paths are read without a check, because Next cannot save without them. The last
     * two are restored only when non-empty. A missing key makes getString throw, and the outer
     * catch then leaves any paths already assigned in place.
     */
    private fun setPreviousFilledData() {
        if (!AppUtils.getTyrePhotos(context).equals("", ignoreCase = true)) {
            try {
                val jsonObject = JSONObject(AppUtils.getTyrePhotos(context))
                Log.e("Tyre photos data", jsonObject.toString())
                if (jsonObject.has("img_RlTYreSerialNoPath")) {
                    img_RlTYreSerialNoPath = jsonObject.getString("img_RlTYreSerialNoPath")
                    img_RlTYreDefectPath = jsonObject.getString("img_RlTYreDefectPath")
                    img_RlExtra1Path = jsonObject.getString("img_RlExtra1Path")
                    // The first three delete icons are shown straight away, since those paths are
                    // assumed to be non-empty in saved data.
                    imgDelete_1!!.visibility = View.VISIBLE
                    imgDelete_2!!.visibility = View.VISIBLE
                    imgDelete_3!!.visibility = View.VISIBLE
                    val photoImage0 = File(jsonObject.getString("img_RlTYreSerialNoPath"))
                    val photoImage1 = File(jsonObject.getString("img_RlTYreDefectPath"))
                    val photoImage2 = File(jsonObject.getString("img_RlExtra1Path"))
                    try {
                        Picasso.with(context).load(photoImage0)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(img_RlTYreSerialNo)
                        Picasso.with(context).load(photoImage1)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(img_RlTYreDefect)
                        Picasso.with(context).load(photoImage2)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(img_RlExtra1)
                    } catch (e: Exception) {

                    }

                    // Empty optional slots keep their icon hidden and their path field at its
                    // initial empty value.
                    if (!jsonObject.getString("img_RlExtra2Path").equals("", ignoreCase = true)) {
                        img_RlExtra2Path = jsonObject.getString("img_RlExtra2Path")
                        val photoImage3 = File(jsonObject.getString("img_RlExtra2Path"))
                        try {
                            Picasso.with(context).load(photoImage3)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(img_RlExtra2)
                        } catch (e: Exception) {

                        }

                        imgDelete_4!!.visibility = View.VISIBLE
                    }

                    if (!jsonObject.getString("img_RlExtra3Path").equals("", ignoreCase = true)) {
                        img_RlExtra3Path = jsonObject.getString("img_RlExtra3Path")
                        val photoImage4 = File(jsonObject.getString("img_RlExtra3Path"))
                        try {
                            Picasso.with(context).load(photoImage4).into(img_RlExtra3)
                        } catch (e: Exception) {

                        }

                        imgDelete_5!!.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Uses slot numbers 1 to 5, the same as processPhoto. Confirming clears the path, restores the
     * placeholder, blanks the preview and hides the delete icon. Saved data is not touched until
     * Prev or Next saves it again.
     */
    private fun showDeleteAlert(position: Int) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle("DELETE !")
        alertDialog.setMessage("Are you sure you want to delete this image?")
        alertDialog.setPositiveButton("YES") { dialog, which ->
            when (position) {
                1 -> try {
                    img_RlTYreSerialNoPath = ""
                    imgTyreSerialNo!!.setImageResource(R.drawable.image_icon)
                    img_RlTYreSerialNo!!.setImageResource(android.R.color.transparent)
                    imgDelete_1!!.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                2 -> try {
                    img_RlTYreDefectPath = ""
                    imgTyreDefect!!.setImageResource(R.drawable.image_icon)
                    img_RlTYreDefect!!.setImageResource(android.R.color.transparent)
                    imgDelete_2!!.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                3 -> try {
                    img_RlExtra1Path = ""
                    imgExtra1!!.setImageResource(R.drawable.image_icon)
                    img_RlExtra1!!.setImageResource(android.R.color.transparent)
                    imgDelete_3!!.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                4 -> try {
                    img_RlExtra2Path = ""
                    imgExtra2!!.setImageResource(R.drawable.image_icon)
                    img_RlExtra2!!.setImageResource(android.R.color.transparent)
                    imgDelete_4!!.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                5 -> try {
                    img_RlExtra3Path = ""
                    imgExtra3!!.setImageResource(R.drawable.image_icon)
                    img_RlExtra3!!.setImageResource(android.R.color.transparent)
                    imgDelete_5!!.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Declining only closes the dialog, so the slot keeps its photo and path.
        alertDialog.setNegativeButton("NO"
        ) { dialog, which -> dialog.cancel() }
        alertDialog.show()

    }



    companion object {
        /**
         * Returns true below API 23 or when context is null. Otherwise every listed permission
         * must be granted; one denial returns false. An empty list also returns true.
         */
        @JvmStatic
        fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission!!) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Copies in 1024-byte chunks until read returns -1 and writes only the bytes actually
         * read. Neither stream is closed, so the caller keeps that duty.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(input: InputStream?, output: OutputStream) {
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (true) {
                bytesRead = input!!.read(buffer)
                if (bytesRead == -1) break
                output.write(buffer, 0, bytesRead)
            }
        }

        /**
         * Request codes that let onActivityResult tell gallery picks from camera captures.
         */
        const val REQUEST_CODE_GALLERY = 1
        const val REQUEST_CODE_TAKE_PICTURE = 2
        const val REQUEST_CODE_CROP_IMAGE = 3
        /**
         * File name that init uses for the temp file in either storage location.
         */
        const val TEMP_PHOTO_FILE_NAME = "yokohama.jpg"
    }
}
