/*
 * STAND-IN for com.github.dhaval2404:imagepicker (Dhaval2404's ImagePicker 2.x), which no package
 * registry reachable for this build serves. It has only the members the app calls
 * (FragmentTyrePhotos.kt): with(Fragment), the builder's crop() / compress(Int) /
 * maxResultSize(Int, Int) / createIntent { } / start(), and the companion's RESULT_ERROR and
 * getError(Intent?).
 *
 * As with the library, the intent opens an activity of its own (ImagePickerActivity, declared in
 * the app's manifest) that lets the user take a photo with the camera or pick one from the
 * device, scales and compresses it as the builder asked, and returns RESULT_OK with a file:// Uri
 * of the resulting JPEG as the result Intent's data, RESULT_ERROR with a message readable through
 * getError(), or RESULT_CANCELED.
 * Difference: crop() is accepted but there is no cropping screen; the whole image is kept.
 */
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

class ImagePicker {

    companion object {
        /** Request code used by start(). */
        const val REQUEST_CODE = 2404

        /** Result code of a pick that failed; the message is read with getError(). */
        const val RESULT_ERROR = 64

        @JvmStatic
        fun with(fragment: Fragment): Builder {
            return Builder(fragment)
        }

        /** The error message a failed pick put in its result Intent. */
        @JvmStatic
        fun getError(data: Intent?): String {
            return data?.getStringExtra(ImagePickerActivity.EXTRA_ERROR) ?: "Unknown Error!"
        }
    }

    class Builder(private val fragment: Fragment) {

        private var crop = false
        private var maxSizeKb = 0L
        private var maxWidth = 0
        private var maxHeight = 0

        /** Asks for a crop; this stand-in keeps the whole image. */
        fun crop(): Builder {
            crop = true
            return this
        }

        /** The resulting JPEG is made smaller than maxSize kilobytes where possible. */
        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize.toLong()
            return this
        }

        /** The resulting image is scaled down to fit width x height. */
        fun maxResultSize(width: Int, height: Int): Builder {
            maxWidth = width
            maxHeight = height
            return this
        }

        /** Hands the picker Intent to onResult, which launches it and receives the result. */
        fun createIntent(onResult: (Intent) -> Unit) {
            onResult(buildIntent())
        }

        /** Starts the picker for a result with REQUEST_CODE. */
        fun start() {
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(buildIntent(), REQUEST_CODE)
        }

        private fun buildIntent(): Intent {
            val activity: Activity = fragment.requireActivity()
            val intent = Intent(activity, ImagePickerActivity::class.java)
            intent.putExtra(ImagePickerActivity.EXTRA_CROP, crop)
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_SIZE_KB, maxSizeKb)
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_WIDTH, maxWidth)
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_HEIGHT, maxHeight)
            return intent
        }
    }
}
