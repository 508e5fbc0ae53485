/*
 * Declares a one-method callback that hands a selected item over as a string.
 */
package com.belsarix.fragments;

public interface SpinnerItemSelectedListener
{
    public void onItemSelected(String selectedItem);
}
