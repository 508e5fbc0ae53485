/*
 * Callbacks that switch an expense between locked and unlocked states.
 */
package com.belsarix.listeners;

public interface ExpenseLockListener {

    void lockExpense();
    void unlockExpense();
}
