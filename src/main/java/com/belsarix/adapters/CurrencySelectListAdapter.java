package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists currencies from maps keyed "code", "name" and "symbol", and reports taps through
 * ItemClickListener.
 */
public class CurrencySelectListAdapter
        extends RecyclerView.Adapter<CurrencySelectListAdapter.ViewHolder> {

    private List<HashMap<String, String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    private Context context;

    // data is passed into the constructor
    public CurrencySelectListAdapter(Context context, List<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.currency_list_adapter_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A missing key yields null, which setText shows as empty text.
        HashMap<String, String> currency = mData.get(position);
        String code = currency.get("code");
        String name = currency.get("name");
        String symbol = currency.get("symbol");

        holder.code.setText(code);
        holder.name.setText(name);
        holder.symbol.setText(symbol);
        // Even rows are white and odd rows very light gray. The colour follows position, so it is
        // set again on every bind.
        holder.root.setBackgroundColor((position % 2 == 0) ?
                context.getColor(R.color.white) :
                        context.getColor(R.color.very_light_gray));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout root;
        TextView code;
        TextView name;
        TextView symbol;

        ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root_view);
            code = itemView.findViewById(R.id.currency_code);
            symbol = itemView.findViewById(R.id.currency_symbol);
            name = itemView.findViewById(R.id.currency_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the position at tap time, so the item reported matches the current list.
            // Without a listener, or while the row has no position yet, taps are ignored.
            int position = getBindingAdapterPosition();
            if (mClickListener != null && position != RecyclerView.NO_POSITION) mClickListener.onItemClick(mData.get(position));
        }
    }

    // convenience method for getting data at click position
    HashMap<String, String> getItem(int position) {

        // position must be a valid index into mData.
        return mData.get(position);
    }

    /**
     * Replaces the list without notifying. Call notifyDataSetChanged afterward, or the rows keep
     * showing the old data while taps and getItem already read the new list.
     */
    public void setItem(ArrayList<HashMap<String, String>> currencyDetailList) {
        this.mData = currencyDetailList;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(HashMap<String, String> item);
    }
}
