package com.belsarix.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.belsarix.listeners.TimeChangeListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Time picker dialog preset from a given date; the chosen hour and minute go to the listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    Calendar calendar;
    TimeChangeListener listener;

    /**
     * Used by the system to recreate the fragment, after a rotation or a restore, without the
     * caller's date and listener.
     */
    public TimePickerFragment() {
    }

    /**
     * Only the time of day is read from date.
     */
    public TimePickerFragment(Date date, TimeChangeListener listener) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated picker has no listener to hand a time to, so it closes instead of showing.
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The 12- or 24-hour display follows the device setting.
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute are passed on; the listener decides how to apply them.
        listener.onTimeChange(hourOfDay, minute);
    }
}
