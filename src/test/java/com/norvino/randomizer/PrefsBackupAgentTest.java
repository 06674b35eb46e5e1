/*
 * Checks the backup setup. The manifest must name PrefsBackupAgent, and the agent must register
 * exactly one SharedPreferencesBackupHelper covering a single preferences file, which has to be
 * the default preferences file. Each colour, date and password settings screen must also notify
 * the BackupManager once when its reload interval changes.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.norvino.randomizer.utils.PrefsBackupAgent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrefsBackupAgentTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void manifestAgentBacksUpTheDefaultPreferences() throws Exception {
		assertEquals(PrefsBackupAgent.class.getName(), context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), 0).backupAgentName);

		PrefsBackupAgent agent = Robolectric.buildBackupAgent(PrefsBackupAgent.class).create().get();
		// The framework offers no public view of the registered helpers, so the dispatcher's and
		// the helper's private fields are read by reflection.
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		assertEquals(1, helpers.size());
		BackupHelper helper = helpers.values().iterator().next();
		assertTrue(helper instanceof SharedPreferencesBackupHelper);
		String[] files = ReflectionHelpers.getField(helper, "mPrefGroups");
		assertEquals(1, files.length);

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("list_color_type", "all").commit();
		// A value written through the default preferences is visible under files[0], which shows
		// that the one backed-up file is the default preferences file.
		assertEquals("all", context.getSharedPreferences(files[0], Context.MODE_PRIVATE).getString("list_color_type", null));
	}

	@Test
	public void settingsScreensReportChangesToTheBackupManager() {
		ShadowBackupManager backup = Shadow.extract(new BackupManager(context));
		Class<?>[] screens = { PreferencesRandomColorActivity.class, PreferencesRandomDateActivity.class,
				PreferencesRandomPasswordActivity.class };
		String[] values = { "5000", "10000", "60000" };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			ActivityController<? extends PreferenceActivity> controller = Robolectric
					.buildActivity((Class<? extends PreferenceActivity>) screens[i]).setup();
			// The shadow's count accumulates across the loop, so each screen is checked against
			// the count taken just before its change.
			int before = backup.getDataChangedCount();
			((ListPreference) controller.get().findPreference("list_reload_every")).setValue(values[i]);
			ShadowLooper.idleMainLooper();
			assertEquals(screens[i].getSimpleName(), before + 1, backup.getDataChangedCount());
			// Each screen is torn down before the next one is built, so only one screen can report
			// the change.
			controller.pause().stop().destroy();
		}
	}
}
