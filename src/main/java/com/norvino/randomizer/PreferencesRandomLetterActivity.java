/*
 * Preference screen for random letters. It loads its settings, shows the chosen letter type and
 * reload interval as summaries, and enables the same-previous-letter checkbox according to the
 * type. While resumed, it updates those summaries when values change. A type change recomputes the
 * checkbox state and, only when auto-clear is on, sets RandomActivity's clear-history flag. The
 * badge setting is copied into a static flag, and each change asks for a backup.
 */
package com.norvino.randomizer;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

public class PreferencesRandomLetterActivity 
extends PreferencesRandomActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference listLetterTypePref;	
	private CheckBoxPreference samePreviousLetter;
	private ListPreference listReloadEvery;	

	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_random_letter_activity);

		/*
		 * Backup of the preferences
		 */
		backupManager = new BackupManager(this);

		listLetterTypePref = (ListPreference) findPreference("list_letter_type");
		listReloadEvery   = (ListPreference) findPreference("list_reload_every");
		samePreviousLetter = (CheckBoxPreference) findPreference("checkbox_generate_same_previous_letter");
		// setSamePreviousCheckboxEnable reads the letter type from these default preferences.
		preferences       = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Each summary is the label at the index of the stored value.
		listLetterTypePref.setSummary(listLetterTypePref.getEntries()[listLetterTypePref.findIndexOfValue(listLetterTypePref.getValue())]);	
		listReloadEvery.setSummary(listReloadEvery.getEntries()[listReloadEvery.findIndexOfValue(listReloadEvery.getValue())]);

		// The checkbox state is set from the stored type before the screen is shown.
		setSamePreviousCheckboxEnable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so summaries and flags track changes made on this screen.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Disables the checkbox only for alternate_vc. An unset type counts as all and leaves the
	 * checkbox enabled.
	 */
	public void setSamePreviousCheckboxEnable(){		
		String letterType = preferences.getString("list_letter_type", "all");
		if(!letterType.equals("alternate_vc")){
			samePreviousLetter.setEnabled(true);
		}
		else{
			samePreviousLetter.setEnabled(false);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("list_letter_type")) {
			listLetterTypePref.setSummary(listLetterTypePref.getEntries()[listLetterTypePref.findIndexOfValue(listLetterTypePref.getValue())]);	
			setSamePreviousCheckboxEnable();				
			// A type change clears history only when auto-clear is on, and that setting counts as
			// off when unset.
			if(sharedPreferences.getBoolean("checkbox_auto_clear_history", false)){
				RandomActivity.clearHistory = true;
			}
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
