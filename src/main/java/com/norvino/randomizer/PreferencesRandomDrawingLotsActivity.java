/*
 * Preference screen for drawing lots. It loads its settings and shows the chosen reload interval
 * as a summary. While resumed, it reacts to changes. Toggling throw-in sets RandomActivity's
 * clear-history flag, the badge setting is copied into a static flag, and each change asks the
 * backup manager for a backup.
 */
package com.norvino.randomizer;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;

public class PreferencesRandomDrawingLotsActivity 
extends PreferencesRandomActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference listReloadEvery;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_random_drawing_lots);

		/*
		 * Backup of the preferences
		 */
		backupManager = new BackupManager(this);
		
		listReloadEvery = (ListPreference) findPreference("list_reload_every");

		// The summary is the entry label at the index of the stored value, so it names the current
		// choice.
		listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Changes are observed only while the screen is in the foreground, and onPause removes the
		// registration.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any change to throw-in always requests a history clear, with no check of an auto-clear
		// setting.
		if (key.equals("KEY_DRAWING_LOTS_WITH_THROW_IN")) {
			RandomActivity.clearHistory = true;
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

		/*
		 * Notify the backup manager to backup the preferences 
		 */
		backupManager.dataChanged();
	}	
}
