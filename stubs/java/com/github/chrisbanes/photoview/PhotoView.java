/*
 * STAND-IN for com.github.chrisbanes:PhotoView (com.github.chrisbanes.photoview.PhotoView), which
 * no package registry reachable for this build serves. The app only shows a bitmap in it
 * (PhotoContestActivity: setImageBitmap in the large-preview dialog), so this is a plain ImageView
 * that fits the whole image inside the view, as PhotoView does before any zoom; pinch zoom is not
 * provided.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        // An ImageView fits the image inside itself (FIT_CENTER) unless the layout says otherwise.
        super(context, attr, defStyle);
    }
}
