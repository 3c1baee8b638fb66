/*
 * Shows photo-contest pictures in a RecyclerView and routes row actions back to the hosting
 * PhotoContestActivity. Each row loads its image URL with Picasso. Tapping the row asks the
 * activity for a large preview. Tapping the delete area asks it to confirm deletion of that
 * photo's id, but only when the adapter was built with can_delete equal to "1".
 */
package com.welsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.welsara.R;
import com.welsara.activity.PhotoContestActivity;
import com.welsara.models.PhotoModel;

import java.util.ArrayList;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.MyViewHolder> {

    private ArrayList<PhotoModel> itemlist;
    private Context context;
    private View mItemView;
    private Integer store_id;
    private Integer location_id;
    PhotoContestActivity photoContestActivity;
    private String can_delete;

    /**
     * The context must be a PhotoContestActivity; the cast throws ClassCastException for any other
     * context.
     */
    public PhotosAdapter(ArrayList<PhotoModel> itemlist, Context context, String can_delete) {
        this.itemlist = itemlist;
        this.context = context;
        photoContestActivity = (PhotoContestActivity) context;
        this.can_delete = can_delete;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photos, parent, false);
        return new MyViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final PhotoModel item = itemlist.get(position);

        // NO_CACHE makes Picasso skip both reading and writing its memory cache, so each bind
        // fetches the image again rather than showing a cached copy for the same URL.
        Picasso.with(context)
                .load(item.getImage_url())
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(holder.ivPhto);

        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // can_delete applies to the whole list; any value other than "1" blocks deletion
                // for every row and shows a toast instead.
                if (can_delete.equals("1")) {
                    photoContestActivity.showDeleteMessage(item.getId());
                } else {
                    Toast.makeText(context, "Only current month photos can be deleted", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoContestActivity.showLargePreview(item.getImage_url());
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemlist.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItemName;
        private ImageView ivPhto;
        private RelativeLayout rlDelete;

        public MyViewHolder(View view) {
            super(view);
            ivPhto = itemView.findViewById(R.id.ivPhto);
            rlDelete = itemView.findViewById(R.id.rlDelete);
        }
    }
}
