/*
 * Binds expense summaries to RecyclerView cards and may slot one native ad card among them.
 * getItemCount and getItemViewType both decide whether there is an ad from AdmobService and the
 * static prevNativeAd. When there is, the ad sits at position 4, or at the end if there are fewer
 * than four expenses, and activity binding maps adapter positions back to list indexes. Each
 * expense card expands or collapses by animating its height, and shows a generated description of
 * who paid and who shares. Edit opens the expense editor or the settlement screen depending on the
 * expense type. Delete asks for confirmation, records the deletion for the group, deletes locally,
 * updates the list and starts a sync.
 */
package com.belsarix.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.activities.CreateExpenseActivity;
import com.belsarix.activities.SettlePaymentActivity;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.datasync.SyncManager;
import com.belsarix.drawables.NativeTemplateStyle;
import com.belsarix.drawables.RectangleView;
import com.belsarix.drawables.TemplateView;
import com.belsarix.dto.ExpenseSummary;
import com.belsarix.dto.Member;
import com.belsarix.service.AdmobService;
import com.google.android.gms.ads.nativead.NativeAd;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

public class ActivityListRecyclerAdapter extends RecyclerView.Adapter<ActivityListRecyclerAdapter.CardViewHolder> {

    private final Context context;
    private final ArrayList<ExpenseSummary> expenseSummaries;
    private final ArrayList<Member> groupMembers;
    final Animation slideDownAnimation;
    final Animation slideUpAnimation;
    private final long group_cloud_id;

    public ActivityListRecyclerAdapter(Context context, ArrayList<ExpenseSummary> expenseSummaries, ArrayList<Member> groupMembers, long group_cloud_id) {
        this.context = context;
        this.expenseSummaries = expenseSummaries;
        this.groupMembers = groupMembers;
        this.group_cloud_id = group_cloud_id;
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.expense_slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.expense_slide_up);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; at density 2.0, 10
     * dp gives 20 px.
     */
    protected int getPixelsFromDPs(int dps) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
    }

    /**
     * Wires the expand/collapse toggle once, when the view is created. The expanded state is kept
     * as a Boolean tag on the card view; it starts as false so the cast in the listener always
     * finds a value. Binding does not touch this tag, so it belongs to the view rather than to the
     * row.
     */
    private void initActivityViewHolder(View v) {
        final ConstraintLayout expand = v.findViewById(R.id.expand);
        final ConstraintLayout summary = v.findViewById(R.id.summary);
        final ImageView expandImage = v.findViewById(R.id.expand_image);
        final CardView cardView = v.findViewById(R.id.card_view);
        final ConstraintLayout detail = v.findViewById(R.id.detail_view);
        final ConstraintLayout.LayoutParams detailParam = ((ConstraintLayout.LayoutParams)detail.getLayoutParams());
        final ConstraintLayout.LayoutParams summParam = ((ConstraintLayout.LayoutParams)summary.getLayoutParams());
        final ConstraintLayout.LayoutParams expandParam = ((ConstraintLayout.LayoutParams)expand.getLayoutParams());
        // Expanded height is the sum of the margins and layout heights of the summary, expand and
        // detail sections. The collapsed height is the same sum without the detail section.
        final int finalHeight = detailParam.topMargin + detailParam.bottomMargin + detailParam.height + summParam.topMargin + summParam.bottomMargin + summParam.height + expandParam.topMargin + expandParam.bottomMargin + expandParam.height;
        cardView.setTag(false);
        cardView.setOnClickListener((view) -> {
            if(!(boolean)view.getTag()) {
                expandImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_expand_less_black_24dp, null));
                detail.setVisibility(View.VISIBLE);
                view.setTag(true);
                // Expanding shows the detail first and then grows the card from the collapsed
                // height to finalHeight over 200 ms, setting the card's layout height on each
                // frame.
                ValueAnimator animator = ValueAnimator.ofInt(summParam.height + summParam.bottomMargin + summParam.topMargin + expandParam.topMargin + expandParam.bottomMargin + expandParam.height, finalHeight);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        //Update Height
                        int value = (Integer) valueAnimator.getAnimatedValue();

                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        layoutParams.height = value;
                        cardView.requestLayout();
                    }
                });

                animator.setDuration(200);
                animator.start();
            }
            else {
                view.setTag(false);
                expandImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_expand_more_black_24dp, null));

                ValueAnimator animator = ValueAnimator.ofInt(finalHeight, summParam.height + summParam.bottomMargin + summParam.topMargin + expandParam.topMargin + expandParam.bottomMargin + expandParam.height);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        //Update Height
                        int value = (Integer) valueAnimator.getAnimatedValue();

                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        layoutParams.height = value;
                        cardView.requestLayout();
                    }
                });

                animator.setDuration(200);
                animator.start();
                // On collapse the detail is hidden as soon as the shrink animation starts, not
                // when it ends.
                detail.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static, so the last shown ad is shared by every instance of this adapter and outlives any
     * one list.
     */
    private static NativeAd prevNativeAd;

    public void initAdViewHolder(View v) {
        // If no new ad is returned, the previous one is shown again and kept. A non-null
        // prevNativeAd also keeps getItemCount and getItemViewType reporting an ad slot.
        NativeAd currNativeAd = AdmobService.getNextNativeAd(context, prevNativeAd);
        NativeTemplateStyle nativeTemplateStyle =
                new NativeTemplateStyle.Builder().build();
        TemplateView template = v.findViewById(R.id.ads_template);
        template.setStyles(nativeTemplateStyle);
        template.setNativeAd(currNativeAd == null?prevNativeAd:currNativeAd);
        prevNativeAd = currNativeAd == null?prevNativeAd:currNativeAd;
    }

    static final int ACTIVITY_VIEW_TYPE = 0;
    static final int AD_VIEW_TYPE = 1;
    /**
     * Adapter position of the ad card when there are at least this many expenses.
     */
    static final int AD_POSITION = 4;
    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if(viewType == ACTIVITY_VIEW_TYPE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_summary_card_layout, parent, false);
            initActivityViewHolder(v);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_native_ad_small_layout, parent, false);
            initAdViewHolder(v);
        }
        return new CardViewHolder(v, viewType);
    }

    /**
     * Removes members whose share is exactly 0 from the map it is given, not from a copy, and
     * returns that same map. Keys are collected first and removed in a second loop so the key set
     * is not changed while it is being iterated.
     */
    private HashMap<String, Float> filterMembers(HashMap<String, Float> members) {
        Set<String> keys = members.keySet();
        ArrayList<String> ignoredKeys = new ArrayList<>();
        for(String key:keys) {
            if (members.get(key) == 0.0f)
                ignoredKeys.add(key);
        }
        for(String key:ignoredKeys)
            members.remove(key);
        return members;
    }

    /**
     * Uses the colour of the first payer, in the map's key order, whose name matches a group
     * member. If no payer matches, it falls back to white.
     */
    private String getColor(ExpenseSummary expenseSummary) {
        HashMap<String, Float> payers = expenseSummary.getPayers();
        Set<String> payerNames = payers.keySet();
        for(String payer:payerNames) {
            for(Member member:groupMembers) {
                if(member.getName().equals(payer))
                    return member.getColor();
            }
        }
        return "#ffffff";
    }

    /**
     * Builds "Paid by: " with each payer and their amount to two decimals, then "for " and a
     * phrase for the sharers, counting only members with a non-zero share. For type 1 it names the
     * settlement recipients. Otherwise the phrase depends on how many members share: all of them,
     * at least 60% of the group, or fewer.
     */
    private String getDescMessage(ExpenseSummary expenseSummary) {
        StringBuilder desc = new StringBuilder();
        HashMap<String, Float> payers = expenseSummary.getPayers();
        HashMap<String, Float> members = expenseSummary.getMembers();
        members = filterMembers(members);
        Set<String> payerNames = payers.keySet();
        Set<String> memberNames = members.keySet();
        desc.append("Paid by: ");
        for (String payer:payerNames) {
            // A new DecimalFormat("0.00") is used for each payer, so 12.5 appears as "12.50".
            desc.append(payer).append("(").append(expenseSummary.getSymbol()).append(new DecimalFormat("0.00").format(payers.get(payer))).append(") ");
        }
        desc.append("for ");
        if(expenseSummary.getExpenseType() == 1) {
            desc.append("settlement to ");
            for (String member:memberNames) {
                // Recipient names are appended one after another with no separator between them.
                desc.append(member);
            }
        }
        else {
            if(members.size() == groupMembers.size()) {
                desc.append("all ");
            }
            else if(members.size() * 1.0f / groupMembers.size() >= 0.6) {
                desc.append("all except ");
                int count = 0;
                // Starts at the excluded count, and each excluded member named takes one off. For
                // example, 10 members with 7 sharing and two named gives 3 - 2 = 1.
                int moreCount = groupMembers.size() - memberNames.size();
                // Names at most two non-sharing group members, in group order, and skips any who
                // are payers.
                for (int k=0; k<groupMembers.size() && count < 2; k++) {
                    String member = groupMembers.get(k).getName();
                    if(!memberNames.contains(member)) {
                        if (!payerNames.contains(member)) {
                            desc.append(member).append(",");
                            count++;
                            moreCount--;
                        }
                    }
                }
                // Turns the trailing comma into a space; if nothing was named, this replaces the
                // space after "all except" with another space.
                desc.setCharAt(desc.length()-1, ' ');
                if(groupMembers.size() - memberNames.size() > 2 && moreCount > 0) {
                    desc.append(" + ").append(moreCount).append(" other(s)");
                }
            }
            else {
                // Looks at the first two sharers in key order. A sharer who is also a payer is not
                // named and adds one to moreCount. For example, with sharers {A, B, C} where A
                // paid, in a group of 10: A gives moreCount 1 + 1 = 2, B is named, and the result
                // is "B  + 2 other(s)".
                int count = 0;
                int moreCount = memberNames.size() - 2;
                for (String member:memberNames) {
                    if(count >= 2)
                        break;
                    if(!payerNames.contains(member)) {
                        desc.append(member).append(",");
                    }
                    else
                        moreCount++;
                    count++;
                }
                // Replaces the comma after the last name; if neither sharer was named, the last
                // character of "for " is replaced instead.
                desc.setCharAt(desc.length()-1, ' ');
                if(groupMembers.size() > 2 && moreCount > 0) {
                    desc.append(" + ").append(moreCount).append(" other(s)");
                }
            }
        }
        return desc.toString();
    }

    private void updateActivityCardViewHolder(CardViewHolder holder, int position) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat toBeFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
        AppDAO dao = new AppDAOImpl(context);
        // items after the ad slot, when there is one, are shifted by one
        int expenseIndex = position > AD_POSITION && getItemCount() > expenseSummaries.size() ? position - 1 : position;
        ExpenseSummary expenseSummary = expenseSummaries.get(expenseIndex);
        holder.activityCardViewHolder.comment.setText(expenseSummary.getComment());
        try {
            // The stored creation date is read as UTC in the yyyy-MM-dd HH:mm:ss form and shown in
            // the device's default time zone. A string that fails to parse is shown as it is.
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            holder.activityCardViewHolder.date.setText(toBeFormat.format(utcFormat.parse(expenseSummary.getCreation_date())));
        } catch (ParseException e) {
            holder.activityCardViewHolder.date.setText(expenseSummary.getCreation_date());
        }
        holder.activityCardViewHolder.amount.setText(expenseSummary.getSymbol() + new DecimalFormat("0.00").format(expenseSummary.getAmount()));
        holder.activityCardViewHolder.delete.setOnClickListener((view)->{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.delete_expense_confirm);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The deletion is first recorded against the group's cloud id, then the local
                    // expense is deleted. After that the row is removed using the index and
                    // position captured at bind time, and a sync is started.
                    dao.registerDeleteExpense(expenseSummary.getExp_id(), group_cloud_id);
                    dao.deleteExpense(expenseSummary.getExp_id());
                    expenseSummaries.remove(expenseIndex);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    Toast.makeText(context, R.string.msg_exp_del, Toast.LENGTH_LONG).show();
                    SyncManager.sync(context);
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialogInterface, which) -> {});
            AlertDialog deleteConfirm = builder.create();
            deleteConfirm.show();
        });
        holder.activityCardViewHolder.edit.setOnClickListener((view)->{
            // Type 0 opens the expense editor by id in edit mode. Any other type opens the
            // settlement screen with its fields passed in a bundle.
            if(expenseSummary.getExpenseType() == 0) {
                Intent intent = new Intent(context, CreateExpenseActivity.class);
                intent.putExtra(context.getResources().getString(R.string.intent_extra_edit_exp_id), expenseSummary.getExp_id());
                intent.putExtra(context.getResources().getString(R.string.intent_extra_edit_exp_flag), true);
                context.startActivity(intent);
            }
            else {
                // Only the first key of each map is used, so a settlement needs at least one payer
                // and at least one member entry.
                Object[] payers = expenseSummary.getPayers().keySet().toArray();
                Object[] members = expenseSummary.getMembers().keySet().toArray();
                String symbol = dao.getSymbol(expenseSummary.getCurrency());
                ArrayList<String> currencyList = dao.getCurrencyDetailList();
                Bundle bundle = new Bundle();
                bundle.putBoolean("edit_flag", true);
                bundle.putLong("exp_id", expenseSummary.getExp_id());
                // The bundle's "payer" key receives the first member name, and its "member" key
                // receives the first payer name.
                bundle.putString("payer", (String)members[0]);
                bundle.putString("member", (String)payers[0]);
                bundle.putString("amount", String.valueOf(expenseSummary.getAmount()));
                bundle.putString("symbol", symbol);
                bundle.putString("currency", expenseSummary.getCurrency());
                bundle.putString("comment", expenseSummary.getComment());
                bundle.putStringArrayList("currencyList", currencyList);
                Intent intent = new Intent(context, SettlePaymentActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.activityCardViewHolder.desc.setText(getDescMessage(expenseSummary));
        holder.activityCardViewHolder.rectangleView.setRectColor(getColor(expenseSummary));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Ad holders are not rebound; their ad is set once, in initAdViewHolder, when the view is
        // created.
        if(holder.viewType == ACTIVITY_VIEW_TYPE) {
            updateActivityCardViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int size = expenseSummaries.size();
        boolean hasAd = AdmobService.hasNextNativeAd() || (prevNativeAd != null);
        // Adds one slot for the ad when a new ad is available or one has been shown before.
        return hasAd?size+1:size;
    }

    @Override
    public int getItemViewType(int position) {
        int size = expenseSummaries.size();
        boolean hasAd = AdmobService.hasNextNativeAd() || (prevNativeAd != null);
        // With 4 or more expenses the ad takes position 4; with fewer it takes position size, the
        // last slot, so 2 expenses give the ad position 2.
        if(hasAd && ((size >= AD_POSITION && position == AD_POSITION) || (size < AD_POSITION && position == size)))
            return AD_VIEW_TYPE;
        else
            return ACTIVITY_VIEW_TYPE;
    }

    /**
     * Carries the view type chosen at creation. activityCardViewHolder is set only for activity
     * cards and stays null for ad cards.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ActivityCardViewHolder activityCardViewHolder;
        int viewType;

        public CardViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if(viewType == ACTIVITY_VIEW_TYPE)
                this.activityCardViewHolder = new ActivityCardViewHolder(itemView);
        }
    }

    /**
     * Holds the card's child views, looked up once so binding does not search the view tree again.
     */
    public static class ActivityCardViewHolder {
        TextView comment;
        TextView date;
        TextView amount;
        TextView desc;
        RectangleView rectangleView;
        Button edit;
        Button delete;

        public ActivityCardViewHolder(View itemView) {
            comment = itemView.findViewById(R.id.comment);
            date = itemView.findViewById(R.id.date);
            amount = itemView.findViewById(R.id.amount);
            desc = itemView.findViewById(R.id.desc);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);
            rectangleView = itemView.findViewById(R.id.colorCode);
        }
    }
}
