/*
 * Builds a RecyclerView adapter whose rows are driven by two parallel lists that the caller owns.
 * getItemViewType reads viewTypes to pick the layout, and onBindViewHolder fills the row only when
 * the holder and the item agree on kind. Tyre rows report taps through the listener using their
 * live adapter position. Any other view type falls through to the details layout.
 */
package com.welsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.listeners.OnCustomItemClicListener;
import com.welsara.models.ModelTyreUpVariantDetails;
import com.welsara.models.ModelTyreUpVariantName;

import java.util.ArrayList;

/**
 * Lists the tyre up-sizing options of the chosen tyre. items and viewTypes are parallel: view type 1 is a
 * ModelTyreUpVariantName (a group label), 2 a ModelTyreUpVariantDetails (a tyre of that group).
 * Prices that are "" are not shown. A tap on a tyre is reported to the listener as its position
 * with action code 2.
 */
public class AdapterTyreUpSizing extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_NAME and TYPE_DETAILS must match the numbers the caller puts into viewTypes.
     */
    private static final int TYPE_NAME = 1;
    private static final int TYPE_DETAILS = 2;

    Context mContext;
    OnCustomItemClicListener listener;
    ArrayList<Object> items;
    /**
     * Must be at least as long as items, or getItemViewType throws IndexOutOfBoundsException for
     * the extra positions.
     */
    ArrayList<Integer> viewTypes;

    public AdapterTyreUpSizing(Context mContext, OnCustomItemClicListener listener, ArrayList<Object> items, ArrayList<Integer> viewTypes) {
        this.mContext = mContext;
        this.listener = listener;
        // Both lists are kept by reference: the fragment clears and refills them.
        this.items = items;
        this.viewTypes = viewTypes;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the caller's number unchanged, and onCreateViewHolder receives it as viewType.
        return viewTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only 1 gets the label layout.
        if (viewType == TYPE_NAME) {
            return new NameViewHolder(inflater.inflate(R.layout.row_tyre_up_variant_name, parent, false));
        }
        // Every view type other than 1 gets the tyre-details layout, including types that are not
        // 2.
        return new DetailsViewHolder(inflater.inflate(R.layout.row_tyre_up_variant_details, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Binds only when holder and item match; a mismatch between items and viewTypes leaves the
        // recycled row showing old text.
        if (holder instanceof NameViewHolder && item instanceof ModelTyreUpVariantName) {
            ((NameViewHolder) holder).txtVariantName.setText(((ModelTyreUpVariantName) item).getVariantName());
        } else if (holder instanceof DetailsViewHolder && item instanceof ModelTyreUpVariantDetails) {
            DetailsViewHolder detailsHolder = (DetailsViewHolder) holder;
            ModelTyreUpVariantDetails details = (ModelTyreUpVariantDetails) item;
            // Size, load index and speed symbol are always shown, even when empty, while each
            // price line hides itself when empty.
            detailsHolder.txtSize.setText("Size : " + details.getSize());
            detailsHolder.txtLoadIndex.setText("Load Index : " + details.getLoadIndex());
            detailsHolder.txtSpeedSymbol.setText("Speed Symbol : " + details.getSpeedSymbol());
            showPrice(detailsHolder.txtMaxPrice, "Max Price : ", details.getMaxPrice());
            showPrice(detailsHolder.txtYcnPrice, "YCN Price : ", details.getYcnPrice());
            showPrice(detailsHolder.txtYokohamaPrice, "Yokohama Price : ", details.getYokohamaPrice());
            detailsHolder.llRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not captured at bind time, so it stays
                    // right after insertions or removals.
                    int adapterPosition = holder.getAdapterPosition();
                    // NO_POSITION means the row is being removed, so such taps and taps with no
                    // listener are dropped.
                    if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                        listener.onItemClickListener(adapterPosition, TYPE_DETAILS);
                    }
                }
            });
        }
    }

    private static void showPrice(TextView textView, String label, String price) {
        // Both null and "" hide the line, for example a missing YCN price removes "YCN Price : "
        // entirely rather than showing it blank.
        if (price == null || price.equalsIgnoreCase("")) {
            textView.setVisibility(View.GONE);
        } else {
            // Visibility must be reset here because recycled views may have been hidden for an
            // earlier item.
            textView.setVisibility(View.VISIBLE);
            textView.setText(label + price);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the label row's single text view.
     */
    public static class NameViewHolder extends RecyclerView.ViewHolder {
        TextView txtVariantName;

        public NameViewHolder(View view) {
            super(view);
            txtVariantName = view.findViewById(R.id.txtVariantName);
        }
    }

    /**
     * llRow is the tap target, and each price view is shown or hidden by showPrice.
     */
    public static class DetailsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llRow;
        TextView txtSize, txtLoadIndex, txtSpeedSymbol, txtMaxPrice, txtYcnPrice, txtYokohamaPrice;

        public DetailsViewHolder(View view) {
            super(view);
            llRow = view.findViewById(R.id.llRow);
            txtSize = view.findViewById(R.id.txtSize);
            txtLoadIndex = view.findViewById(R.id.txtLoadIndex);
            txtSpeedSymbol = view.findViewById(R.id.txtSpeedSymbol);
            txtMaxPrice = view.findViewById(R.id.txtMaxPrice);
            txtYcnPrice = view.findViewById(R.id.txtYcnPrice);
            txtYokohamaPrice = view.findViewById(R.id.txtYokohamaPrice);
        }
    }
}
