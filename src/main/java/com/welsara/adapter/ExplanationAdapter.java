/*
 * Feeds an ExpandableListView with titled sections, each holding explanation entries. Group rows
 * show the title and an arrow icon that points up when expanded and down when collapsed. Child
 * rows show an HTML-formatted description and, when the entry has an image URL, load that image
 * with Picasso. Both row types reuse convertView when the list offers one, so each bind resets
 * every widget it touches. The nested WebViewClient keeps link taps inside the WebView that shows
 * them.
 */
package com.welsara.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welsara.R;
import com.welsara.models.ModelExplanationChild;
import com.welsara.models.ModelExplanationGroup;

import java.util.ArrayList;

public class ExplanationAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Groups supplied by the caller; each group's getItems list supplies its child rows, so
     * getChild and getChildrenCount both read through it.
     */
    private ArrayList<ModelExplanationGroup> groups;

    public ExplanationAdapter(Context context, ArrayList<ModelExplanationGroup> groups) {
        this.context = context;
        this.groups = groups;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<ModelExplanationChild> chList = groups.get(groupPosition).getItems();
        return chList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within its group, so children in different groups can share an
        // id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ModelExplanationChild child = (ModelExplanationChild) getChild(groupPosition, childPosition);

        // Inflates a fresh row only when the list has none to recycle; otherwise the old row's
        // widgets are rebound below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_explanation_child, null);
        }

        TextView txtDesc = convertView.findViewById(R.id.txtDesc);
        WebView webview = convertView.findViewById(R.id.webview);
        ImageView imgDesc = convertView.findViewById(R.id.imgDesc);

        // Raw newlines collapse to spaces when text is parsed as HTML, so each "\n" becomes
        // "<br/>" first; for example "Step one\nStep two" then shows on two lines.
        txtDesc.setText(Html.fromHtml(child.getDescription().replace("\n", "<br/>")));

        // An empty image string hides the image; setting GONE explicitly matters because a
        // recycled row may still show the previous child's picture.
        if (!child.getImage().equalsIgnoreCase("")) {
            imgDesc.setVisibility(View.VISIBLE);

            // Picasso fetches the image off the main thread and puts it into the view once it
            // arrives.
            Picasso.with(context)
                    .load(child.getImage())
                    .into(imgDesc);
        } else
            imgDesc.setVisibility(View.GONE);

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<ModelExplanationChild> chList = groups.get(groupPosition).getItems();
        return chList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final ModelExplanationGroup group = (ModelExplanationGroup) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.row_explanation_group, null);
        }

        TextView txtTitle = convertView.findViewById(R.id.txtTitle);
        ImageView imgDropDown = convertView.findViewById(R.id.imgDropDown);

        txtTitle.setText(group.getTitle());

        // Both branches set an icon, since a recycled group row may carry the arrow for the other
        // state.
        if (isExpanded) {
            imgDropDown.setImageResource(R.drawable.up_white_dropdown);
        } else {

            imgDropDown.setImageResource(R.drawable.white_dropdown);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Used with a WebView: shouldOverrideUrlLoading loads each requested URL in the same view and
     * returns true, so the WebView does not hand the link to another app.
     */
    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50);
        }
    }
}
