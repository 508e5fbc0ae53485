/*
 * Feeds ExpenseSummary items to an AdapterView. Each call to getView inflates the expense header
 * layout and fills it with the summary's comment and its amount, shown after the currency symbol.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsarix.R;
import com.belsarix.dto.ExpenseSummary;

import java.util.ArrayList;

public class ExpenseSummaryListAdapter extends ArrayAdapter<ExpenseSummary> {

    ArrayList<ExpenseSummary> summaryList;
    Context context;

    public ExpenseSummaryListAdapter(Context context, ArrayList<ExpenseSummary> summaryList) {
        // The resource id 0 is never used, because getView is overridden and inflates its own
        // layout.
        super(context, 0, summaryList);
        this.summaryList = summaryList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItem = inflater.inflate(
                    R.layout.adapter_expense_header, null);

        ExpenseSummary expense = summaryList.get(position);

        TextView comment = listItem.findViewById(R.id.comment);
        comment.setText(expense.getComment());

        TextView amount = listItem.findViewById(R.id.amount);
        // The symbol and the amount are joined by one space, so a symbol "$" and an amount 20.0
        // show as "$ 20.0".
        String amountText = expense.getSymbol() + " " + expense.getAmount();
        amount.setText(amountText);

        return listItem;

    }
}
