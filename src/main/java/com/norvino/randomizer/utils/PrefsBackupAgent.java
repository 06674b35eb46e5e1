package com.norvino.randomizer.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class PrefsBackupAgent extends BackupAgentHelper {

    /**
     * Backup data is stored under this prefix, and restore matches helpers by it.
     */
    static final String PREFS_BACKUP_KEY = "user_prefs";

    // Allocate a helper for the default shared preferences file and add it to the backup agent
    @Override
    public final void onCreate() {
        // The "<package>_preferences" file is the one getDefaultSharedPreferences uses, so this
        // backs up the date settings.
        String sharedPref = getPackageName() + "_preferences";
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, sharedPref);
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}
