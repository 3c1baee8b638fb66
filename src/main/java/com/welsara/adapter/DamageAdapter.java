/*
 * Lists damage causes in a RecyclerView and lets the user tick any number of them. Each row is a
 * HashMap holding the "cause_desc" text and an "isChecked" flag stored as the string "0" or "1". A
 * tap rewrites that flag in the map itself, so whoever passed the list in can read the user's
 * picks straight from it. Binding draws the checkbox icon from the map, and a tap redraws it on
 * the held views without notifying the adapter.
 */
package com.welsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.listeners.OnCustomItemClicListener;

import java.util.ArrayList;
import java.util.HashMap;

public class DamageAdapter extends RecyclerView.Adapter<DamageAdapter.CustomViewHolder> {

    Context mContext;
    /**
     * Rows shared with the caller and edited in place; every map needs an "isChecked" value, since
     * both the click handler and the bind call equalsIgnoreCase on it.
     */
    ArrayList<HashMap<String, String>> detail;
    OnCustomItemClicListener listener;

    public DamageAdapter(Context mContext, OnCustomItemClicListener listener, ArrayList<HashMap<String, String>> detail) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_damage_cause, null);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        customViewHolder.tvCondition.setText(detail.get(position).get("cause_desc"));

        // Toggles the row's checked state and its checkbox icon
        customViewHolder.llRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only "0" counts as unchecked here; any other value, "1" included, is treated as
                // checked and set to "0" by the tap.
                if (detail.get(position).get("isChecked").equalsIgnoreCase("0")) {
                    detail.get(position).put("isChecked", "1");
                    customViewHolder.imgSelected.setImageResource(R.drawable.selected_checkbox_icon);

                } else {
                    detail.get(position).put("isChecked", "0");
                    customViewHolder.imgSelected.setImageResource(R.drawable.unselected_checkbox_icon);

                }
            }
        });

        // The icon is set on every bind because holders are reused; without the else branch a
        // recycled row could keep the previous row's ticked icon. Here only "1" shows as ticked.
        if (detail.get(position).get("isChecked").equalsIgnoreCase("1"))
            customViewHolder.imgSelected.setImageResource(R.drawable.selected_checkbox_icon);
        else
            customViewHolder.imgSelected.setImageResource(R.drawable.unselected_checkbox_icon);
    }

    @Override
    public int getItemCount() {
        return detail.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView imgSelected;
        LinearLayout llRow;
        TextView tvCondition;

        public CustomViewHolder(View view) {
            super(view);
            tvCondition = view.findViewById(R.id.tvCondition);
            imgSelected = view.findViewById(R.id.imgSelected);
            llRow = view.findViewById(R.id.llRow);
        }
    }
}
