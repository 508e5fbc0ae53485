/*
 * Feeds an expandable list with one group per expense summary, in list order. A group header shows
 * the summary's comment and its symbol followed by the amount. Each group has exactly one child,
 * an inflated detail layout with no data bound to it. Both header and child views are inflated
 * fresh on every call.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belsarix.R;
import com.belsarix.dto.ExpenseSummary;

import java.util.List;

public class ActivityListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<ExpenseSummary> expenseSummaries;

    public ActivityListAdapter(Context context, List<ExpenseSummary> expenseSummaries) {
        this.context = context;
        this.expenseSummaries = expenseSummaries;
    }

    @Override
    public int getGroupCount() {
        return this.expenseSummaries.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, so childPosition is always 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.expenseSummaries.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The single child maps to the same summary as its group.
        return this.expenseSummaries.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header is inflated with a null parent on every call, so the passed-in convertView
        // is replaced rather than reused.
        convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_expense_header, null);
        ExpenseSummary expenseSummary = this.expenseSummaries.get(groupPosition);
        String comment = expenseSummary.getComment();
        String symbol = expenseSummary.getSymbol();
        float amount = expenseSummary.getAmount();
        TextView tvComment = convertView.findViewById(R.id.comment);
        TextView tvAmount = convertView.findViewById(R.id.amount);
        tvComment.setText(comment);
        // The amount uses the float's default string form, so 12.5 prints as "12.5" after the
        // symbol and a space, not as "12.50".
        tvAmount.setText(symbol + " " + amount);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_expense_detail, null);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows cannot be selected.
        return false;
    }
}
