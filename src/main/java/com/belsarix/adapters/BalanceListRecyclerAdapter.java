/*
 * Shows a RecyclerView of balances with one native ad row mixed in. The ad row sits at index
 * AD_POSITION when there are at least that many balances, and after the last balance otherwise.
 * getItemCount, getItemViewType and onBindViewHolder each test the same ad-availability condition.
 * They must agree, or a balance index would run past the list. An ad row gets its ad once, when
 * its holder is created. A balance row binds its Balance and a click handler that opens
 * SettlePaymentActivity with that balance's details. The ad shown last is kept in a static field
 * shared by every instance of the adapter.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.activities.SettlePaymentActivity;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.databinding.BalanceCardLayoutBinding;
import com.belsarix.drawables.NativeTemplateStyle;
import com.belsarix.drawables.TemplateView;
import com.belsarix.dto.Balance;
import com.belsarix.service.AdmobService;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

public class BalanceListRecyclerAdapter extends RecyclerView.Adapter<BalanceListRecyclerAdapter.CardViewHolder> {

    /**
     * Once set, this ad keeps the ad row counted even when AdmobService reports no next ad, so the
     * extra row never disappears for the rest of the process.
     */
    private static NativeAd prevNativeAd;

    Context context;
    /**
     * Adapter index of the ad row, used only when the list holds at least this many balances.
     */
    static final int AD_POSITION = 100;
    static final int BALANCES_VIEW_TYPE = 0;
    static final int AD_VIEW_TYPE = 1;
    ArrayList<Balance> balanceList;

    public BalanceListRecyclerAdapter(Context context, ArrayList<Balance> balanceList) {
        this.context = context;
        this.balanceList = balanceList;
    }

    /**
     * Called only from onCreateViewHolder, so a recycled ad holder keeps the ad it got when it was
     * created. onBindViewHolder does nothing for ad rows. The previous ad is passed to
     * AdmobService when it asks for the next one.
     */
    public void initAdViewHolder(View view) {
        NativeAd nextNativeAd;
        NativeTemplateStyle nativeStyles;
        nextNativeAd = AdmobService.getNextNativeAd(context, prevNativeAd);
        TemplateView template;
        nativeStyles = new NativeTemplateStyle.Builder().build();
        template = view.findViewById(R.id.ads_template);
        template.setStyles(nativeStyles);
        // fall back to the previously shown ad when no new one is available
        if (nextNativeAd != null) {
            template.setNativeAd(nextNativeAd);
            prevNativeAd = nextNativeAd;
        } else {
            template.setNativeAd(prevNativeAd);
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Balance rows are inflated through data binding. The ad row is inflated plainly and gets
        // a null binding, because CardViewHolder stores a binding only for BALANCES_VIEW_TYPE.
        if (viewType == BALANCES_VIEW_TYPE) {
            BalanceCardLayoutBinding balances;
            View view;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            balances = DataBindingUtil.inflate(inflater,R.layout.balance_card_layout, parent, false);
            view = balances.getRoot();
            return new CardViewHolder(view, balances, viewType);
        } else {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_native_ad_small_layout, parent, false);
            initAdViewHolder(view);
            return new CardViewHolder(view, null, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        if (holder.viewType == BALANCES_VIEW_TYPE) {
            // Positions after the ad slot, when there is one, shift back by one. With 150 balances
            // and an ad, position 101 shows balance 100. Lists shorter than AD_POSITION put the ad
            // last, so their balance positions need no shift.
            int itemPosition = (position <= AD_POSITION || getItemCount() == balanceList.size()) ? position : position - 1;
            holder.bind(balanceList.get(itemPosition));
        }
    }

    @Override
    public int getItemCount() {
        int count = balanceList.size();
        // With 10 balances and an ad available or already shown, this returns 11, and with no ad
        // it returns 10.
        return (AdmobService.hasNextNativeAd() || prevNativeAd != null) ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {

        // With 150 balances the ad is position 100. With 40 balances it is position 40, the last
        // of 41 rows. With exactly 100 balances the first branch applies, and position 100 is also
        // the last row.
        int count = balanceList.size();
        // the ad goes at AD_POSITION, or at the end of shorter lists
        if ((AdmobService.hasNextNativeAd() || prevNativeAd != null) &&
                ((count >= AD_POSITION && position == AD_POSITION)
                        ||
                (count < AD_POSITION && position == count))) {
            return AD_VIEW_TYPE;
        } else {
            return BALANCES_VIEW_TYPE;
        }
    }

    /**
     * viewType lets onBindViewHolder skip ad rows. binding stays null for those, so bind must only
     * be called on balance holders.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder{

        private BalanceCardLayoutBinding binding;
        int viewType;

        public CardViewHolder(View view, BalanceCardLayoutBinding balances, int viewType) {

            super(view);
            this.viewType = viewType;
            if (viewType == BALANCES_VIEW_TYPE) {
                binding = balances;
            }

        }

        public void bind(Balance balance) {
            // The DAO work runs at click time, not at bind time. It looks up the currency symbol
            // and the full currency detail list. These go into the bundle together with payer,
            // member, currency and the amount converted with String.valueOf.
            binding.cardView.setOnClickListener(e -> {
                Intent intent = new Intent(context, SettlePaymentActivity.class);
                Bundle bundle = new Bundle();
                AppDAO dao = new AppDAOImpl(context);
                String symbol = dao.getSymbol(balance.getCurrency());
                ArrayList<String> currencyList = dao.getCurrencyDetailList();
                bundle.putString("payer", balance.getPayerName());
                bundle.putString("member", balance.getMemberName());
                bundle.putString("amount", String.valueOf(balance.getAmount()));
                bundle.putString("symbol", symbol);
                bundle.putString("currency", balance.getCurrency());
                bundle.putStringArrayList("currencyList", currencyList);
                intent.putExtras(bundle);
                context.startActivity(intent);
            });
            // executePendingBindings applies the new balance right away, so a recycled card does
            // not show the previous row's values until the next frame.
            binding.setBalance(balance);
            binding.executePendingBindings();
        }
    }

}
