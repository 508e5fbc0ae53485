/*
 * Shows the members an expense is split between as data-bound cards, each with a selected checkbox
 * and an amount field. Tapping a card makes it the highlighted selection and reports it through
 * RowSelectionListener. Checking a box or editing an amount calls Utils.updateMemberShare on
 * payersList and members to recompute shares. The selection is tracked by name in selectedMember
 * and by index in previousSelectedPosition, and both lists are shared with the caller by
 * reference.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.databinding.SplitExpenseMembersListLayoutBinding;
import com.belsarix.dto.MembersModel;
import com.belsarix.service.Utils;

import java.util.ArrayList;

public class SplitMembersExpenseAdapter extends RecyclerView.Adapter<SplitMembersExpenseAdapter.CardViewHolder> {
    ArrayList<MembersModel> members;
    ArrayList<MembersModel> payersList;
    int previousSelectedPosition = 0;

    private Context context;
    Utils utils = new Utils();

    RowSelectionListener listener;
    MembersModel selectedMember;

    public interface RowSelectionListener {
        void onRowSelect(MembersModel member);
    }

    public SplitMembersExpenseAdapter(Context context, ArrayList<MembersModel> members, ArrayList<MembersModel> payersList, RowSelectionListener listener) {
        this.context = context;
        this.members = members;
        this.payersList = payersList;
        this.listener = listener;
        // The members list must not be empty, since the first member starts as the selection.
        this.selectedMember = members.get(previousSelectedPosition);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        SplitExpenseMembersListLayoutBinding binding;
        /**
         * The amount watcher of the member last bound, replaced on each bind.
         */
        TextWatcher amountWatcher;

        public CardViewHolder(SplitExpenseMembersListLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(MembersModel member, int position) {
            binding.setMember(member);
            // Refreshing both the old and the new row moves the highlight, so only one card shows
            // it. The position is the one captured when this row was bound.
            binding.cardView.setOnClickListener(view -> {
                listener.onRowSelect(member);
                selectedMember = member;
                notifyItemChanged(previousSelectedPosition);
                notifyItemChanged(position);
                previousSelectedPosition = position;
            });
            // Selection is matched by name, so members sharing a name would all be highlighted.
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
        SplitExpenseMembersListLayoutBinding binding = DataBindingUtil.inflate(mInflater, R.layout.split_expense_members_list_layout, parent, false);
        return new CardViewHolder(binding);
    }

    public void addListeners(CardViewHolder cardViewHolder, MembersModel member, int position) {
        // Set after bind, on every bind, so the listener always refers to the member now shown in
        // this holder.
        cardViewHolder.binding.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // isPressed passes only a user's tap; a checked state set while binding does not
                // change the model or trigger a recompute.
                if (compoundButton.isPressed()) {
                    member.setIsSelected(isChecked);

                    //If unselected, turn off edit
                    if (!isChecked) {
                        // Unchecking a member also clears its edit flag before shares are
                        // recomputed.
                        member.setEditFlag(false);
                    }
                    utils.updateMemberShare(payersList, members);
                }
            }
        });
        // Without this removal, a recycled field would keep a watcher for every member it ever
        // showed, each recomputing shares on every change.
        cardViewHolder.binding.amount.removeTextChangedListener(cardViewHolder.amountWatcher);
        cardViewHolder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Amounts marked as expressions do not trigger a recompute on each edit.
                if (!member.getIsAmountExpr()) {
                    utils.updateMemberShare(payersList, members);
                }
            }
        };
        cardViewHolder.binding.amount.addTextChangedListener(cardViewHolder.amountWatcher);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        MembersModel member = members.get(position);
        holder.bind(member, position);
        addListeners(holder, member, position);
        // A zero amount clears the member's selected flag in the model; text that does not parse
        // as a float, such as an empty string, is only logged and leaves the flag unchanged.
        try {
            float amount = Float.parseFloat(member.getAmount());
            if (amount == 0) {
                member.setIsSelected(false);
            }
        } catch (NumberFormatException nfe) {
            Log.w("CEMD", "Dialog error");
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
