/*
 * Preference screen for random numbers. It loads its settings and shows the type, the two bounds
 * and the reload interval as summaries. While resumed, it checks each bound edit against the other
 * bound and resets both bounds to 0 and 10 when the range is too narrow. Range, type and
 * same-previous changes set RandomActivity's clear-history flag only while auto-clear is on.
 * Toggling auto-clear itself sets or withdraws that flag. Each change asks the backup manager for
 * a backup.
 */
package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.Toast;

public class PreferencesRandomNumberActivity 
extends PreferencesRandomActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference listNumberTypePref;
	private EditTextPreference editMinNumberValuePref;
	private EditTextPreference editMaxNumberValuePref;	
	private ListPreference listReloadEvery;	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_random_number_activity);

		/*
		 * Backup of the preferences
		 */
		this.backupManager = new BackupManager(this);
		
		listNumberTypePref    = (ListPreference) findPreference("list_number_type");
		editMinNumberValuePref = (EditTextPreference) findPreference("random_number_min_value");
		editMaxNumberValuePref = (EditTextPreference) findPreference("random_number_max_value");
		listReloadEvery       = (ListPreference) findPreference("list_reload_every");

		Resources res = getResources();

		listNumberTypePref.setSummary(listNumberTypePref.getEntries()[listNumberTypePref.findIndexOfValue(listNumberTypePref.getValue())]);

		// An empty stored text shows 0 for min and 10 for max, the same defaults the listener uses
		// when parsing.
		String minValue = editMinNumberValuePref.getText();
		if (minValue.equals(""))
			minValue = String.valueOf(0);
		editMinNumberValuePref.setSummary(String.format(res.getString(R.string.number_setto), minValue));
		String maxValue = editMaxNumberValuePref.getText();
		if (maxValue.equals(""))
			maxValue = String.valueOf(10);
		editMaxNumberValuePref.setSummary(String.format(res.getString(R.string.number_setto), maxValue));

		listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);	

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed. The setText resets below therefore fire this listener
		// again while the screen is shown.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Resources res = getResources();		

		// Both bounds are parsed whatever key changed, since each check needs the other value.
		// Stored text that is not an integer is refused below like a too narrow range.
		if ((key.equals("random_number_min_value") || key.equals("random_number_max_value"))) {
			int minNumberTemp = 0;
			int maxNumberTemp = 10;
			try {
				String minNTemp = sharedPreferences.getString("random_number_min_value", String.valueOf(0));
				if(!minNTemp.equalsIgnoreCase("")){
					minNumberTemp = Integer.parseInt(minNTemp);
				}

				String maxNTemp = sharedPreferences.getString("random_number_max_value", String.valueOf(10));
				if(!maxNTemp.equalsIgnoreCase("")){
					maxNumberTemp = Integer.parseInt(maxNTemp);
				}
			} catch (NumberFormatException e) {
				// A bound too large for an int, or a lone minus sign, fails the check below and
				// both bounds are reset.
				minNumberTemp = maxNumberTemp = 0;
			}

			if (key.equals("random_number_min_value")) {
				// The range must span more than 2. For example, min 5 with max 7 gives 7 >= 7 and
				// is refused, while max 8 passes.
				if (minNumberTemp + 2 >= maxNumberTemp) {
					Toast.makeText(getApplicationContext(), R.string.e_min_random_number_value, Toast.LENGTH_SHORT).show();
					// Setting a field stores its value, which fires this listener again for that key.
					// The defaults 0 and 10 pass the check, so the repeat ends there, and the
					// summaries below show them.
					editMinNumberValuePref.setText(String.valueOf(0));
					editMaxNumberValuePref.setText(String.valueOf(10));
					minNumberTemp = 0;
					maxNumberTemp = 10;
				} 
			}
			else if (key.equals("random_number_max_value")) {
				// This is the same test from the max side. With min 5, max 7 gives 5 <= 5 and is
				// refused.
				if (maxNumberTemp - 2 <= minNumberTemp) {
					Toast.makeText(getApplicationContext(), R.string.e_max_random_number_value, Toast.LENGTH_SHORT).show();
					editMinNumberValuePref.setText(String.valueOf(0));
					editMaxNumberValuePref.setText(String.valueOf(10));
					minNumberTemp = 0;
					maxNumberTemp = 10;
				} 
			}

			// The summaries show the parsed or reset ints rather than the raw text, so an empty
			// field shows its default.
			editMinNumberValuePref.setSummary(String.format(res.getString(R.string.number_setto), minNumberTemp));
			editMaxNumberValuePref.setSummary(String.format(res.getString(R.string.number_setto), maxNumberTemp));

		}
		else if (key.equals("list_number_type")) {
			listNumberTypePref.setSummary(listNumberTypePref.getEntries()[listNumberTypePref.findIndexOfValue(listNumberTypePref.getValue())]);	
		}			
		else if (key.equals("list_reload_every")) {
			listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);
		}
		else if(key.equals("KEY_DISPLAY_BADGE_GENERATED_ITEM")){
			if(sharedPreferences.getBoolean("KEY_DISPLAY_BADGE_GENERATED_ITEM", true)){
				RandomActivity.displayBadgeNbItem = true;
			}
			else{
				RandomActivity.displayBadgeNbItem = false;
			}
		}
		// This is a separate check after the chain, so a bound change both updates its summaries
		// and may request a clear. The clear waits on auto-clear, which counts as off when unset.
		if(key.equals("random_number_min_value") ||
		   key.equals("random_number_max_value") ||
		   key.equals("list_number_type") ||
		   key.equals("checkbox_generate_same_previous_number")){
			if(sharedPreferences.getBoolean("checkbox_auto_clear_history", false)){
				RandomActivity.clearHistory = true;
			}
		}
		else if(key.equals("checkbox_auto_clear_history")){
			if(sharedPreferences.getBoolean("checkbox_auto_clear_history", false)){
					RandomActivity.clearHistory = true;
			}
			else{
				RandomActivity.clearHistory = false;
			}	
		}
		
		/*
		 * Notify the backup manager to backup the preferences
		 */
		backupManager.dataChanged();
	}
}
