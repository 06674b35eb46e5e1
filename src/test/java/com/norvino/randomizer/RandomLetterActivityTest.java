/*
 * Exercises the random letter screen under Robolectric by setting letter type, case and italic in
 * the shared preferences and reading each draw from the letter view and the history strip. Each
 * test resets the static RandomActivity flags and stores dialog_tricks_appear as 1 so that every
 * run starts from the same state. Draws, history clearing and settings visits go through menu
 * items followed by a looper idle, and some tests also use a long press or a recreate. The
 * settings test checks how the letter type setting switches the same-previous checkbox on and off.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomLetterActivityTest {

	private static final String VOWELS = "aeiouy";
	/**
	 * Y counts as a vowel, so these two pools together cover all 26 letters.
	 */
	private static final String CONSONANTS = "bcdfghjklmnpqrstvwxz";

	private final Intent intent = new Intent(RuntimeEnvironment.getApplication(), RandomLetterActivity.class);
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void resetStatics() {
		RandomActivity.clearHistory = false;
		RandomActivity.displayBadgeNbItem = true;
		prefs.edit().putInt("dialog_tricks_appear", 1).commit();
	}

	/**
	 * Idling after setup lets the startup draw and any posted work finish.
	 */
	private static ActivityController<RandomLetterActivity> start(Intent intent) {
		ActivityController<RandomLetterActivity> c = Robolectric.buildActivity(RandomLetterActivity.class, intent)
				.setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	private static TextView letter(RandomLetterActivity a) {
		return (TextView) a.findViewById(R.id.textViewRandomLetter);
	}

	/**
	 * Number of history entries, counted as children of the strip.
	 */
	private static int history(RandomLetterActivity a) {
		return ((ViewGroup) a.findViewById(R.id.lastRandomLetters)).getChildCount();
	}

	private static void menu(RandomLetterActivity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void lettersTileOpensAnUpperCaseLetterWhoseHistoryClearsAndSurvivesARecreate() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewDashboard);
		// Position 4 of the dashboard grid is expected to open the letter screen.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		ActivityController<RandomLetterActivity> c = start(shadowOf(dashboard).getNextStartedActivity());
		RandomLetterActivity a = c.get();
		// By default the letter is a single upper-case character in bold.
		assertTrue(letter(a).getText().toString().matches("[A-Z]"));
		assertEquals(Typeface.BOLD, letter(a).getTypeface().getStyle());

		menu(a, R.id.menu_reload_letter);
		menu(a, R.id.menu_reload_letter);
		// The startup draw plus two reloads gives three entries.
		assertEquals(3, history(a));
		menu(a, R.id.menu_clear_history_letter);
		// Clearing keeps only the letter on screen and confirms it with the history_clear toast.
		assertEquals(a.getString(R.string.history_clear), ShadowToast.getTextOfLatestToast());
		assertEquals(1, history(a));
		menu(a, R.id.menu_reload_letter);
		// A long press, here with a null event, also clears: two entries drop back to one, and the
		// badge follows.
		a.onLongPress(null);
		assertEquals(1, history(a));
		assertEquals("1", a.badgeNbItems.getText().toString());

		menu(a, R.id.menu_reload_letter);
		String shown = letter(a).getText().toString();
		// Recreating must keep the shown letter, both history entries and the badge text.
		a = c.recreate().get();
		assertEquals(shown, letter(a).getText().toString());
		assertEquals(2, history(a));
		assertEquals("2", a.badgeNbItems.getText().toString());
	}

	@Test
	public void letterTypesCaseItalicAndNoRepeat() {
		String[] types = { "all", "vowels", "consonants", "alternate_vc" };
		// The pools run in parallel with the types; alternate_vc draws from the whole alphabet but
		// must switch group on every draw.
		String[] pools = { VOWELS + CONSONANTS, VOWELS, CONSONANTS, VOWELS + CONSONANTS };
		// With lower case and italic both on, the expected style is BOLD_ITALIC, so italic is
		// added on top of the bold.
		prefs.edit().putBoolean("checkbox_letter_to_upper_case", false)
				.putBoolean("checkbox_letter_to_italic", true).commit();
		for (int t = 0; t < types.length; t++) {
			prefs.edit().putString("list_letter_type", types[t]).commit();
			RandomLetterActivity a = start(intent).get();
			assertEquals(Typeface.BOLD_ITALIC, letter(a).getTypeface().getStyle());
			Set<Character> seen = new TreeSet<Character>();
			String previous = null;
			// Each pass checks the current letter and then reloads, so the first check sees the
			// startup draw.
			for (int i = 0; i < 400; i++) {
				String l = letter(a).getText().toString();
				assertEquals(types[t], 1, l.length());
				assertTrue(types[t] + " " + l, pools[t].contains(l));
				assertNotEquals(types[t], previous, l);
				if (types[t].equals("alternate_vc")) {
					// Even passes, starting with the startup draw at 0, must be vowels and odd
					// passes consonants.
					assertEquals("vowel on even draws: " + l, i % 2 == 0, VOWELS.contains(l));
				}
				seen.add(l.charAt(0));
				previous = l;
				menu(a, R.id.menu_reload_letter);
			}
			// Full coverage is asserted only for the three fixed pools and not for alternate_vc.
			if (t < 3) {
				assertEquals(types[t], pools[t].length(), seen.size());
			}
		}
	}

	@Test
	public void settingsDisableSamePreviousUnderAlternate() {
		prefs.edit().putString("list_letter_type", "alternate_vc").commit();
		RandomLetterActivity a = start(intent).get();
		menu(a, R.id.menu_settings_letter);
		PreferencesRandomLetterActivity s = Robolectric
				.buildActivity(PreferencesRandomLetterActivity.class, shadowOf(a).getNextStartedActivity()).setup()
				.get();
		ListPreference type = (ListPreference) s.findPreference("list_letter_type");
		CheckBoxPreference samePrevious = (CheckBoxPreference) s
				.findPreference("checkbox_generate_same_previous_letter");
		// Each type shows a readable label as its summary.
		assertEquals("Vowels and consonants in turn", type.getSummary().toString());
		// The same-previous checkbox is disabled while the type is alternate_vc and enabled for
		// other types; the change applies without idling the looper.
		assertFalse(samePrevious.isEnabled());

		type.setValue("vowels");
		assertEquals("Vowels", type.getSummary().toString());
		assertTrue(samePrevious.isEnabled());
		type.setValue("alternate_vc");
		assertFalse(samePrevious.isEnabled());
	}
}
