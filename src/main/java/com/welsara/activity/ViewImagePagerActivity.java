/*
 * Builds a full-screen, zoomable image pager. onCreate sets up the toolbar, parses the "media"
 * extra into the shared media array and then attaches an adapter that reads that array. Each page
 * is a PhotoView that Picasso fills from either a URL or a local file. The pager then jumps to the
 * page given by the "page" extra.
 */
package com.welsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.welsara.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;

/**
 * Shows the claim photos of "media" (a JSON array of local paths or URLs) one a page, starting at
 * page "page".
 */
public class ViewImagePagerActivity extends AppCompatActivity {
    Context context;
    ViewPager viewPager;
    /**
     * Starts as an empty array, so the adapter reports zero pages if parsing below fails.
     */
    JSONArray media = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image_pager);
        context = this;
        setToolbar();

        // If "media" is not valid JSON, only the stack trace is printed and the pager opens empty.
        try {
            media = new JSONArray(getIntent().getStringExtra("media"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        // The adapter is set first so the page count is known when this runs; ViewPager clamps a
        // page outside 0..count-1, and the default is page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds one view per page on demand and adds it straight to the container, so the view itself
     * serves as the page's key object.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the activity's media field on each call, so the page count always matches the
            // parsed array.
            return media.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the very PhotoView it added to the container.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets its own PhotoView, which supports pinch zoom, so zooming on one page
            // does not affect another.
            PhotoView photoView = new PhotoView(context);
            // optString returns an empty string rather than throwing when the entry is missing or
            // null.
            String image = media.optString(position);
            // The claim preview passes the photos' files, a saved claim their URLs.
            if (image.startsWith("http")) {
                Picasso.with(context).load(image).into(photoView);
            } else {
                Picasso.with(context).load(new File(image)).into(photoView);
            }
            // The view must be added to the container here, since PagerAdapter leaves that job to
            // instantiateItem.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the PhotoView that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
