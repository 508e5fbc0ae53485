/*
 * Shows one data-bound settlement card per SettleInfoModel in a RecyclerView. onCreateViewHolder
 * inflates the card through DataBindingUtil, and each holder's bind sets the model on its binding.
 * The items list is kept by reference, so a caller that changes it must notify the adapter itself.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.databinding.SettleDistinctCurrencySettleCardLayoutBinding;
import com.belsarix.viewmodel.SettleInfoModel;

import java.util.ArrayList;

public class SettleBalanceSummaryAdapter extends RecyclerView.Adapter<SettleBalanceSummaryAdapter.BalanceViewHolder> {
    ArrayList<SettleInfoModel> items;
    private Context context;

    public SettleBalanceSummaryAdapter(Context context, ArrayList<SettleInfoModel> items) {
        this.context = context;
        this.items = items;
    }

    public class BalanceViewHolder extends RecyclerView.ViewHolder {
        private final SettleDistinctCurrencySettleCardLayoutBinding binding;

        public BalanceViewHolder(SettleDistinctCurrencySettleCardLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * executePendingBindings applies the new model immediately instead of on the next frame,
         * so a recycled card does not briefly show the previous item's values.
         */
        public void bind(SettleInfoModel settleInfoModel) {
            binding.setSettleInfoModel(settleInfoModel);
            binding.executePendingBindings();
        }
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter's context supplies the inflater, and the card is not attached to the parent;
        // RecyclerView attaches it itself.
        SettleDistinctCurrencySettleCardLayoutBinding binding = DataBindingUtil.inflate(mInflater, R.layout.settle_distinct_currency_settle_card_layout, parent, false);
        return new BalanceViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BalanceViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
