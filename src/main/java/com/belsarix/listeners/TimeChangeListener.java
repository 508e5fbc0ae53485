/*
 * Callback that receives a picked time as hour and minute.
 */
package com.belsarix.listeners;

public interface TimeChangeListener {

    void onTimeChange(int hourOfDay, int minute);
}
