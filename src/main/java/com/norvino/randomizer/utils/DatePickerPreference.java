/*
 * A dialog preference that lets the user pick a calendar date and stores it as epoch milliseconds
 * under one of two shared-preference keys. The constructor reads the XML key attribute to decide
 * whether this instance edits the minimum or the maximum date. onCreateDialogView builds the
 * picker, onBindDialogView loads the stored value into it, and onDialogClosed writes the picked
 * date back only on a positive result.
 */
package com.norvino.randomizer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.norvino.randomizer.constants.Constants;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerPreference extends DialogPreference {

    private final SharedPreferences preferences;
    /**
     * Holds "min" or "max", set from the XML key; the bind and close methods branch on it.
     */
    private String datePreferenceBox;
    private DatePicker dp;

    public DatePickerPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equalsIgnoreCase("key")) {
                if (attrs.getAttributeValue(i).equalsIgnoreCase("random_date_min_value")) {
                    datePreferenceBox = "min";
                } else if (attrs.getAttributeValue(i).equalsIgnoreCase("random_date_max_value")) {
                    datePreferenceBox = "max";
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected final View onCreateDialogView() {
        super.onCreateDialogView();
        // The picker is created here, so onBindDialogView and onDialogClosed rely on this method
        // running first.
        dp = new DatePicker(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Hides the calendar view so only the spinners show; the version check guards a call
            // that exists from Honeycomb on.
            dp.setCalendarViewShown(false);
        }
        return dp;
    }

    @Override
    protected final void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        GregorianCalendar cal = new GregorianCalendar();
        if (datePreferenceBox.equalsIgnoreCase("min")) {
            Long minDateLong = preferences.getLong("random_date_min_value", Constants.DEFAULT_MIN_DATE_VALUE);
            // Splits the stored millis into year, month and day in the device time zone; the month
            // is zero-based, as updateDate expects.
            cal.setTimeInMillis(minDateLong);
            dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        } else if (datePreferenceBox.equalsIgnoreCase("max")) {
            Long maxDateLong = preferences.getLong("random_date_max_value", Constants.DEFAULT_MAX_DATE_VALUE);
            cal.setTimeInMillis(maxDateLong);
            dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    protected final void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Builds local midnight of the picked day, so any time of day is dropped; picking 5
            // March stores the millis for 00:00 that day.
            Long newDate = new GregorianCalendar(dp.getYear(), dp.getMonth(), dp.getDayOfMonth()).getTimeInMillis();
            if (datePreferenceBox.equalsIgnoreCase("min")) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong("random_date_min_value", newDate).commit();
            } else if (datePreferenceBox.equalsIgnoreCase("max")) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong("random_date_max_value", newDate).commit();
            }
        }
    }
}
