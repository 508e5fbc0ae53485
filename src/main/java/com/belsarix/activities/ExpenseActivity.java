/*
 * Runs the screen for creating or editing a group expense: a list of payers with amounts, and a
 * list of group members whose shares split the payers' total. Payer rows live in payers, and
 * createPayerList rebuilds all of them after any add or delete. Member rows are built once: each
 * member's Member goes in members, and its row-refresh and lock-icon callbacks go in listenerMap
 * and memberLockListenerMap under the same name. A member becomes locked (edited) when its amount
 * is typed, its open lock is tapped or its box is unchecked; updateMemberShare then splits what
 * the locked members don't cover equally among the rest. Saving writes the header, payers and
 * shares through AppDAO, registers the change for sync, syncs when online, and returns to the main
 * screen once an exchange-rate request ends.
 */
package com.belsarix.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.belsarix.R;
import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAO;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.datasync.SyncManager;
import com.belsarix.drawables.TextDrawable;
import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.Member;
import com.belsarix.listeners.CurrencyChangeEvent;
import com.belsarix.listeners.CurrencyChangeListener;
import com.belsarix.listeners.ExpenseLockListener;
import com.belsarix.service.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * The edit flag is read from the intent extras in onCreate, onCreateOptionsMenu and
 * onOptionsItemSelected, so this screen must be started with an extras bundle.
 */
public class ExpenseActivity extends AppCompatActivity {

    /**
     * One entry per payer row, in display order. Each row's add and delete buttons hold their
     * row's position in this list, so the list and the rows must be rebuilt together.
     */
    private ArrayList<Member> payers = new ArrayList<>();
    /**
     * Member name to that member's share. The keys are the group's member names from
     * createMembersList, and listenerMap and memberLockListenerMap use the same keys.
     */
    private HashMap<String, Member> members = new HashMap<>();
    /**
     * Gets one listener per member row; each one redraws that row's currency prefix when the
     * currency spinner changes.
     */
    CurrencyChangeEvent currencyChangeEvent = new CurrencyChangeEvent();
    /**
     * Set in onCreate from the login-source preference. When false, saving and deleting only write
     * locally and register the change, without calling SyncManager.
     */
    private boolean isOnlineMode = true;
    /**
     * Raw map from member name to that row's ValueChangedListener; each read casts the value back.
     */
    private HashMap listenerMap = new HashMap<>();
    /**
     * Member name to the listener that swaps that row's locked and unlocked icons.
     */
    private HashMap<String, ExpenseLockListener> memberLockListenerMap = new HashMap<>();

    String currentFocusedMember = "";

    /**
     * Returns the first name in members_list that no payer has yet. The loop assigns each name
     * before testing it, so when every name is taken, the last name is returned. An empty list
     * gives an empty string. Example: names A, B, C with payers A and C gives B.
     */
    String getNextPayer(ArrayList<String> members_list) {
        String next_payer = "";

        for (String member_name : members_list) {
            next_payer = member_name;
            boolean is_unused = true;

            for(Member member: payers) {
                if(member.getName().equals(member_name))
                    is_unused = false;
            }

            if(is_unused)
                break;
        }
        return next_payer;
    }

    /**
     * Wires the add button of the row at index. A click commits that row's spinner name and typed
     * amount into payers[index]. It then appends a new payer with amount 0, named by getNextPayer,
     * and rebuilds all rows, so the committed row turns into a fixed label.
     */
    void initAddPayer(View contentView, final int index, final ArrayList<String> members_list, final long selected_group) {
        ImageButton addPayer = contentView.findViewById(R.id.addPayer);

        addPayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Member member = new Member();
                String payer_name = ((Spinner) contentView.findViewById(R.id.member_name)).getSelectedItem().toString();
                String amount = ((EditText) contentView.findViewById(R.id.amount)).getText().toString();
                float payment;

                // An empty amount, or a lone decimal point, counts as 0 so parseFloat never sees it.
                if(amount.isEmpty() || amount.equals(".")) {
                    payment = 0f;
                } else {
                    payment = Float.parseFloat(((EditText) contentView.findViewById(R.id.amount)).getText().toString());
                }

                Member currMember = payers.get(index);
                currMember.setName(payer_name);
                currMember.setAmount(payment);
                // currMember is the object already held at index, so taking it out and putting it
                // back at the same index leaves the list order and size unchanged.
                payers.remove(index);
                payers.add(index, currMember);
                // Called after the row is committed, so the name just chosen counts as used.
                String next_payer_name = getNextPayer(members_list);
                member.setName(next_payer_name);
                member.setAmount(0f);
                payers.add(member);
                // The rebuild gives every row its current index again and reapplies the spinner
                // rule, so the spinner moves to the new last row.
                createPayerList(selected_group);
            }
        });
    }

    /**
     * The index is fixed when the row is built. Removing an entry shifts the later ones, so the
     * whole list is rebuilt at once and every row gets its new index.
     */
    void initDeletePayer(View contentView, final int index, final long selected_group) {
        ImageButton deletePayer = contentView.findViewById(R.id.removePayer);

        deletePayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payers.remove(index);
                createPayerList(selected_group);
            }
        });
    }


    /**
     * Unlocks every member, clearing both the edited flag and the icons, so the next
     * updateMemberShare splits the payer total evenly again. Every key in members needs an entry
     * in memberLockListenerMap; createMembersList adds the two together.
     */
    void resetMemberEdit() {
        for(String key: members.keySet()) {
            members.get(key).setEdited(false);
            memberLockListenerMap.get(key).unlockExpense();
        }

    }

    /**
     * Attaches a watcher that keeps payer's amount equal to the field. Any change to a payer
     * amount drops all member locks, re-splits the total among all members and redraws every
     * member row. The member rows' own watchers are attached only while those fields hold focus,
     * so these programmatic rewrites don't mark members as edited.
     */
    void initAmountView(final EditText amountView, final Member payer) {

        amountView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float current_amount = 0f;
                // An empty field, or a lone decimal point, means 0.
                if(s.length() > 0 && !s.toString().equals(".")) {
                    current_amount = Float.parseFloat(s.toString());
                }
                payer.setAmount(current_amount);
                resetMemberEdit();
                updateMemberShare();
                // Unlike refreshMemberShare with a name, no row is skipped here, because the field
                // being edited belongs to a payer, not a member.
                for (Iterator listenerMap_iter = listenerMap.keySet().iterator(); listenerMap_iter.hasNext(); ) {
                    String key = (String) listenerMap_iter.next();
                    ((ValueChangedListener) listenerMap.get(key)).onChanged(key);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Start of a new expense: one payer, the first member returned for the group, with amount 0.
     * The group must have at least one member, since get(0) is read.
     */
    void addInitPayer(long group_id) {

        AppDAO appDAO = new AppDAOImpl(getApplicationContext());
        ArrayList<String> members_list = appDAO.getMembers(group_id, 1);
        Member member = new Member();
        member.setName(members_list.get(0));
        member.setAmount(0);
        payers.add(member);
    }

    /**
     * Start of an edit: one payer per saved payer entry, with its stored amount. Their order
     * follows the HashMap's iteration order, not the order in which they were entered.
     */
    void addInitPayer(long group_id, long exp_id) {

        AppDAO appDAO = new AppDAOImpl(getApplicationContext());
        HashMap<String, Float> payerMap = appDAO.getPayersMap(exp_id);
        for(Iterator paymap_iterator = payerMap.keySet().iterator(); paymap_iterator.hasNext();) {
            String member_name = (String) paymap_iterator.next();
            float amount = payerMap.get(member_name);
            Member member = new Member();
            member.setName(member_name);
            member.setAmount(amount);
            payers.add(member);
        }


    }

    /**
     * Returns the names in members_list that no other payer uses. Payers named payer_name are
     * skipped in the check, so that payer's own name stays in the result and the spinner can show
     * it as selected. Example: names A, B, C with payers A and B and payer_name B gives B and C.
     */
    ArrayList<String> filterMembers(ArrayList<String> members_list, String payer_name) {
        ArrayList<String> filtered_list = new ArrayList<String>();
        for (String member_name: members_list) {
            boolean is_unused = true;
            for(Member current_payer: payers) {
                String current_payer_name = current_payer.getName();

                if(current_payer_name.equals(payer_name))
                    continue;

                if(current_payer_name.equals(member_name))
                    is_unused = false;

            }
            if(is_unused)
                filtered_list.add(member_name);
        }
        return filtered_list;
    }

    /**
     * Splits what the unlocked members must cover: the sum of all payer amounts, minus every
     * locked (edited) member's amount, divided by the number of unlocked members. Locked members
     * keep their amounts. Example: payers total 90 and members A, B, C with A locked at 30 gives
     * 60 / 2, so B and C get 30 each. When every member is locked, count is 0; the float division
     * throws nothing, and no member is then updated. The share can come out negative, which
     * validateAmounts rejects.
     */
    void updateMemberShare() {

        DecimalFormat df = new DecimalFormat("0.0000");

        float payer_amounts = 0f;

        Iterator iter = payers.iterator();
        Iterator iterKey = members.keySet().iterator();

        int count = members.size();

        while (iter.hasNext()) {
            Member payer = (Member) iter.next();
            payer_amounts += payer.getAmount();
        }

        while (iterKey.hasNext()) {
            String key = (String) iterKey.next();

            Member member = members.get(key);
            if(member.isEdited()) {
                payer_amounts -= member.getAmount();
                count--;
            }
        }

        float shared_amount = payer_amounts/count;
        for(String key: members.keySet()) {
            Member member = members.get(key);

            if(!member.isEdited())
                member.setAmount(shared_amount);

        }
    }

    /**
     * Rebuilds every payer row from payers, reading the group's member names again each time. Each
     * row gets add, delete and amount handlers bound to its current index and its Member.
     */
    void createPayerList(final long selected_group) {

        final AppDAO appDAO = new AppDAOImpl(this.getApplicationContext());
        LinearLayout payer_list_layout = findViewById(R.id.payers_list);
        payer_list_layout.removeAllViews();
        final ArrayList<String> members_list = appDAO.getMembers(selected_group, 1);

        LayoutInflater inflater = getLayoutInflater();
        int i =0;
        for(Member payer: payers) {
            final int index = i++;
            View contentView = inflater.inflate(R.layout.adapter_payer_list, null);
            ImageButton addPayer = contentView.findViewById(R.id.addPayer);
            ImageButton deletePayer = contentView.findViewById(R.id.removePayer);

            TextView member_name = contentView.findViewById(R.id.member_name_label);
            Spinner member_spinner = contentView.findViewById(R.id.member_name);
            EditText amount = contentView.findViewById(R.id.amount);

            initAddPayer(contentView, index, members_list, selected_group);
            initDeletePayer(contentView, index, selected_group);
            // The watcher is added before the amount is filled in below, so filling a nonzero
            // amount fires it. On a rebuild where member rows exist, that resets every member lock
            // and re-splits the total.
            initAmountView(amount, payer);

            // If members in payer_list < members in the group then
            // Filter those members from the spinner

            ArrayList<String> filtered_members_list = filterMembers(members_list, payer.getName());
            // Only the last row can be editable, and only while more than one name is left for it
            // and payers hasn't reached the group size. Every other row is a fixed label with a
            // delete button. Example: members A, B, C with payers A and B shows A as a label and B
            // with a spinner offering B and C. With a third payer, every row is a label.
            if(!(payers.size() == 1 || index == payers.size()-1) || filtered_members_list.size() <= 1 ||
                    payers.size() == members_list.size()) {
                deletePayer.setVisibility(View.VISIBLE);
                addPayer.setVisibility(View.GONE);
                member_name.setVisibility(View.VISIBLE);
                member_spinner.setVisibility(View.GONE);
                member_name.setText(payer.getName());

            } else {

                deletePayer.setVisibility(View.GONE);
                addPayer.setVisibility(View.VISIBLE);
                member_name.setVisibility(View.GONE);
                member_spinner.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, filtered_members_list);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                member_spinner.setAdapter(adapter);

                // The filtered list keeps this payer's own name, so indexOf finds it whenever the
                // name belongs to the group.
                member_spinner.setSelection(filtered_members_list.indexOf(payer.getName()));

                member_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        String selected_member = filtered_members_list.get(position);
                        Log.w("spinner:", selected_member);
                        // The spinner is only shown on the last row, so the last payer is the one
                        // renamed.
                        payers.get(payers.size()-1).setName(filtered_members_list.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            // Zero amounts are left unset, so the field stays empty rather than showing 0.0.
            if(payer.getAmount() > 0)  {
                amount.setText(String.valueOf(payer.getAmount()));
            }

            payer_list_layout.addView(contentView);
        }
    }

    void setComments(String comments) {
        ((EditText) findViewById(R.id.comment)).setText(comments);
    }

    /**
     * Builds one row per group member and registers that member in members, listenerMap,
     * memberLockListenerMap and currencyChangeEvent. A member found in expense_map starts with its
     * saved amount and the saved expense's currency symbol. Any other member starts at 0 with the
     * group's default currency symbol. onCreate calls this once, after createPayerList.
     */
    void createMembersList(final long selected_group, HashMap<String, Float> expense_map, final long exp_id) {

        final AppDAO appDAO = new AppDAOImpl(this.getApplicationContext());
        LinearLayout member_list_layout = findViewById(R.id.members_list);
        ArrayList<String> members_list = appDAO.getMembers(selected_group, 1);

        LayoutInflater inflater = getLayoutInflater();

        float amount;

        for(final String member_name : members_list) {

            View contentView = inflater.inflate(R.layout.adapter_members_shared_list, null);

            final TextView member = contentView.findViewById(R.id.member_name);
            final EditText amountView = contentView.findViewById(R.id.member_amount);
            final CheckBox checkBox = contentView.findViewById(R.id.selected_member);
            final Member member_dto = new Member();
            TextDrawable prefixDrawable;

            // expense_map is null for a new expense, so every member takes this branch.
            if(expense_map == null || expense_map.get(member_name) == null) {
                String symbol = appDAO.getSymbol(appDAO.getDefaultCurrency(selected_group));
                prefixDrawable = new TextDrawable(symbol);
                // This text is set before the watcher can be attached, which happens only when the
                // field gains focus, so it does not lock the member.
                amountView.setText(String.valueOf(0.0f));
                member_dto.setAmount(0);

            } else {
                ExpenseHeader expenseHeader = appDAO.getExpenseHeaderByExpId(exp_id);
                String defCurrency = appDAO.getSymbol(expenseHeader.getCurrency());
                amount = expense_map.get(member_name).floatValue();
                prefixDrawable = new TextDrawable(defCurrency);
                amountView.setText(String.valueOf(amount));
                member_dto.setAmount(amount);
            }

            // US symbols keep the decimal separator a dot, so the text the refresh listener writes
            // can be read back by Float.parseFloat.
            final DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

            amountView.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable, null, null, null);
            member.setText(member_name);

            final ImageView locked_icon = contentView.findViewById(R.id.locked);
            final ImageView unlocked_icon = contentView.findViewById(R.id.unlocked);


            member_dto.setName(member_name);

            // Typing a member amount locks that member and re-splits the rest. If the result is
            // negative or exceeds the payer total, the member's amount is set back, the rest are
            // split again from it, and a toast is shown.
            final TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // The member is locked first, so updateMemberShare below keeps the typed
                    // amount and splits only the rest.
                    Member editedMember = members.get(member_name);
                    editedMember.setEdited(true);
                    memberLockListenerMap.get(member_name).lockExpense();
                    float prev_amount = editedMember.getAmount();

                    String curr_amount = "0";
                    if(charSequence.toString().length() != 0 && !charSequence.toString().equals("."))
                        curr_amount = charSequence.toString();

                    editedMember.setAmount(Float.parseFloat(curr_amount));
                    // Example: payers total 100 and members A and B; typing 120 for A leaves -20
                    // for B, which validateAmounts rejects.
                    updateMemberShare();
                    boolean valid = validateAmounts();
                    if(valid) {
                        // Refreshes all rows except this one, so the text being typed isn't
                        // overwritten by its formatted value.
                        refreshMemberShare(member_name);

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg_expense_amount_mismatch), Toast.LENGTH_SHORT).show();
                        // Only the stored amount is restored and re-split. The member stays
                        // locked, and no row is redrawn.
                        editedMember.setAmount(prev_amount);
                        updateMemberShare();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };

            // Registered before any of the handlers below can run, since the watcher, the lock
            // icons and the checkbox all look the member up here by name.
            members.put(member_name, member_dto);


            // Redraws this row from members with two decimals and ticks the box when the amount is
            // nonzero. It is called through refreshMemberShare and through the payer amount
            // watcher.
            listenerMap.put(member_name, new ValueChangedListener() {
                @Override
                public void onChanged(String key) {
                    Member local_member = members.get(key);
                    amountView.setText(df.format(local_member.getAmount()));

                    if(local_member.getAmount() == 0)
                        checkBox.setChecked(false);
                    else
                        checkBox.setChecked(true);
                    Log.w("Amount View", amountView.getText().toString());
                }
            });

            CurrencyChangeListener currencyChangeListener = new CurrencyChangeListener() {
                @Override
                public void onCurrencyChanged(String symbol) {
                    TextDrawable prefixDrawable = new TextDrawable(symbol);
                    amountView.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable, null, null, null);
                }
            };

            // Each row adds its own listener, so one currency change updates the prefix on every
            // member row.
            currencyChangeEvent.addCurrencyChangeListener(currencyChangeListener);

            ExpenseLockListener lockListener = new ExpenseLockListener() {
                @Override
                public void lockExpense() {
                    locked_icon.setVisibility(View.VISIBLE);
                    unlocked_icon.setVisibility(View.GONE);
                }

                @Override
                public void unlockExpense() {
                    unlocked_icon.setVisibility(View.VISIBLE);
                    locked_icon.setVisibility(View.GONE);
                }
            };

            memberLockListenerMap.put(member_name, lockListener);


            // Tapping the closed lock releases the member: its amount stops counting as fixed, and
            // it rejoins the even split.
            locked_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    memberLockListenerMap.get(member_name).unlockExpense();
                    member_dto.setEdited(false);
                    updateMemberShare();
                    // The watcher is removed while refreshMemberShare rewrites this row's field, and
                    // put back if the field keeps focus. Otherwise that programmatic setText would
                    // lock the member again.
                    amountView.removeTextChangedListener(textWatcher);
                    refreshMemberShare(null);
                    if(amountView.hasFocus())
                        amountView.addTextChangedListener(textWatcher);
                }
            });

            // Tapping the open lock keeps the member at its current amount and splits the rest
            // among the others.
            unlocked_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    memberLockListenerMap.get(member_name).lockExpense();
                    member_dto.setEdited(true);
                    updateMemberShare();
                    amountView.removeTextChangedListener(textWatcher);
                    refreshMemberShare(null);
                    if(amountView.hasFocus())
                        amountView.addTextChangedListener(textWatcher);
                }
            });


            // The member watcher is live only while this field has focus, so only user typing
            // marks a member as edited. Rewrites from refresh listeners reach fields that have no
            // watcher attached.
            amountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus) {
                        ((EditText)view).addTextChangedListener(textWatcher);
                    } else {
                        ((EditText)view).removeTextChangedListener(textWatcher);
                    }

                }
            });

            // The initial tick mirrors the loaded amount, just as the refresh listener does later.
            if(member_dto.getAmount() == 0)
                checkBox.setChecked(false);
            else
                checkBox.setChecked(true);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking locks the member at 0, which takes them out of the split.
                    // Re-checking unlocks them so the split includes them again. As for the lock
                    // icons, the watcher is off while this row's field is rewritten.
                    amountView.removeTextChangedListener(textWatcher);
                    if(!((CheckBox) view).isChecked()) {
                        member_dto.setEdited(true);
                        // Example: payers total 90 with members A, B, C; unchecking C locks it at
                        // 0, so A and B get 45 each.
                        member_dto.setAmount(0f);
                        updateMemberShare();
                        refreshMemberShare(null);
                    } else {
                        member_dto.setEdited(false);
                        updateMemberShare();
                        refreshMemberShare(null);
                    }
                    if(amountView.hasFocus())
                        amountView.addTextChangedListener(textWatcher);

                }
            });

            member_list_layout.addView(contentView);
        }
    }

    /**
     * Calls every row's refresh listener except the one keyed by name; a null name refreshes all
     * rows.
     */
    private void refreshMemberShare(String name) {
        for (Iterator listenerMap_iter = listenerMap.keySet().iterator(); listenerMap_iter.hasNext(); ) {
            String key = (String) listenerMap_iter.next();
            if (name == null || !key.equals(name)) {
                ((ValueChangedListener) listenerMap.get(key)).onChanged(key);
            }
        }
    }


    /**
     * Valid when no member amount is negative and the member amounts add up to no more than the
     * payer total. Example: payers 100 with members at 60 and 40 passes; 60 and 50 fails. Equality
     * passes, and the float sums are compared directly, with no tolerance.
     */
    boolean validateAmounts() {

        float payer_amounts = 0f;
        float member_amounts = 0f;
        Iterator iter = payers.iterator();
        Iterator iterKey = members.keySet().iterator();

        while (iterKey.hasNext()) {
            String key = (String) iterKey.next();

            Member member = members.get(key);
            if(member.getAmount() < 0f)
                return false;

            member_amounts += member.getAmount();
        }

        while (iter.hasNext()) {
            Member payer = (Member) iter.next();
            payer_amounts += payer.getAmount();
        }


        return (member_amounts <= payer_amounts);
    }


    /**
     * Fills the currency spinner from the DAO's display strings, reading each entry's code from
     * between its parentheses. The first entry whose code contains default_currency is selected;
     * if none does, the spinner keeps its first item.
     */
    void createCurrencyList(String default_currency) {
        final AppDAO appDAO = new AppDAOImpl(this.getApplicationContext());
        ArrayList<String> currencyList = appDAO.getCurrencyDetailList();

        Spinner currency_list = findViewById(R.id.currency_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, currencyList);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        currency_list.setAdapter(adapter);

        for (int i =0; i <currencyList.size(); i++) {
            String currency = currencyList.get(i).substring(currencyList.get(i).indexOf("(") +1, currencyList.get(i).indexOf(")"));
            if(currency.indexOf(default_currency) > -1) {
                currency_list.setSelection(i);
                break;
            }
        }

        // On each selection, this looks up the symbol for the chosen code and pushes it to every
        // member row's currency listener. The currency itself is read again from the spinner text
        // when saving.
        currency_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = (String) parent.getItemAtPosition(position);
                String symbol = selected.substring(selected.indexOf("(") +1, selected.indexOf(")"));
                for(CurrencyChangeListener currencyChangeListener: currencyChangeEvent.getCurrencyChangeListeners())
                    currencyChangeListener.onCurrencyChanged(appDAO.getSymbol(symbol));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Stores a new expense from the screen: the currency code from the spinner text, the comment
     * (or Expense when blank), the payers and the member shares. It then registers the expense for
     * sync and syncs when online. The header is created first because its id keys the payer and
     * detail rows, and registerNewExpense gets the header read back after those writes.
     */
    void saveExpense() {
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The group id is stored as an int and widened here; it is -1 when no group is saved.
        long selected_group = sharedPref.getInt(getString(R.string.selected_group), -1);
        String u_id = sharedPref.getString(getResources().getString(R.string.logged_in_id), null);

        Spinner spinner = findViewById(R.id.currency_list);
        String selected = spinner.getSelectedItem().toString();
        String currency;
        String comments;

        currency = selected.substring(selected.indexOf("(") +1, selected.indexOf(")"));
        comments = ((EditText) findViewById(R.id.comment)).getText().toString();
        if(comments.length() == 0)
            comments = "Expense";

        HashMap<String, Float> payers_map = new HashMap<String, Float>();
        HashMap<String, Float> members_map = new HashMap<String, Float>();

        AppDAO appDAO = new AppDAOImpl(this.getApplicationContext());

        int size = payers.size();
        Iterator keyIterator = members.keySet().iterator();

        // Payers with the same name collapse into one map entry, and the later amount wins.
        for( int i = 0; i < size; i++) {
            Member member = payers.get(i);
            payers_map.put(member.getName(), member.getAmount());
        }

        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();

            Member member = members.get(key);
            members_map.put(member.getName(), member.getAmount());
        }

        // UTC, as the expense cards read it; the same string goes to the header and to
        // registerNewExpense.
        String localDateTime = Utils.getDateTimeString(new Date(), Utils.DATE_DB_FORMAT, Utils.TIMEZONE_UTC);
        long exp_id = appDAO.createExpenseHeader(selected_group, currency, comments, 0, localDateTime);
        int group_id = (int) selected_group;
        long group_cloud_id = appDAO.getCloudId(group_id);
        appDAO.updatePayerList(exp_id, payers_map);
        appDAO.updateExpenseDetail(exp_id, members_map);


        // The final false marks this as a new expense; updateExpense passes true.
        appDAO.registerNewExpense(group_cloud_id, group_id, appDAO.getExpenseHeaderByExpId(exp_id), payers_map, members_map, localDateTime, u_id, 0, false);
        syncContent();

    }

    /**
     * Starts SyncManager only when the session isn't offline. The local writes and sync
     * registrations are already done by the time this is called.
     */
    private void syncContent() {
        if(isOnlineMode) {
            SyncManager.sync(this.getApplicationContext());
        }
    }

    /**
     * Same flow as saveExpense, but for an existing exp_id. The header is updated in place with a
     * fresh UTC timestamp, the payer and detail rows are rewritten, and registerNewExpense gets
     * true as its last argument.
     */
    void updateExpense(long exp_id) {
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        long selected_group = sharedPref.getInt(getString(R.string.selected_group), -1);
        String u_id = sharedPref.getString(getResources().getString(R.string.logged_in_id), null);

        Spinner spinner = findViewById(R.id.currency_list);
        String selected = spinner.getSelectedItem().toString();
        String currency;
        String comments;

        currency = selected.substring(selected.indexOf("(") +1, selected.indexOf(")"));
        comments = ((EditText) findViewById(R.id.comment)).getText().toString();
        if(comments.isEmpty())
            comments = "Expense";

        HashMap<String, Float> payers_map = new HashMap<String, Float>();
        HashMap<String, Float> members_map = new HashMap<String, Float>();


        final AppDAO appDAO = new AppDAOImpl(this.getApplicationContext());

        int size = payers.size();
        Iterator keyIterator = members.keySet().iterator();

        for( int i = 0; i < size; i++) {
            Member member = payers.get(i);
            payers_map.put(member.getName(), member.getAmount());
        }

        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();

            Member member = members.get(key);
            members_map.put(member.getName(), member.getAmount());
        }

        // UTC, as saveExpense writes it.
        String localDateTime = Utils.getDateTimeString(new Date(), Utils.DATE_DB_FORMAT, Utils.TIMEZONE_UTC);
        appDAO.updateExpenseHeader(exp_id, currency, comments, localDateTime, true);
        int group_id = (int) selected_group;
        long group_cloud_id = appDAO.getCloudId(group_id);
        appDAO.updatePayerList(exp_id, payers_map);
        appDAO.updateExpenseDetail(exp_id, members_map);
        appDAO.registerNewExpense(group_cloud_id, group_id, appDAO.getExpenseHeaderByExpId(exp_id), payers_map, members_map, localDateTime, u_id, 0, true);

        syncContent();
    }

    /**
     * Requests rates for the currencies the group's expenses use. The base is the report currency
     * from preferences when single-currency reporting is on and the set isn't empty; otherwise it
     * is the group's default currency. The outcome goes to exchangeRateRequestAdapter.
     */
    private void refreshExchangeRates(long selected_group, ExchangeRateRequestAdapter
            exchangeRateRequestAdapter) {
        //Exchange rate request

        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String report_in_single_currency_key = getString(R.string.report_in_single_currency_flag);
        String report_single_currency_key = getString(R.string.report_single_currency_value);

        boolean does_report_in_single_currency = sharedPref.getBoolean(report_in_single_currency_key, false);

        String report_single_currency = null;

        final AppDAO appDAO = new AppDAOImpl(this);

        Set<String> currencySet = appDAO.getDistinctCurrencies(selected_group);
        UserDAO userDAO = new UserDAOImpl();

        if (does_report_in_single_currency && currencySet.size() > 0) {
            report_single_currency = sharedPref.getString(report_single_currency_key, null);
            userDAO.getExchangeRates(this, report_single_currency, currencySet, exchangeRateRequestAdapter);
        } else {
            String default_currency = appDAO.getDefaultCurrency(selected_group);
            userDAO.getExchangeRates(this, default_currency, currencySet, exchangeRateRequestAdapter);
        }
    }

    /**
     * Pads the top of the app bar by the system bars' top inset, since the layout is drawn edge to
     * edge. It then consumes the insets so they aren't passed further down from this view.
     */
    private void setInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appBar), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, insets.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // The extras must exist: the edit flag is read from them with no null check.
        final Bundle b = getIntent().getExtras();

        setContentView(R.layout.activity_expense);
        setInsets();
        Toolbar myToolbar = findViewById(R.id.toolbar);

        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Offline only when the login source equals the offline marker; a missing preference
        // counts as online.
        isOnlineMode = !(sharedPref.getString(getString(R.string.login_src), "")).equals(getString(R.string.login_src_offline));
        final long selected_group;
        selected_group = sharedPref.getInt(getString(R.string.selected_group), -1);

        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean isEdit = b.getBoolean(getString(R.string.intent_extra_edit_exp_flag));
        AppDAO appDAO = new AppDAOImpl(ExpenseActivity.this);

        // The payer list is built before the member list, so any payer watcher that fires during
        // the build finds no members to reset or re-split. In edit mode, the saved shares are then
        // loaded exactly as stored.
        if (!isEdit) {
            String default_currency = appDAO.getDefaultCurrency(selected_group);
            createCurrencyList(default_currency);
            addInitPayer(selected_group);
            createPayerList(selected_group);
            createMembersList(selected_group, null, 0L);
        } else {
            long exp_id = b.getLong(getString(R.string.intent_extra_edit_exp_id));
            HashMap<String, Float> expense_map = appDAO.getExpenseMap(exp_id);
            HashMap<String, Float> payer_map = appDAO.getPayersMap(exp_id);

            ExpenseHeader expenseHeader = appDAO.getExpenseHeaderByExpId(exp_id);
            String currency = expenseHeader.getCurrency();
            String comments = expenseHeader.getComment();

            createCurrencyList(currency);
            addInitPayer(selected_group, exp_id);
            createPayerList(selected_group);
            createMembersList(selected_group, expense_map, exp_id);
            setComments(comments);
        }
    }



    /**
     * Delete is offered only when an existing expense is being edited.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_expense, menu);

        Bundle b = getIntent().getExtras();
        boolean isEdit = b.getBoolean(getString(R.string.intent_extra_edit_exp_flag));

        if (!isEdit) {
            MenuItem menuItem = menu.findItem(R.id.delete_expense);
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        final SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        final String report_in_single_currency_key = getString(R.string.report_in_single_currency_flag);

        final long selected_group;
        selected_group = sharedPref.getInt(getString(R.string.selected_group), -1);


        // Home returns to the parent screen without saving.
        if(id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        // Deletes after confirmation: the deletion is recorded for sync with the group's cloud id,
        // the expense is deleted locally, sync runs when online, and the app returns to the main
        // screen with CLEAR_TOP.
        if (id == R.id.delete_expense) {
            final Bundle b = getIntent().getExtras();
            final AppDAO appDAO = new AppDAOImpl(ExpenseActivity.this);
            final long exp_id = b.getLong(getString(R.string.intent_extra_edit_exp_id));
            final long group_cloud_id = appDAO.getCloudId((int) selected_group);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.delete_expense_confirm);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The sync record is written before the local delete.
                    appDAO.registerDeleteExpense(exp_id, group_cloud_id);
                    appDAO.deleteExpense(exp_id);

                    Toast.makeText(getApplicationContext(), R.string.msg_exp_del, Toast.LENGTH_LONG).show();
                    syncContent();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });


            AlertDialog dialog = builder.create();

            dialog.show();
        } else if(id == R.id.save_expense) {

            Bundle b = getIntent().getExtras();
            boolean isEdit = b.getBoolean(getString(R.string.intent_extra_edit_exp_flag));

            if(isEdit) {
                long exp_id = b.getLong(getString(R.string.intent_extra_edit_exp_id));
                updateExpense(exp_id);
            } else {
                saveExpense();
            }

            // The save happens before this call. The app returns to the main screen below once the
            // exchange-rate request ends, whether it succeeds or fails, closing this screen.
            refreshExchangeRates(selected_group, new ExchangeRateRequestAdapter() {
                @Override
                public void onResponse(HashMap<String, Float> response_body) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }

                @Override
                public void onError(String err_msg) {
                    // Passes null as the rates; onResponse ignores its argument.
                    onResponse(null);
                }
            });
        }

        // Every item except home also falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refresh callback for one member row, given the member's name as its key.
     */
    private interface ValueChangedListener {
        void onChanged(String key);
    }
}
