package com.welsara.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Turns what an ImageView shows into bytes that can be uploaded as an image file part.
 */
public class AppHelper {

    /**
     * JPEG bytes (quality 80) of drawable. A BitmapDrawable gives its bitmap; any other drawable
     * is drawn at its intrinsic size (or 1 x 1 when it has none) onto a new bitmap.
     *
     * @throws IllegalArgumentException if drawable is null (the ImageView shows nothing)
     */
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("No image to upload");
        }
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap == null) {
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The drawable may be on screen: draw it at this size, then give its bounds back.
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
