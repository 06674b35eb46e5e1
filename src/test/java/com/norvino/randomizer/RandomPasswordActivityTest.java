/*
 * Drives RandomPasswordActivity under Robolectric through its options menu and checks the drawn
 * letter, the history rows, the count badge, the clipboard copy and the clearing toast, then that
 * the letter settings shape the draws and that the settings screen keeps its summaries and a
 * shared flag. Each test starts a fresh activity with start, reads the shown letter with shown and
 * picks menu items with menu, which idles the main looper so posted work and toasts land before
 * the asserts. RandomActivity.clearHistory and displayBadgeNbItem are static and outlive an
 * activity, so resetStatics puts them back around every test.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomPasswordActivityTest {

	/**
	 * The Robolectric application: its default shared preferences and clipboard are the ones the
	 * activity under test works with.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Running both before and after each test keeps a value changed by one test, such as
	 * displayBadgeNbItem set false in the settings test, from carrying into the next.
	 */
	@Before
	@After
	public void resetStatics() {
		RandomActivity.clearHistory = false;
		RandomActivity.displayBadgeNbItem = true;
	}

	/**
	 * setup runs the activity through create, start, resume and visible, so the first letter is
	 * already drawn when this returns, as the first loop pass assumes.
	 */
	private static RandomPasswordActivity start(Context context) {
		return Robolectric.buildActivity(RandomPasswordActivity.class, new Intent(context, RandomPasswordActivity.class))
				.setup().get();
	}

	private static String shown(RandomPasswordActivity activity) {
		return ((TextView) activity.findViewById(R.id.textViewRandomPassword)).getText().toString();
	}

	/**
	 * The RoboMenuItem carries only the id; idling afterwards flushes whatever the handler posted
	 * to the main looper.
	 */
	private static void menu(RandomPasswordActivity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void drawsLettersIntoTheHistoryCopiesAndClears() {
		RandomPasswordActivity activity = start(context);
		ViewGroup history = (ViewGroup) activity.findViewById(R.id.lastRandomPasswords);
		String previous = null;
		// Thirty draws: the first comes from startup, the other 29 from the reload item, and each
		// must differ from the one before, so a repeated letter fails at assertNotEquals.
		for (int i = 0; i < 30; i++) {
			if (i > 0) {
				menu(activity, R.id.menu_reload_password);
			}
			String letter = shown(activity);
			assertTrue(letter, letter.matches("[A-Z]"));
			assertNotEquals(previous, letter);
			previous = letter;
			// History grows by one row per draw, so after draw i the row at index i holds it and
			// the badge reads i + 1; the 30th draw leaves 30 rows and the badge "30".
			assertEquals(i + 1, history.getChildCount());
			assertEquals(letter, ((TextView) history.getChildAt(i)).getText().toString());
			assertEquals(String.valueOf(i + 1), activity.badgeNbItems.getText().toString());
		}

		menu(activity, R.id.menu_copy_password);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shown(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(context.getString(R.string.i_password_copy_clipboard), ShadowToast.getTextOfLatestToast());

		// Clearing keeps the letter on screen: the history falls to one row holding it and the
		// badge to "1", not to zero.
		menu(activity, R.id.menu_clear_history_password);
		assertEquals(context.getString(R.string.history_clear), ShadowToast.getTextOfLatestToast());
		assertEquals(1, history.getChildCount());
		assertEquals(shown(activity), ((TextView) history.getChildAt(0)).getText().toString());
		assertEquals("1", activity.badgeNbItems.getText().toString());
	}

	@Test
	public void drawsFollowTheLetterTypeAndCaseSettings() {
		// commit writes synchronously before start, so the activity is created with vowels and
		// lower case already set; the pattern counts y as a vowel.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("list_letter_type", "vowels")
				.putBoolean("checkbox_letter_to_upper_case", false).commit();
		RandomPasswordActivity activity = start(context);
		for (int i = 0; i < 20; i++) {
			menu(activity, R.id.menu_reload_password);
			assertTrue(shown(activity), shown(activity).matches("[aeiouy]"));
		}
	}

	@Test
	public void settingsMenuOpensThePasswordSettings() {
		RandomPasswordActivity activity = start(context);
		menu(activity, R.id.menu_settings_password);
		// getNextStartedActivity pops the intent the menu item started; Robolectric does not
		// launch it, so the test builds the settings activity from that intent itself.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesRandomPasswordActivity.class.getName(), intent.getComponent().getClassName());

		PreferencesRandomPasswordActivity settings = Robolectric
				.buildActivity(PreferencesRandomPasswordActivity.class, intent).setup().get();
		ListPreference reload = (ListPreference) settings.findPreference("list_reload_every");
		// The reload list's summary is the entry for its stored value, 30000 before any change;
		// after setValue 60000 and an idle the summary follows to that entry.
		assertEquals(reload.getEntries()[reload.findIndexOfValue("30000")], reload.getSummary());
		reload.setValue("60000");
		ShadowLooper.idleMainLooper();
		assertEquals(reload.getEntries()[reload.findIndexOfValue("60000")], reload.getSummary());

		((CheckBoxPreference) settings.findPreference("KEY_DISPLAY_BADGE_GENERATED_ITEM")).setChecked(false);
		ShadowLooper.idleMainLooper();
		// Unchecking the badge box writes through to the static flag, which resetStatics puts back
		// to true afterwards.
		assertFalse(RandomActivity.displayBadgeNbItem);
	}
}
