/*
 * Lists payer summary cards in a RecyclerView, with one native ad row added whenever AdmobService
 * reports a next ad or an earlier ad is held. The ad sits at position 100 when there are at least
 * 100 payers, otherwise right after the last payer. getItemViewType chooses the slot,
 * onCreateViewHolder inflates either a data-bound summary card or an ad template, and
 * onBindViewHolder shifts payer indices past the ad. The last shown ad is held in a static field
 * shared by every instance.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.databinding.PayerSummaryCardLayoutBinding;
import com.belsarix.drawables.NativeTemplateStyle;
import com.belsarix.drawables.TemplateView;
import com.belsarix.dto.Payer;
import com.belsarix.service.AdmobService;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

public class PayersSummaryRecyclerAdapter extends RecyclerView.Adapter<PayersSummaryRecyclerAdapter.CardViewHolder> {
    Context context;
    ArrayList<Payer> payerList;
    static final int SUMMARY_VIEW_TYPE = 0;
    static final int AD_VIEW_TYPE = 1;
    static final int AD_POSITION = 100;
    /**
     * Being static, the last ad outlives each adapter; it is passed to getNextNativeAd, reused
     * when no new ad arrives, and alone is enough to keep the ad row counted.
     */
    private static NativeAd prevNativeAd = null;

    public PayersSummaryRecyclerAdapter(Context context, ArrayList<Payer> payerList) {
        this.context = context;
        this.payerList = payerList;
    }

    /**
     * Only summary holders keep a binding; ad holders are built with null, so bind must be called
     * only for summary holders, as onBindViewHolder checks.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        private PayerSummaryCardLayoutBinding binding;

        public CardViewHolder(View itemView, PayerSummaryCardLayoutBinding binding, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == SUMMARY_VIEW_TYPE) {
                this.binding = binding;
            }
        }

        public void bind(Payer payer) {
            binding.setPayer(payer);
            binding.executePendingBindings();
        }
    }

    /**
     * Runs once when an ad holder is created. Binding does nothing for ad rows, so a recycled ad
     * holder keeps the ad it was given here.
     */
    public void initAdViewHolder(View parentView) {
        NativeAd nextNativeAd = AdmobService.getNextNativeAd(context, prevNativeAd);
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        TemplateView templateView = parentView.findViewById(R.id.ads_template);
        templateView.setStyles(styles);
        // Fall back to the previously shown ad when no new one is available
        if (nextNativeAd == null) {
            nextNativeAd = prevNativeAd;
        }
        templateView.setNativeAd(nextNativeAd);
        prevNativeAd = nextNativeAd;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == SUMMARY_VIEW_TYPE) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            PayerSummaryCardLayoutBinding binding = DataBindingUtil.inflate(mInflater, R.layout.payer_summary_card_layout, parent, false);
            return new CardViewHolder(binding.getRoot(), binding, viewType);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_native_ad_small_layout, parent, false);
            initAdViewHolder(view);
        }
        return new CardViewHolder(view, null, viewType);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        if (holder.viewType == SUMMARY_VIEW_TYPE) {
            // Skips the ad slot when there is one. With 150 payers and an ad, position 101 shows
            // payer 100 and position 100 is the ad.
            int payerPosition = position > AD_POSITION && getItemCount() > payerList.size() ? position - 1 : position;
            Payer payer = payerList.get(payerPosition);
            holder.bind(payer);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = payerList.size();
        // One extra row is counted whenever an ad can be shown, matching the condition
        // getItemViewType uses to place it.
        if (AdmobService.hasNextNativeAd() || prevNativeAd != null) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int size = payerList.size();
        // With 40 payers the ad is position 40, the last of 41 rows; with 150 payers it is
        // position 100 of 151, and payers continue at 101.
        if ((AdmobService.hasNextNativeAd() || prevNativeAd != null) &&
                ((size >= AD_POSITION && position == AD_POSITION) || (size < AD_POSITION && position == size)))
            return AD_VIEW_TYPE;
        return SUMMARY_VIEW_TYPE;
    }
}
