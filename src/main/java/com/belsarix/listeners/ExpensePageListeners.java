/*
 * Click handlers for editing an expense's members, payers and creation date.
 */
package com.belsarix.listeners;

import android.view.View;

public interface ExpensePageListeners {

    /* Click listeners */
    void onMembersEdit(View v);

    void onPayersEdit(View v);

    void onCreationDateChange(View v);
}
