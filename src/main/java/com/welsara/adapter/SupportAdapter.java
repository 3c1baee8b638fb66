/*
 * Lists support tickets in a RecyclerView, one row per ModelSupport. Each of five text fields gets
 * a "Label : value" string whose label part is set in bold through a StyleSpan over a fixed
 * character range. Tapping a row reports its position and the code 1 to the listener, which
 * decides what to open.
 */
package com.welsara.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.models.ModelSupport;

import java.util.ArrayList;

public class SupportAdapter extends RecyclerView.Adapter<SupportAdapter.CustomViewHolder> {

    Context mContext;
    ArrayList<ModelSupport> detail;
    OnCustomItemClicListener listener;

    public SupportAdapter(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelSupport> detail) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_support, null);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {

        // Each label before " : " is shown in bold
        Spannable ticketNoText = new SpannableString("Ticket Number : " + detail.get(position).getComplaintTicket());
        // The span ends at index 13, the length of "Ticket Number", so the label is bold while " :
        // " and the ticket number stay regular; the end index must change with any change to the
        // label wording.
        ticketNoText.setSpan(new StyleSpan(Typeface.BOLD), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customViewHolder.txtTicketNo.setText(ticketNoText);

        Spannable ticketStatusText = new SpannableString("Ticket Status : " + detail.get(position).getStatus());
        // "Ticket Status" is also 13 characters long, hence the same range.
        ticketStatusText.setSpan(new StyleSpan(Typeface.BOLD), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customViewHolder.txtTicketStatus.setText(ticketStatusText);

        Spannable submittedOnText = new SpannableString("Submitted On : " + detail.get(position).getAddedOn());
        // "Submitted On" is 12 characters: 9 for "Submitted", 1 space and 2 for "On".
        submittedOnText.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customViewHolder.txtSubmittedOn.setText(submittedOnText);

        Spannable carModelText = new SpannableString("Car Model : " + detail.get(position).getCarModelName());
        // "Car Model" is 9 characters, so the range 0 to 9 bolds exactly the label.
        carModelText.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customViewHolder.txtCarModel.setText(carModelText);

        Spannable natureOfComplaintText = new SpannableString("Nature of Complaint : " + detail.get(position).getComplaintNature());
        // "Nature of Complaint" is 19 characters: words of 6, 2 and 9 letters plus two spaces.
        natureOfComplaintText.setSpan(new StyleSpan(Typeface.BOLD), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customViewHolder.txtNatureOfComplaint.setText(natureOfComplaintText);


        customViewHolder.llRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same fixed code 1 for every row; the position is the one bound when this
                // listener was set.
                listener.onItemClickListener(position, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return detail.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView txtTicketNo, txtTicketStatus, txtSubmittedOn, txtCarModel, txtNatureOfComplaint;
        /**
         * The row container that receives the tap.
         */
        RelativeLayout llRow;

        public CustomViewHolder(View view) {
            super(view);
            txtTicketNo = view.findViewById(R.id.txtTicketNo);
            txtTicketStatus = view.findViewById(R.id.txtTicketStatus);
            txtSubmittedOn = view.findViewById(R.id.txtSubmittedOn);
            txtCarModel = view.findViewById(R.id.txtCarModel);
            txtNatureOfComplaint = view.findViewById(R.id.txtNatureOfComplaint);

            llRow = view.findViewById(R.id.llRow);
        }
    }
}
