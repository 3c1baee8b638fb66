/*
 * Shows notifications in a RecyclerView, one row per NotificationModel with its text and creation
 * time. Rows whose read flag is "0" get the unseen background colour, and all others get white.
 * Tapping a row reports its adapter position and the code 1 to the listener, leaving the action to
 * the caller.
 */
package com.welsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.models.NotificationModel;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.CustomViewHolder> {

    Context mContext;
    ArrayList<NotificationModel> list;
    OnCustomItemClicListener listener;


    public NotificationListAdapter(Context mContext, OnCustomItemClicListener listener, ArrayList<NotificationModel> list) {
        this.list = list;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_list, null);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        NotificationModel model = list.get(position);
        customViewHolder.txtNotification.setText(model.getNotificationText());
        customViewHolder.txtCreatedOn.setText(model.getCreatedOn());

        // Both colours are set explicitly so that a recycled holder never keeps the previous row's
        // unread shading; any value other than "0" counts as read.
        if (model.getIsRead().equalsIgnoreCase("0")) {
            customViewHolder.rlMain.setBackgroundResource(R.color.notification_unseen_background);
        } else {
            customViewHolder.rlMain.setBackgroundResource(R.color.White);

        }

        customViewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument 1 is a fixed code passed for every row tap; position is the
                // index bound when this listener was set.
                listener.onItemClickListener(position, 1);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView txtNotification, txtCreatedOn;
        RelativeLayout rlMain;

        public CustomViewHolder(View view) {
            super(view);
            txtNotification = view.findViewById(R.id.txtNotification);
            txtCreatedOn = view.findViewById(R.id.txtCreatedOn);
            rlMain = view.findViewById(R.id.rlMain);

        }
    }
}
