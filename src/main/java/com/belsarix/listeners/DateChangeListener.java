/*
 * Callback that receives a picked date as year, month and day.
 */
package com.belsarix.listeners;

public interface DateChangeListener {

    void onDateChange(int year, int monthOfYear, int dayOfMonth);
}
