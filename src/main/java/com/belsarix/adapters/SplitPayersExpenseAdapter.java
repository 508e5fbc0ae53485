/*
 * Selectable card list for the payers of an expense: one data-bound card per member, and tapping a
 * card reports that member to RowSelectionListener and moves the highlight to it. The selection is
 * kept by name in selectedMember and by index in previousSelectedPosition, the same way as in
 * SplitMembersExpenseAdapter, but with no checkbox or amount listeners.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.databinding.CreateExpensePayersLayoutBinding;
import com.belsarix.dto.MembersModel;

import java.util.ArrayList;

public class SplitPayersExpenseAdapter extends RecyclerView.Adapter<SplitPayersExpenseAdapter.CardViewHolder> {
    ArrayList<MembersModel> members;
    int previousSelectedPosition = 0;

    private Context context;

    RowSelectionListener listener;
    MembersModel selectedMember;

    public interface RowSelectionListener {
        void onRowSelect(MembersModel member);
    }

    public SplitPayersExpenseAdapter(Context context, ArrayList<MembersModel> members, RowSelectionListener listener) {
        this.context = context;
        this.members = members;
        this.listener = listener;
        // The members list must not be empty, since the first member starts as the selection.
        this.selectedMember = members.get(previousSelectedPosition);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private final CreateExpensePayersLayoutBinding binding;

        public CardViewHolder(CreateExpensePayersLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(MembersModel member, int position) {
            binding.setMember(member);
            binding.cardView.setOnClickListener(view -> {
                listener.onRowSelect(member);
                // The selected name is set only on the tapped card's binding.
                binding.setSelectedMemberName(member.getName());
                selectedMember = member;
                // The old row is refreshed first and then the new one; tapping the selected row
                // again just refreshes it twice.
                notifyItemChanged(previousSelectedPosition);
                notifyItemChanged(position);
                previousSelectedPosition = position;
            });
            // Matching by name means members with equal names would all appear highlighted.
            if (selectedMember != null && selectedMember.getName().equals(member.getName())) {
                binding.cardView.setElevation(25);
                binding.leftBorder.setVisibility(View.VISIBLE);
                binding.topBorder.setVisibility(View.VISIBLE);
                binding.rightBorder.setVisibility(View.VISIBLE);
                binding.bottomBorder.setVisibility(View.VISIBLE);
                binding.amount.setTextAppearance(R.style.expense_medium_font_selected);
            } else {
                binding.cardView.setElevation(5);
                binding.leftBorder.setVisibility(View.GONE);
                binding.topBorder.setVisibility(View.GONE);
                binding.rightBorder.setVisibility(View.GONE);
                binding.bottomBorder.setVisibility(View.GONE);
                binding.amount.setTextAppearance(R.style.expense_medium_font_17);
            }
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CreateExpensePayersLayoutBinding binding = DataBindingUtil.inflate(mInflater, R.layout.create_expense_payers_layout, parent, false);
        return new CardViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.bind(members.get(position), position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
