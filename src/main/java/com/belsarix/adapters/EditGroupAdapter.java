/*
 * Shows a list of groups, one GroupCardModel per row, bound into the edit_group_list layout
 * through data binding. The adapter holds the caller's list itself rather than a copy. Any change
 * to that list only reaches the screen after one of RecyclerView's notify methods is called.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.databinding.EditGroupListBinding;
import com.belsarix.viewmodel.GroupCardModel;

import java.util.ArrayList;

public class EditGroupAdapter extends RecyclerView.Adapter<EditGroupAdapter.CardViewHolder> {

    Context context;

    ArrayList<GroupCardModel> items;

    public EditGroupAdapter(Context context, ArrayList<GroupCardModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        EditGroupListBinding groups;
        // The inflater comes from the context stored at construction, not from the parent view.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groups = DataBindingUtil.inflate(inflater,R.layout.edit_group_list, parent, false);
        return new CardViewHolder(groups);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        GroupCardModel group = items.get(position);

        holder.bind(group);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every row uses the same layout, so a single view type is reported.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView group_name;
        private final EditGroupListBinding binding;

        public CardViewHolder(EditGroupListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * executePendingBindings pushes the new group into the views at once, so a recycled row
         * does not briefly show the group it held before.
         */
        public void bind(GroupCardModel group) {
            binding.setGroup(group);
            binding.executePendingBindings();
        }
    }
}
