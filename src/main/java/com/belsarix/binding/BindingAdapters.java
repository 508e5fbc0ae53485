/*
 * Wires data into views. A Spinner gets a string adapter, a preselected entry and a guarded
 * selection callback. Each of the four list methods gives a RecyclerView a vertical
 * LinearLayoutManager and a new list adapter, and the two edit variants also set the
 * change-animation time to zero before swapping the adapter in.
 */
package com.belsarix.binding;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.adapters.CreateExpenseMembersAdapter;
import com.belsarix.adapters.CreateExpensePayersAdapter;
import com.belsarix.adapters.SplitMembersExpenseAdapter;
import com.belsarix.adapters.SplitPayersExpenseAdapter;
import com.belsarix.dto.MembersModel;
import com.belsarix.fragments.SpinnerItemSelectedListener;

import java.util.ArrayList;

public class BindingAdapters {

    /**
     * Each entry must contain a '(' followed later by a ')'. The text between them is compared
     * with currentSelection, and an entry without them makes substring throw.
     */
    public static void setList(
            Spinner spinner,
            ArrayList<String> entries,
            String currentSelection,
            final SpinnerItemSelectedListener itemSelectedListener
    ) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(spinner.getContext(), R.layout.simple_spinner_item, entries);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // The tag suppresses the callback fired by the initial selection
        spinner.setTag(true);

        // A linear scan in which the first match wins. Example: for entries "Ann (EUR)" and "Bob
        // (USD)" with currentSelection "USD", it compares "EUR" and then "USD" and selects index
        // 1. With no match, the spinner stays at its default position.
        for(int i=0;i<entries.size();i++)
        {
            String entry = entries.get(i);
            if(entry.substring(entry.indexOf("(")+1,entry.indexOf(")")).equals(currentSelection))
            {
                spinner.setSelection(i);
                break;
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag must be a Boolean, set above before the listener is attached. The first
                // callback only flips it to false, and each later one passes the chosen entry
                // string to itemSelectedListener.
                if (!(boolean) spinner.getTag()) {
                    itemSelectedListener.onItemSelected(entries.get(position));
                } else {
                    spinner.setTag(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public static void setPayersList(RecyclerView recyclerView, ArrayList<MembersModel> membersList) {
        CreateExpensePayersAdapter adapter = new CreateExpensePayersAdapter(recyclerView.getContext(), membersList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Passing true to swapAdapter removes and recycles the views of any previous adapter
        // instead of reusing them with the new one.
        recyclerView.swapAdapter(adapter, true);
    }

    public static void setEditPayersList(RecyclerView recyclerView, ArrayList<MembersModel> payersList, SplitPayersExpenseAdapter.RowSelectionListener rowSelectionListener) {
        SplitPayersExpenseAdapter membersAdapter = new SplitPayersExpenseAdapter(recyclerView.getContext(), payersList, rowSelectionListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // getItemAnimator must not return null here. A change duration of 0 makes item-change
        // updates, such as a newly selected row, redraw without a fade.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.swapAdapter(membersAdapter, true);
    }

    public static void setMembersList(RecyclerView recyclerView, ArrayList<MembersModel> membersList) {
        CreateExpenseMembersAdapter adapter = new CreateExpenseMembersAdapter(recyclerView.getContext(), membersList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.swapAdapter(adapter, true);
    }

    /**
     * The parameters are raw ArrayLists, so element types are not checked at compile time, and
     * both lists go straight to SplitMembersExpenseAdapter.
     */
    public static void setEditMembersList(RecyclerView recyclerView, ArrayList membersList, ArrayList payersList, SplitMembersExpenseAdapter.RowSelectionListener rowSelectionListener) {
        SplitMembersExpenseAdapter membersAdapter = new SplitMembersExpenseAdapter(recyclerView.getContext(), membersList, payersList, rowSelectionListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.swapAdapter(membersAdapter, true);
    }
}
