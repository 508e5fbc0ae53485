/*
 * Edits the payers of an expense, one row per Member, each with a member spinner and an amount
 * field. The last row shows an add button that writes the spinner choice and amount into that
 * row's Member and appends a new zero-amount payer named by getNextPayer; other rows show a remove
 * button. listMembers supplies the spinner choices: it starts as a copy of all member names, and
 * populateListMembers can rebuild it as the names no payer holds yet. Every change calls
 * notifyDataSetChanged, which re-inflates all rows.
 */
package com.belsarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.belsarix.R;
import com.belsarix.dto.Member;

import java.util.ArrayList;

public class PayerListAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<Member> payers;
    private ArrayList<String> members;
    private ArrayList<String> listMembers = new ArrayList<>();
    private final Context context;

    private int resource;

    public PayerListAdapter(Context context, ArrayList<Member> payers, ArrayList<String> members, int resource) {
        this.context = context;
        this.payers = payers;
        this.members = members;
        this.resource = resource;
        listMembers.addAll(members);
    }

    @Override
    public int getCount() {
        return payers.size();
    }

    @Override
    public Object getItem(int position) {
        return payers.get(position);
    }

    /**
     * Rebuilds the choices as the names in members that no payer holds, in members' order; with
     * members [A, B, C] and payers [B] the result is [A, C].
     */
    void populateListMembers() {
        listMembers = new ArrayList<>();
        boolean found;
        for (String member : members) {
            found = false;
            for (Member payer : payers) {
                if (payer.getName().equals(member))
                    found = true;
            }
            if (!found) {
                listMembers.add(member);
            }
        }
    }

    /**
     * Returns the first name in members that no payer holds; when every member already pays, the
     * loop runs out and the last member is returned. With members [A, B, C], payers [A, B] gives
     * C, and payers [A, B, C] also gives C.
     */
    String getNextPayer() {
        // This starting value needs listMembers to be non-empty; it is overwritten as soon as
        // members has an entry.
        String nextPayer = listMembers.get(0);
        boolean found;
        for (String member : members) {
            nextPayer = member;
            found = false;
            for (Member payer : payers) {
                if (payer.getName().equals(member))
                    found = true;
            }
            if (!found) {
                break;
            }
        }
        return nextPayer;
    }

    void initAddPayer(View mView, int position) {
        ImageView addPayerButton = mView.findViewById(R.id.addPayer);
        addPayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Member payerNew = new Member();
                String selectedMember = ((Spinner) mView.findViewById(R.id.member_name)).getSelectedItem().toString();
                EditText amount = mView.findViewById(R.id.amount);
                // An empty field counts as 0; any other text must parse as a float or parseFloat
                // throws NumberFormatException.
                float payAmount = amount.getText().toString().isEmpty() ? 0 : Float.parseFloat(amount.getText().toString());
                Member payer = payers.get(position);
                payer.setName(selectedMember);
                payer.setAmount(payAmount);
                payers.remove(position);
                payers.add(position, payer);
                payerNew.setName(getNextPayer());
                payerNew.setAmount(0);
                // The new payer goes to the end with amount 0, so on redraw it becomes the last
                // row and carries the add button.
                payers.add(payerNew);
                PayerListAdapter.this.notifyDataSetChanged();
            }
        });

    }

    void initDeletePayer(View mView, int position) {
        ImageView deletePayerButton = mView.findViewById(R.id.removePayer);
        deletePayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payers.remove(position);
                PayerListAdapter.this.notifyDataSetChanged();
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(resource, parent, false);

        ImageView addPayerButton = mView.findViewById(R.id.addPayer);
        ImageView removePayerButton = mView.findViewById(R.id.removePayer);
        EditText payerAmount = mView.findViewById(R.id.amount);

        initAddPayer(mView, position);
        initDeletePayer(mView, position);
        // The last row, or the only row, shows add only while there is more than one spinner
        // choice and not every member is a payer; otherwise it shows remove. With 3 members, 2
        // payers and 3 choices, the last row gets add; once all 3 members pay, it gets remove.
        if (payers.size() == 1 || position == payers.size() - 1) {
            if (listMembers.size() > 1 && payers.size() != members.size()) {
                removePayerButton.setVisibility(View.GONE);
                addPayerButton.setVisibility(View.VISIBLE);
            } else {
                removePayerButton.setVisibility(View.VISIBLE);
                addPayerButton.setVisibility(View.GONE);
            }
        } else {
            removePayerButton.setVisibility(View.VISIBLE);
            addPayerButton.setVisibility(View.GONE);
        }
        Spinner payer = mView.findViewById(R.id.member_name);
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(context, com.belsarix.R.layout.simple_spinner_item, listMembers);
        arrayAdapter.setDropDownViewResource(com.belsarix.R.layout.simple_spinner_dropdown_item);
        payer.setAdapter(arrayAdapter);
        Member payerRow = payers.get(position);
        // The index is looked up in members although the spinner is filled from listMembers, so it
        // points at the right entry only while both lists hold the same names in the same order. A
        // name missing from members gives -1.
        payer.setSelection(members.indexOf(payerRow.getName()));
        // Shown as the float's string form, so an amount of 12 appears as 12.0.
        payerAmount.setText(String.valueOf(payerRow.getAmount()));

        return mView;
    }

    @Override
    public boolean isEnabled(int pos) {
        return false;
    }
}
