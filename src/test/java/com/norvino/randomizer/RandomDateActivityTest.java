/*
 * Exercises the random date screen under Robolectric by seeding the shared default preferences
 * with a date type and bounds, building the activity, and reading each draw back from its text
 * view. Reloads, copies and settings visits go through onOptionsItemSelected, and the main looper
 * is idled after each one so that posted work finishes before assertions. The first test builds
 * the screen from the intent that the dashboard tile starts. The settings test writes values
 * straight into the same preferences store and then checks what the preferences screen's listener
 * did: the toast, the stored value, the summary and the static clearHistory flag.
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
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.norvino.randomizer.constants.Constants;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
public class RandomDateActivityTest {

	/**
	 * Milliseconds in one day. The settings test offsets bounds by one and by two of these to sit
	 * on each side of the minimum gap that the screen accepts.
	 */
	private static final long DAY = 86400000L;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the same default store that the activity and its settings screen read, so values
	 * committed here configure any screen built afterwards.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * This runs both before and after every test because clearHistory and displayBadgeNbItem are
	 * static and would otherwise carry over between tests; the settings test relies on
	 * clearHistory starting false.
	 */
	@Before
	@After
	public void resetStatics() {
		RandomActivity.clearHistory = false;
		RandomActivity.displayBadgeNbItem = true;
	}

	/**
	 * Every assertion about the draw compares the string returned here, so formatting differences
	 * show up as failures.
	 */
	private static String shown(RandomDateActivity activity) {
		return ((TextView) activity.findViewById(R.id.textViewRandomDate)).getText().toString();
	}

	/**
	 * Expected text for the "short" type, which the tests show is rendered in MEDIUM style for the
	 * default locale.
	 */
	private static String medium(long millis) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(millis));
	}

	private static void menu(RandomDateActivity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		// Idling lets toasts and clipboard writes queued by the menu action land before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dateTileDrawsEveryDayBetweenTheBoundsWithoutRepeatAndCopiesIt() throws Exception {
		// The bounds are whole days five days apart and both ends count, so there are exactly six
		// possible draws.
		long min = new GregorianCalendar(2021, Calendar.JUNE, 10).getTimeInMillis();
		long max = new GregorianCalendar(2021, Calendar.JUNE, 15).getTimeInMillis();
		prefs.edit().putLong("random_date_min_value", min).putLong("random_date_max_value", max).commit();

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewDashboard);
		// Position 5 of the dashboard grid is expected to open the date screen; getView supplies
		// the child that performItemClick needs, and the captured intent is reused to build both
		// date screens below.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(RandomDateActivity.class.getName(), intent.getComponent().getClassName());

		// These arrays run in parallel with types: "short" text must parse with MEDIUM and "full"
		// text with FULL, so a wrong style makes parse throw.
		int[] styles = { DateFormat.MEDIUM, DateFormat.FULL };
		String[] types = { "short", "full" };
		for (int t = 0; t < types.length; t++) {
			prefs.edit().putString("list_date_type", types[t]).commit();
			RandomDateActivity activity = Robolectric.buildActivity(RandomDateActivity.class, intent).setup().get();
			DateFormat format = DateFormat.getDateInstance(styles[t], Locale.getDefault());
			Set<Long> days = new HashSet<Long>();
			String previous = null;
			// Sixty draws over six days with no immediate repeat make it practically certain that
			// every day appears. The first pass reads the draw already made during setup.
			for (int i = 0; i < 60; i++) {
				if (i > 0) {
					menu(activity, R.id.menu_reload_date);
				}
				// Parsing turns the shown text back into midnight milliseconds, which are directly
				// comparable with the GregorianCalendar bounds.
				long day = format.parse(shown(activity)).getTime();
				assertTrue(shown(activity), day >= min && day <= max);
				// On the first pass previous is null, so this check only bites from the second
				// draw on.
				assertNotEquals(types[t] + " repeated", previous, shown(activity));
				previous = shown(activity);
				days.add(day);
			}
			// Six distinct days means min, max and the four days between them were all drawn,
			// which proves both bounds are inclusive.
			assertEquals(types[t] + " must reach both bounds", 6, days.size());

			menu(activity, R.id.menu_copy_date);
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copy must put exactly the shown text into the first item of the primary clip.
			assertEquals(shown(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		}
	}

	@Test
	public void aOneDayRangeDrawsThatDayAgainWithoutRepeatsAllowed() {
		// When min equals max there is only one candidate, so the no-repeat rule cannot be met;
		// the test expects a reload to show that same day again.
		long day = new GregorianCalendar(2021, Calendar.JUNE, 10).getTimeInMillis();
		prefs.edit().putString("list_date_type", "short").putLong("random_date_min_value", day)
				.putLong("random_date_max_value", day).commit();
		RandomDateActivity activity = Robolectric.buildActivity(RandomDateActivity.class).setup().get();
		menu(activity, R.id.menu_reload_date);
		assertEquals(medium(day), shown(activity));
	}

	@Test
	public void daysAndMonthsShowEveryNameWithoutRepeat() {
		// The symbols come from the default locale so that they match the names the screen shows.
		DateFormatSymbols symbols = DateFormatSymbols.getInstance();
		// getWeekdays holds an empty slot at index 0 and getMonths an empty thirteenth slot, which
		// is why the loop below rejects empty names.
		String[][] names = { symbols.getWeekdays(), symbols.getMonths() };
		String[] types = { "days", "months" };
		int[] counts = { 7, 12 };
		// Eighty draws for seven names and a hundred and fifty for twelve make full coverage
		// practically certain even with repeats forbidden.
		int[] draws = { 80, 150 };
		for (int t = 0; t < types.length; t++) {
			prefs.edit().putString("list_date_type", types[t]).commit();
			RandomDateActivity activity = Robolectric.buildActivity(RandomDateActivity.class).setup().get();
			List<String> valid = Arrays.asList(names[t]);
			Set<String> seen = new HashSet<String>();
			String previous = null;
			for (int i = 0; i < draws[t]; i++) {
				if (i > 0) {
					// No looper idle here, because the new name is expected to be on screen as
					// soon as the call returns.
					activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reload_date));
				}
				String name = shown(activity);
				assertTrue(name, !name.isEmpty() && valid.contains(name));
				assertNotEquals(types[t] + " repeated", previous, name);
				previous = name;
				seen.add(name);
			}
			// The counts of 7 and 12 exclude the empty array slots, so every real name must have
			// appeared.
			assertEquals(types[t], counts[t], seen.size());
		}
	}

	@Test
	public void settingsResetABoundLessThanADayApartAndDisableThePickersForNames() {
		RandomDateActivity screen = Robolectric.buildActivity(RandomDateActivity.class).setup().get();
		menu(screen, R.id.menu_settings_date);
		// The settings menu must start PreferencesRandomDateActivity, and that intent is used to
		// build the real settings screen so its listener is registered on the shared preferences.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(PreferencesRandomDateActivity.class.getName(), intent.getComponent().getClassName());
		PreferencesRandomDateActivity settings = Robolectric.buildActivity(PreferencesRandomDateActivity.class, intent)
				.setup().get();
		Preference minPref = settings.findPreference("random_date_min_value");
		Preference maxPref = settings.findPreference("random_date_max_value");
		String error = context.getString(R.string.e_date_value);

		// min exactly one day before max: refused
		prefs.edit().putLong("random_date_min_value", Constants.DEFAULT_MAX_DATE_VALUE - DAY).commit();
		// The listener runs on the commit, and idling flushes the toast it posts.
		ShadowLooper.idleMainLooper();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// A refused min is replaced by the constant default rather than kept, and the summary
		// shows that default in MEDIUM style.
		assertEquals(Constants.DEFAULT_MIN_DATE_VALUE.longValue(), prefs.getLong("random_date_min_value", 0));
		assertEquals(medium(Constants.DEFAULT_MIN_DATE_VALUE), minPref.getSummary().toString());
		// A refused change still sets the static clearHistory flag, so the draw screen starts a
		// fresh history when it returns.
		assertTrue(RandomActivity.clearHistory);

		// two days before: kept and shown
		ShadowToast.reset();
		// A gap of two days is accepted while one day is refused, so the rule needs more than one
		// day between the bounds.
		long min = Constants.DEFAULT_MAX_DATE_VALUE - 2 * DAY;
		prefs.edit().putLong("random_date_min_value", min).commit();
		ShadowLooper.idleMainLooper();
		// The counter was reset just above, so zero proves this change raised no error.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(min, prefs.getLong("random_date_min_value", 0));
		assertEquals(medium(min), minPref.getSummary().toString());

		// max one day after min: refused
		prefs.edit().putLong("random_date_max_value", min + DAY).commit();
		// Max gets the same one-day rule from the other side and falls back to the constant
		// default max.
		ShadowLooper.idleMainLooper();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals(Constants.DEFAULT_MAX_DATE_VALUE.longValue(), prefs.getLong("random_date_max_value", 0));
		assertEquals(medium(Constants.DEFAULT_MAX_DATE_VALUE), maxPref.getSummary().toString());

		ListPreference type = (ListPreference) settings.findPreference("list_date_type");
		// Name types ("days") disable both date pickers and a date type ("full") enables them
		// again; each change is applied after the looper idles.
		type.setValue("days");
		ShadowLooper.idleMainLooper();
		assertFalse(minPref.isEnabled() || maxPref.isEnabled());
		type.setValue("full");
		ShadowLooper.idleMainLooper();
		assertTrue(minPref.isEnabled() && maxPref.isEnabled());
	}
}
