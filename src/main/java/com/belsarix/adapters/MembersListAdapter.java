/*
 * Shows a group's member names as editable rows, each with a delete button that removes that
 * member through the data layer. The delete handler reads the selected group id from shared
 * preferences, looks up and deletes the member by name, and passes the removed Member to the
 * OnMemberDeleteAdapter callback. It then reloads the member list for that group and redraws.
 * Callers can also swap in a new list through updateMembersList.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.belsarix.R;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.Group;
import com.belsarix.dto.Member;

import java.util.ArrayList;

public class MembersListAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<String> members;
    private final Context context;
    int memberPos;
    private int resource;

    private final OnMemberDeleteAdapter adapter;

    /**
     * The list reference is stored, not copied, so changes the caller makes to it appear on the
     * next redraw. It is taken as a raw ArrayList and its entries are read as name strings.
     */
    public MembersListAdapter(Context context, int resource, ArrayList members, OnMemberDeleteAdapter adapter) {
        this.context = context;
        this.members = members;
        this.resource = resource;
        this.adapter = adapter;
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
        memberPos = position;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused, so each redraw
        // builds new listeners bound to current positions.
        View mView = inflater.inflate(resource, parent, false);
        EditText memberName = mView.findViewById(R.id.member_name);
        memberName.setText(members.get(position));

        ImageButton deleteMember = mView.findViewById(R.id.delete_member);
        deleteMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDAO appDao = new AppDAOImpl(context);
                SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // The id is stored as an int under the selected_group key and widened to long
                // here; -1 comes back when no group has been chosen.
                long groupId = pref.getInt(context.getString(R.string.selected_group), -1);
                // The Member is read before the delete so the callback can still receive its data
                // once it is gone from the store.
                Member m = appDao.getMemberByName(groupId, members.get(position));
                appDao.deleteMember(groupId, members.get(position));

                adapter.onMemberDelete(m);

                Group g = new Group();
                // This local list shadows the field, which is why the field is reached through
                // MembersListAdapter.this below.
                ArrayList<Member> members = new ArrayList<>();
                Member member = new Member();
                g.setGroupName(appDao.getGroupName(groupId));
                member.setName(MembersListAdapter.this.members.get(position));
                member.setRemoved(true);
                members.add(member);
                g.setMembers(members);
                // The list is re-read for the group, and notifyDataSetChanged rebuilds every row
                // so each delete listener captures a position in the new list.
                MembersListAdapter.this.members = appDao.getMembers(groupId, 1);
                MembersListAdapter.this.notifyDataSetChanged();
            }
        });

        return mView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int pos) {
        // Returning false makes rows unselectable as list items, while the EditText and delete
        // button inside still get their own touches.
        return false;
    }

    public void updateMembersList(ArrayList members){
        this.members=members;
        notifyDataSetChanged();
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    public void afterTextChanged(Editable editable) {

    }


}
