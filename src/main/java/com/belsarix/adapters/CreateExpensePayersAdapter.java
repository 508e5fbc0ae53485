/*
 * Lists the payers of an expense, one member per row. Only members whose amount string parses to a
 * number above zero are kept. The filtering happens once, in the constructor, into a list of its
 * own. Adding or removing members in the caller's list afterwards therefore does not change the
 * rows.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.databinding.CreateExpensePayersListLayoutBinding;
import com.belsarix.dto.MembersModel;

import java.util.ArrayList;

public class CreateExpensePayersAdapter extends RecyclerView.Adapter<CreateExpensePayersAdapter.CardViewHolder> {

    private Context context;

    ArrayList<MembersModel> members;

    public CreateExpensePayersAdapter(Context context, ArrayList<MembersModel> members) {

        this.context = context;

        this.members = new ArrayList<>();

        // keep only members who paid something
        for(MembersModel member: members) {

            // A null or empty amount counts as 0, so "" and null are dropped. "12.5" gives 12.5
            // and is kept. Text Float.parseFloat cannot read makes it throw NumberFormatException,
            // which fails the constructor.
            float amount = (member.getAmount() != null && member.getAmount().length() > 0) ?
                    Float.parseFloat(member.getAmount()) : 0.0f;

            // Zero and negative amounts are both left out.
            if(amount > 0.0f)
                this.members.add(member);

        }
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        CreateExpensePayersListLayoutBinding membersList;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        membersList = DataBindingUtil.inflate(inflater, R.layout.create_expense_payers_list_layout, viewGroup, false);

        return new CardViewHolder(membersList);
    }

    @Override
    public void onBindViewHolder(@NonNull CreateExpensePayersAdapter.CardViewHolder cardViewHolder, int position) {

        // position indexes the filtered list, not the list the caller passed in.
        MembersModel member = members.get(position);

        cardViewHolder.bind(member);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private final CreateExpensePayersListLayoutBinding binding;

        public CardViewHolder(CreateExpensePayersListLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(MembersModel member) {
            binding.setMember(member);
        }
    }
}
