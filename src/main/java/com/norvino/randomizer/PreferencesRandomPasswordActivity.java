/*
 * Keeps the password settings screen in step with its stored values. onCreate loads the preference
 * layout, creates the inherited backupManager and shows the label of the chosen reload interval as
 * the list summary. Between onResume and onPause the screen listens to preference changes: it
 * refreshes that summary, copies the badge setting into RandomActivity's static flag, and asks for
 * a backup after every change.
 */
package com.norvino.randomizer;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;

/**
 * Settings screen for random passwords. Only the reload list has a summary to keep current.
 */
public class PreferencesRandomPasswordActivity 
extends PreferencesRandomActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference listReloadEvery;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_random_password_activity);

		/*
		 * Backup of the preferences
		 */
		backupManager = new BackupManager(this);
		
		listReloadEvery = (ListPreference) findPreference("list_reload_every");

		// Finds the index of the stored value among the list's entry values and shows the entry at
		// that index, so the stored value must be one of the entry values.
		listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is only active while the screen is in the foreground; changes made while it
		// is paused are not seen here.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("list_reload_every")) {
			listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);
		}
		else if(key.equals("KEY_DISPLAY_BADGE_GENERATED_ITEM")){
			// The flag is static, so every random screen reads the new value without reloading
			// preferences; the default true matches DEFAULT_DISPLAY_BADGE_GENERATED_ITEM.
			RandomActivity.displayBadgeNbItem = sharedPreferences.getBoolean("KEY_DISPLAY_BADGE_GENERATED_ITEM", true);
		}

		/*
		 * Notify the backup manager to backup the preferences 
		 */
		backupManager.dataChanged();
	}	
}
