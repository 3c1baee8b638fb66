/*
 * Builds a RecyclerView adapter over a caller-owned list of string maps, one map per claim.
 * onBindViewHolder writes labelled fields and colours the status by its text. Taps look up the
 * row's current status and report position plus an action code to the listener. value() turns
 * absent keys into "", so no field shows "null".
 */
package com.welsara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.listeners.OnCustomItemClicListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists claims. Each row map holds id, docket_number, customer_name, customer_phone,
 * report_status, dealer_name, report_on and otp_status. A tap on a pending claim is reported to
 * the listener with action code 2 (the claim can still be decided), any other claim with 1 (its
 * details are only shown).
 */
public class ClaimHistoryAdapter extends RecyclerView.Adapter<ClaimHistoryAdapter.CustomViewHolder> {

    Context mContext;
    OnCustomItemClicListener listener;
    /**
     * Each map's keys must match those read in onBindViewHolder; a missing key shows only its
     * label.
     */
    ArrayList<HashMap<String, String>> list;

    public ClaimHistoryAdapter(Context mContext, OnCustomItemClicListener listener, ArrayList<HashMap<String, String>> list) {
        this.mContext = mContext;
        this.listener = listener;
        // Kept by reference: the activity refills this list and calls notifyDataSetChanged().
        this.list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_claim_history, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // position is valid only during this bind; the click handler below reads the live position
        // instead.
        HashMap<String, String> map = list.get(position);

        holder.txtDocketNumber.setText("Docket No : " + value(map, "docket_number"));
        holder.txtCustomerName.setText("Customer : " + value(map, "customer_name"));
        holder.txtCustomerPhone.setText("Phone : " + value(map, "customer_phone"));
        holder.txtDealerName.setText("Dealer : " + value(map, "dealer_name"));
        holder.txtReportOn.setText("Reported On : " + value(map, "report_on"));

        // Case is ignored in all status checks, so "accepted" and "ACCEPTED" get the same colour.
        String status = value(map, "report_status");
        holder.txtReportStatus.setText(status);
        // The colour is set on every bind, since a recycled view keeps its last colour.
        if (status.equalsIgnoreCase("Accepted")) {
            holder.txtReportStatus.setTextColor(Color.parseColor("#2E7D32"));
        } else if (status.equalsIgnoreCase("Rejected")) {
            holder.txtReportStatus.setTextColor(Color.parseColor("#C62828"));
        } else {
            // Pending, an empty status and any unknown status all share this third colour.
            holder.txtReportStatus.setTextColor(Color.parseColor("#EF6C00"));
        }

        holder.llRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the live position so the correct map is read after the list has changed.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION || listener == null) {
                    return;
                }
                // Reads the status again from the list at tap time rather than using the value
                // bound earlier.
                String rowStatus = value(list.get(adapterPosition), "report_status");
                // For example "Pending" sends 2; "Accepted", "Rejected" or "" send 1.
                listener.onItemClickListener(adapterPosition, rowStatus.equalsIgnoreCase("Pending") ? 2 : 1);
            }
        });
    }

    private static String value(HashMap<String, String> map, String key) {
        // Returns "" when the key is absent or mapped to null, so the equalsIgnoreCase calls never
        // hit a null status.
        String value = map.get(key);
        return value == null ? "" : value;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * llRow is the whole row and is the only view that takes taps.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView txtDocketNumber, txtReportStatus, txtCustomerName, txtCustomerPhone, txtDealerName, txtReportOn;
        LinearLayout llRow;

        public CustomViewHolder(View view) {
            super(view);
            llRow = view.findViewById(R.id.llRow);
            txtDocketNumber = view.findViewById(R.id.txtDocketNumber);
            txtReportStatus = view.findViewById(R.id.txtReportStatus);
            txtCustomerName = view.findViewById(R.id.txtCustomerName);
            txtCustomerPhone = view.findViewById(R.id.txtCustomerPhone);
            txtDealerName = view.findViewById(R.id.txtDealerName);
            txtReportOn = view.findViewById(R.id.txtReportOn);
        }
    }
}
