package com.belsarix.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.belsarix.listeners.DateChangeListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that opens at the given date and hands the chosen date to the listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    Calendar calendar;
    DateChangeListener dateChangeListener;

    /**
     * Used by the system to recreate the fragment, after a rotation or a restore, without the
     * caller's date and listener.
     */
    public DatePickerFragment()
    {
    }

    public DatePickerFragment(Date date, DateChangeListener dateChangeListener)
    {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.dateChangeListener = dateChangeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated picker has no listener to hand a date to, so it closes instead of showing.
        if (dateChangeListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog takes, so no
        // adjustment is needed.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(requireContext(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // month is still zero-based when passed on.
        this.dateChangeListener.onDateChange(year, month, day);
    }
}
