/*
 * Read-only list of member names: each row is inflated from the given layout resource, and its
 * member_name TextView shows the string at that position. Every row reports itself as disabled, so
 * the list displays names without reacting to item selection.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belsarix.R;

import java.util.ArrayList;

public class MembersShareListAdapter extends BaseAdapter implements ListAdapter {
    ArrayList<String> members;
    Context context;
    int resource;

    /**
     * Unlike MembersListAdapter, the list comes before the layout resource in this constructor,
     * and the list is kept by reference.
     */
    public MembersShareListAdapter(Context context, ArrayList<String> members, int resource) {
        this.context = context;
        this.members = members;
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated for each call; convertView is ignored.
        View mView = inflater.inflate(resource, parent, false);
        TextView memberName = mView.findViewById(R.id.member_name);
        memberName.setText(members.get(position));
        return mView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
