/*
 * Preference screen for tossing a coin. It loads its settings and shows the chosen coin type and
 * reload interval as summaries. While resumed, it refreshes those summaries when values change and
 * copies the badge setting into a static flag on RandomActivity. A coin type change sets
 * RandomActivity's clear-history flag, and every handled change asks the backup manager for a
 * backup.
 */
package com.norvino.randomizer;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;

public class PreferencesRandomTossCoinActivity 
extends PreferencesRandomActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference listCoinTypePref;
	private ListPreference listReloadEvery;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_random_toss_coin_activity);

		/*
		 * Backup of the preferences
		 */
		backupManager = new BackupManager(this);
		
		listCoinTypePref = (ListPreference) findPreference("list_coin_type");
		listReloadEvery  = (ListPreference) findPreference("list_reload_every");

		// Each summary is the entry label at the index of the stored value, so it names the
		// current choice.
		listCoinTypePref.setSummary(listCoinTypePref.getEntries()[listCoinTypePref.findIndexOfValue(listCoinTypePref.getValue())]);	
		listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Changes are observed only between onResume and onPause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("list_coin_type")) {
			listCoinTypePref.setSummary(listCoinTypePref.getEntries()[listCoinTypePref.findIndexOfValue(listCoinTypePref.getValue())]);	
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
		// This is a separate check after the chain, so a coin type change updates its summary and
		// also always requests a history clear, with no auto-clear setting consulted.
		if (key.equals("list_coin_type")) {
			RandomActivity.clearHistory = true;
		}

		/*
		 * Notify the backup manager to backup the preferences 
		 */
		backupManager.dataChanged();
	}
}
