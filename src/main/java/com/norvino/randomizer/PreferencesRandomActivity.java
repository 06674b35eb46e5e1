/*
 * Base for preference screens. It creates a BackupManager that subclasses use to report changes,
 * and on Honeycomb or later turns the action bar's home icon into an up button that acts like
 * Back.
 */
package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

public abstract class PreferencesRandomActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	protected BackupManager backupManager;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 backupManager = new BackupManager(this);
		 // getActionBar is only available from Honeycomb on.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			 getActionBar().setDisplayHomeAsUpEnabled(true);
		 }
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		 switch (item.getItemId()) {
		    case android.R.id.home:
		    	onBackPressed();
		        return true;    
		    default:
		        return super.onOptionsItemSelected(item);
		    }
	}

}
