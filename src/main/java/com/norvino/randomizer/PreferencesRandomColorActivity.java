/*
 * Preference screen for the random color options. It shows each list's chosen entry as that list's
 * summary and keeps it current while the screen is visible. Changes also set static flags on
 * RandomActivity and tell the BackupManager that data changed.
 */
package com.norvino.randomizer;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;

public class PreferencesRandomColorActivity extends PreferencesRandomActivity implements
SharedPreferences.OnSharedPreferenceChangeListener{

	private ListPreference listColorTypePref;
	private ListPreference listReloadEvery;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_random_color_activity);
		backupManager = new BackupManager(this);
		
		listColorTypePref = (ListPreference) findPreference("list_color_type");
		listReloadEvery = (ListPreference) findPreference("list_reload_every");		
				
		// findIndexOfValue finds the stored value among the entry values, so the saved value must
		// be one of them. The summary shows the readable entry at that position.
		listColorTypePref.setSummary(listColorTypePref.getEntries()[listColorTypePref.findIndexOfValue(
				listColorTypePref.getValue())]);
		listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(
				listReloadEvery.getValue())]);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered in onResume and removed in onPause, so summaries and flags
		// update only while this screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	
	// To back up your data, call dataChanged() on your instance of BackupManager.
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences,
			String key ) {
		
		if (key.equals("list_color_type")) {
			listColorTypePref.setSummary(listColorTypePref.getEntries()[listColorTypePref.findIndexOfValue(
					listColorTypePref.getValue())]);
			
			RandomActivity.clearHistory = true;
			
		} else if (key.equals("list_reload_every")) {
			listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(
					listReloadEvery.getValue())]);
		}else if (key.equals("KEY_DISPLAY_BADGE_GENERATED_ITEM")) {
			// A missing key counts as true, so badges stay on by default.
			if(sharedPreferences.getBoolean("KEY_DISPLAY_BADGE_GENERATED_ITEM", true) == true){
				RandomActivity.displayBadgeNbItem = true;
			}else{
				RandomActivity.displayBadgeNbItem = false;
			}
		}
		
		// Runs for every changed key, including keys not handled above.
		backupManager.dataChanged();
	}

}
