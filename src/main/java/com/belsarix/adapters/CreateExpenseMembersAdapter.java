/*
 * Shows the members of an expense two per row in a RecyclerView, using data binding. getItemCount
 * sizes the list as half the member count rounded up. onBindViewHolder hands each row its left and
 * right member, and the right one may be null. Each bind also puts a fresh com.belsarix.dto.View
 * object on the binding.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.databinding.CreateExpenseMembersListLayoutBinding;
import com.belsarix.dto.MembersModel;
import com.belsarix.dto.View;

import java.util.ArrayList;

public class CreateExpenseMembersAdapter extends RecyclerView.Adapter<CreateExpenseMembersAdapter.CardViewHolder> {

    /**
     * Used only to get the layout inflater when rows are created.
     */
    private Context context;

    ArrayList<MembersModel> members;

    public CreateExpenseMembersAdapter(Context context, ArrayList<MembersModel> members) {
        this.context = context;
        this.members = members;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        CreateExpenseMembersListLayoutBinding membersList;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        membersList = DataBindingUtil.inflate(inflater,R.layout.create_expense_members_list_layout, viewGroup, false);
        return new CardViewHolder(membersList);
    }

    // each row shows two members side by side
    @Override
    public void onBindViewHolder(@NonNull CreateExpenseMembersAdapter.CardViewHolder cardViewHolder, int position) {
        // Row n holds members 2n and 2n+1. With 5 members, row 2 gets member 4 and a null right
        // side, which the layout must accept.
        MembersModel leftMember = members.get(position*2);
        MembersModel rightMember;
        // This guard stops the last row of an odd-length list from indexing past the end.
        if(position*2+1 < members.size()) {
            rightMember = members.get(position*2+1);
        } else {
            rightMember = null;
        }
        cardViewHolder.bind(leftMember, rightMember);
    }

    @Override
    public int getItemCount() {
        // Rounds up: 5 members give 2 + 1 = 3 rows, 4 give 2 rows, and an empty list gives 0 rows.
        return members.size()/2 + members.size()%2;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        CreateExpenseMembersListLayoutBinding binding;

        public CardViewHolder(CreateExpenseMembersListLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * A new dto View is set on every bind, so a recycled row never keeps the one from its
         * earlier binding.
         */
        public void bind(MembersModel leftMember, MembersModel rightMember) {
            binding.setMembersModelLeft(leftMember);
            binding.setMembersModelRight(rightMember);
            binding.setView(new View());
        }
    }
}
