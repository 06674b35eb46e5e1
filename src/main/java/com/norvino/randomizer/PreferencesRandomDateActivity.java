/*
 * Preference screen for random dates. It loads its settings from XML and shows each list's chosen
 * label and each bound's formatted date as summaries. While the screen is resumed,
 * onSharedPreferenceChanged keeps those summaries current. The date type decides whether the two
 * bound pickers are enabled. Each bound change goes through updateDatePref, which resets a bound
 * that leaves too small a gap. Changes to the type, the bounds or the repeat checkbox set
 * RandomActivity's clear-history flag, and every handled change asks the backup manager for a
 * backup.
 */
package com.norvino.randomizer;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.norvino.randomizer.constants.Constants;
import com.norvino.randomizer.utils.DatePickerPreference;
import com.norvino.randomizer.utils.Helper;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PreferencesRandomDateActivity 
extends PreferencesRandomActivity 
implements 
	SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference listDateTypePref;
	
	private DatePickerPreference minDatePref;
	
	private DatePickerPreference maxDatePref;	
	
	private ListPreference listReloadEvery;
	
	/**
	 * Default shared preferences. updateDatePref and setDatePickerEnable read the current type and
	 * both bounds from here, whichever instance the listener passes in.
	 */
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_random_date_activity); 

		/*
		 * Backup of the preferences
		 */
		backupManager = new BackupManager(this);
		
		listDateTypePref = (ListPreference) findPreference("list_date_type");
		minDatePref      = (DatePickerPreference) findPreference("random_date_min_value");
		maxDatePref      = (DatePickerPreference) findPreference("random_date_max_value");
		listReloadEvery  = (ListPreference) findPreference("list_reload_every");
		preferences      = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The summary is the entry label found at the index of the stored value, so the list and
		// its summary show the same choice.
		listDateTypePref.setSummary(listDateTypePref.getEntries()[listDateTypePref.findIndexOfValue(listDateTypePref.getValue())]);	
		listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);

		// Both bounds are checked once at start. The listener is not registered yet, so a reset
		// commit made here does not come back through onSharedPreferenceChanged.
		updateDatePref("min", preferences);
		updateDatePref("max", preferences);

		// The pickers' enabled state must match the stored type before the user sees the screen.
		setDatePickerEnable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening only between onResume and onPause keeps summaries and flags updated while the
		// screen is shown, and stops callbacks while it is hidden.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("list_date_type")) {
			// A type change also changes which types allow bounds, so the pickers are enabled or
			// disabled again.
			listDateTypePref.setSummary(listDateTypePref.getEntries()[listDateTypePref.findIndexOfValue(listDateTypePref.getValue())]);	
			setDatePickerEnable();
		}
		else if (key.equals("random_date_min_value")) {
			updateDatePref("min", sharedPreferences);
		}
		else if (key.equals("random_date_max_value")) {
			updateDatePref("max", sharedPreferences);
		}
		else if (key.equals("list_reload_every")) {
			listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);
		}
		else if(key.equals("KEY_DISPLAY_BADGE_GENERATED_ITEM")){
			// A missing badge key counts as true.
			if(sharedPreferences.getBoolean("KEY_DISPLAY_BADGE_GENERATED_ITEM", true)){
				RandomActivity.displayBadgeNbItem = true;
			}
			else{
				RandomActivity.displayBadgeNbItem = false;
			}
		}
		// This check is separate from the chain above, so a bound change both refreshes its
		// summary and asks for a history clear, with no auto-clear setting consulted.
		if(key.equals("list_date_type") ||
		   key.equals("random_date_min_value") ||
		   key.equals("random_date_max_value") ||
		   key.equals("checkbox_generate_same_previous_date")){
			RandomActivity.clearHistory = true;
		}

		/*
		 * Notify the backup manager to backup the preferences 
		 */
		backupManager.dataChanged();
	}
	
	public void setDatePickerEnable(){		
		// An unset type counts as short, so both pickers start enabled. Any type other than full
		// or short disables them.
		String dateType = preferences.getString("list_date_type", "short");
		if(dateType.equals("full") || dateType.equals("short")){
			minDatePref.setEnabled(true);
			maxDatePref.setEnabled(true);
		}
		else{
			minDatePref.setEnabled(false);
			maxDatePref.setEnabled(false);
		}
	}

	/**
	 * Both bounds come from the field, not the argument, and are read before any reset; the summary
	 * reads the stored date again, so a refused date shows its reset value. 86400000
	 * ms is one day, so min must be more than a day before max: max 172800000 with min 86400000
	 * fails and is reset.
	 */
	public void updateDatePref(String datePref, SharedPreferences sharedPreferences){
		GregorianCalendar cal = new GregorianCalendar();
		Long minDateLong = preferences.getLong("random_date_min_value", Constants.DEFAULT_MIN_DATE_VALUE);
		Long maxDateLong = preferences.getLong("random_date_max_value", Constants.DEFAULT_MAX_DATE_VALUE);		 

		if(datePref.equals("min")){
			// The gap must be more than a day, so a gap of exactly one day is refused and the min
			// is reset.
			if(minDateLong >= maxDateLong - Helper.MILLISECONDS_PER_DAY){
				Toast.makeText(getApplicationContext(), R.string.e_date_value, Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().putLong("random_date_min_value", Constants.DEFAULT_MIN_DATE_VALUE).commit();
			}
			cal.setTimeInMillis(preferences.getLong("random_date_min_value", Constants.DEFAULT_MIN_DATE_VALUE));
			Date minD = cal.getTime();
			// The summary uses the MEDIUM date style in the device's default locale.
			String minDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(minD);
			minDatePref.setSummary(minDate);
		}
		else if(datePref.equals("max")){
			// This is the same rule seen from max: max must exceed min by more than one day,
			// otherwise max is reset to its default.
			if(maxDateLong <= minDateLong + Helper.MILLISECONDS_PER_DAY){
				Toast.makeText(getApplicationContext(), R.string.e_date_value, Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().putLong("random_date_max_value", Constants.DEFAULT_MAX_DATE_VALUE).commit();
			}
			cal.setTimeInMillis(preferences.getLong("random_date_max_value", Constants.DEFAULT_MAX_DATE_VALUE));
			Date maxD = cal.getTime();
			String maxDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(maxD);
			maxDatePref.setSummary(maxDate);
		}
	}
}
