/*
 * Shows a group's members in one of two modes fixed at construction. With activeFlag true it lists
 * items and wires each delete button. With it false it lists inactiveItems and wires each restore
 * button. Both lists belong to the caller and are changed in place. An allowed delete or a
 * confirmed restore moves the ContactCardModel between the two lists, sets its active flag, and
 * broadcasts the group-members-update action. Only the removal for a group with id -1 calls
 * notifyDataSetChanged itself. Before a member of a stored group is moved to the inactive list,
 * the DAO is asked whether the removal is allowed.
 */
package com.belsarix.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.databinding.CreateGroupAddMemberLayoutBinding;
import com.belsarix.dto.Member;
import com.belsarix.viewmodel.ContactCardModel;

import java.util.ArrayList;

public class CreateGroupMembersAdapter extends RecyclerView.Adapter<CreateGroupMembersAdapter.CardViewHolder> {

    Context context;
    ArrayList<ContactCardModel> items;
    ArrayList<ContactCardModel> inactiveItems;
    boolean activeFlag;
    long group_id;
    AppDAO dao;
    /**
     * Compared with each contact's email to stop the current user from being deleted.
     */
    String loginId;

    public CreateGroupMembersAdapter(Context context,
                                     ArrayList<ContactCardModel> items,
                                     ArrayList<ContactCardModel> inactiveItems,
                                     boolean activeFlag,
                                     long group_id,
                                     String loginId) {
        this.context = context;
        this.items = items;
        this.group_id = group_id;
        this.inactiveItems = inactiveItems;
        this.activeFlag = activeFlag;
        this.loginId = loginId;
        // One DAO is made per adapter and reused by every delete check.
        dao = new AppDAOImpl(context);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("GroupAdapter", "inside cardviewholer");
        CreateGroupAddMemberLayoutBinding binding;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = DataBindingUtil.inflate(inflater,R.layout.create_group_add_member_layout, parent, false);
        return new CardViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // getItemCount uses the same flag, so position always indexes the list chosen here.
        ContactCardModel contact = (activeFlag) ? items.get(position) : inactiveItems.get(position);
        holder.bind(contact);

        ImageButton deleteMember = holder.binding.deleteMember;
        ImageButton restoreMember = holder.binding.restoreMember;

        CardView memberLayout = holder.binding.cardView;

        // The card's layout params must be LinearLayout.LayoutParams, or this cast throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) memberLayout.getLayoutParams();
        // Height plus both margins. With a height of 200 and margins of 8 each, hideAnimator runs
        // from 216 to 0, setting the card's height and requesting a layout on every frame.
        int finalHeight = layoutParams.height + layoutParams.bottomMargin + layoutParams.topMargin;
        int startingHeight = 0;
        ValueAnimator hideAnimator = ValueAnimator.ofInt(finalHeight, startingHeight);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newHeight = (int) valueAnimator.getAnimatedValue();
                memberLayout.getLayoutParams().height = newHeight;
                memberLayout.requestLayout();
            }
        });

        holder.binding.getRoot().setTag(contact.getName());

        // Each mode wires only one of the two buttons, so in the inactive mode the delete button
        // has no listener here, and in the active mode the restore button has none.
        if(activeFlag)
            deleteMember.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int pos = position;
                    ContactCardModel model = items.get(pos);
                    // The checks run in order. First, the last remaining member can never be
                    // removed. Next, on a group with id -1, anyone but the current user is simply
                    // dropped. A member with a null email counts as not the current user there,
                    // because equals(null) is false. After that, self-deletion is refused. Only
                    // then is the DAO consulted.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // a group must keep at least one member
                        if (items.size() == 1) {
                            Toast.makeText(context, R.string.error_member_delete_none, Toast.LENGTH_SHORT).show();
                        }
                        // allow deleting if the group member
                        // is being deleted right after creation
                        // which means they are only in local database
                        // and not online therefore the group id = -1,
                        // unless it is the current user
                        else if (group_id == -1 && !loginId.equals(model.getEmail())) {
                            // This path drops the model outright. It is not added to
                            // inactiveItems, its active flag is left alone, and no broadcast is
                            // sent.
                            items.remove(pos);
                            notifyDataSetChanged();
                        }
                        // don't allow deleting the current user
                        else if (model.getEmail() != null && loginId.equals(model.getEmail())) {
                            Toast.makeText(context, R.string.error_member_delete_self, Toast.LENGTH_SHORT).show();
                        }
                        // check other criteria for deleting
                        else {
                            Member member = new Member();
                            member.setName(model.getName());
                            member.setEmail(model.getEmail());

                            // The DAO check gets a Member built only from the contact's name and
                            // email.
                            boolean isAbleDelete = dao.isValidMemberDelete(member, group_id);

                            // An allowed delete marks the model inactive and moves it from items
                            // to inactiveItems. The broadcast that follows tells listeners the
                            // member lists changed.
                            if (isAbleDelete) {
                                model.setActive(false);
                                items.remove(pos);
                                inactiveItems.add(model);
                                Intent intent = new Intent();
                                intent.setAction(context.getString(R.string.broadcast_intent_group_members_update));
                                context.sendBroadcast(intent);
                            } else {
                                // A refused delete only shows a message, and its OK button does
                                // nothing.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(R.string.error_member_delete)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) { }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }
                    }
                    // Returning true consumes every touch event, so this listener alone handles
                    // the button and the delete runs once per ACTION_UP.
                    return true;
                }
            });
        else
            restoreMember.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final int pos = position;
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // A restore needs confirmation. Cancel leaves both lists untouched.
                        ContactCardModel model = inactiveItems.get(pos);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.restore_member)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // On OK the model is marked active and appended to the end
                                        // of items, then the same update broadcast is sent as for
                                        // a delete.
                                        model.setActive(true);
                                        inactiveItems.remove(pos);
                                        items.add(model);
                                        Intent intent = new Intent();
                                        intent.setAction(context.getString(R.string.broadcast_intent_group_members_update));
                                        context.sendBroadcast(intent);
                                    }})
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) { }});
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    return true;
                }
            });

    }

    @Override
    public int getItemCount() {
        Log.d("GroupAdapter", "inside count");
        return (activeFlag) ? items.size() : inactiveItems.size();
    }

    /**
     * Every row uses the single member-card layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * binding is read directly by onBindViewHolder to reach the delete and restore buttons and the
     * card view.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        private final CreateGroupAddMemberLayoutBinding binding;

        public CardViewHolder(CreateGroupAddMemberLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(ContactCardModel model) {
            binding.setContact(model);
            binding.executePendingBindings();
        }
    }
}
