/*
 * Exercises the random number screen under Robolectric. The range and type are stored as strings
 * in the shared preferences, and the activity is built through a controller kept in a field so
 * tests can recreate, pause, stop or restart the same instance. Actions go through menu items, the
 * header's range dialog or gesture callbacks, usually followed by idling the main looper.
 * Assertions read the shown number, the min and max labels, the history strip, the badge, toasts
 * and the clipboard. The dialog and the settings screen both refuse a range whose bounds are two
 * apart: 5..7 and 0..2 are refused while -5..-2 and 3..10 are accepted.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomNumberActivityTest {

	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Set by every start() call; the lifecycle tests use it to recreate or restart the screen they
	 * began with.
	 */
	private ActivityController<RandomNumberActivity> controller;

	@Before
	public void resetStatics() {
		RandomActivity.clearHistory = false;
		RandomActivity.displayBadgeNbItem = true;
		// dialog_tricks_appear is stored as 1 before each test so every run starts from the same
		// value.
		prefs.edit().putInt("dialog_tricks_appear", 1).commit();
	}

	private RandomNumberActivity start(Intent intent) {
		controller = Robolectric.buildActivity(RandomNumberActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private RandomNumberActivity start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), RandomNumberActivity.class));
	}

	/**
	 * Package-visible and typed on Activity so it works for any screen's text view.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Parsing throws if the shown text is not a plain integer, which would fail the test on its
	 * own.
	 */
	private static int number(RandomNumberActivity a) {
		return Integer.parseInt(text(a, R.id.textViewRandomNumber));
	}

	private static int history(RandomNumberActivity a) {
		return ((ViewGroup) a.findViewById(R.id.lastRandomNumbers)).getChildCount();
	}

	private static void menu(RandomNumberActivity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	private static String clipboard(RandomNumberActivity a) {
		// Text of the first item in the primary clip.
		return a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void numbersTileOpensTheScreenWithANumberInTheDefaultRange() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewDashboard);
		// Position 1 of the dashboard grid is expected to open the number screen.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		RandomNumberActivity a = start(shadowOf(dashboard).getNextStartedActivity());

		// The labels wrap the default bounds 0 and 10 around the sign "≤", with the space on the
		// side facing the number.
		assertEquals("0 \u2264 ", text(a, R.id.textViewMinValue));
		assertEquals(" \u2264 10", text(a, R.id.textViewMaxValue));
		assertTrue(number(a) >= 0 && number(a) <= 10);
		// The startup draw gives one history entry, and the badge is visible and reads "1".
		assertEquals(1, history(a));
		assertEquals("1", a.badgeNbItems.getText().toString());
		assertEquals(View.VISIBLE, a.badgeNbItems.getVisibility());
	}

	@Test
	public void drawsStayInTheRangeKeepTheParityAndNeverRepeat() {
		String[] types = { "all", "odd", "even" };
		// The expected values are listed in ascending order because TreeSet.toString prints
		// sorted, and the two sides are compared as strings. For -3..4, odd gives -3,-1,1,3 and
		// even gives -2,0,2,4.
		int[][] expected = { { -3, -2, -1, 0, 1, 2, 3, 4 }, { -3, -1, 1, 3 }, { -2, 0, 2, 4 } };
		// A range of eight integers leaves four candidates for the odd and even types.
		prefs.edit().putString("random_number_min_value", "-3").putString("random_number_max_value", "4").commit();
		for (int t = 0; t < types.length; t++) {
			prefs.edit().putString("list_number_type", types[t]).commit();
			RandomNumberActivity a = start();
			Set<Integer> seen = new TreeSet<Integer>();
			int previous = number(a);
			seen.add(previous);
			// The startup draw plus 200 reloads makes 201 entries, and the test expects none to be
			// dropped.
			for (int i = 0; i < 200; i++) {
				menu(a, R.id.menu_reload_number);
				// Even with only four candidates, a draw must never equal the one before it.
				assertNotEquals(types[t], previous, number(a));
				previous = number(a);
				seen.add(previous);
			}
			assertEquals(types[t], java.util.Arrays.toString(expected[t]), seen.toString());
			assertEquals(201, history(a));
			assertEquals("201", a.badgeNbItems.getText().toString());
		}
	}

	@Test
	public void headerDialogRefusesEmptyOrNarrowRangesSavesAValidOneAndOffersMoreOptions() {
		RandomNumberActivity a = start();
		a.findViewById(R.id.headerRandomNumberActivity).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText min = (EditText) dialog.findViewById(R.id.editTextPrefMinNumber);
		EditText max = (EditText) dialog.findViewById(R.id.editTextPrefMaxNumber);
		// The dialog opens filled with the current stored bounds.
		assertEquals("0", min.getText().toString());
		assertEquals("10", max.getText().toString());

		String refused = a.getString(R.string.e_min_random_number_value);
		// Each pair is refused for a different reason: empty min, empty max, bounds only two apart
		// (5 and 7), min above max, a lone minus sign, and a max past the int limit of 2147483647.
		String[][] bad = { { "", "10" }, { "5", "" }, { "5", "7" }, { "9", "2" }, { "-", "10" }, { "0", "9999999999" } };
		for (String[] range : bad) {
			ShadowToast.reset();
			min.setText(range[0]);
			max.setText(range[1]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(refused, ShadowToast.getTextOfLatestToast());
			// A refused range keeps the dialog open and shows the same min-value error toast each
			// time.
			assertTrue(dialog.isShowing());
		}
		// None of the refused attempts was stored.
		assertEquals("0", prefs.getString("random_number_min_value", "0"));

		// Bounds three apart (-5 and -2) are accepted: the dialog closes, both strings are stored
		// and the labels update.
		min.setText("-5");
		max.setText("-2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals("-5", prefs.getString("random_number_min_value", null));
		assertEquals("-2", prefs.getString("random_number_max_value", null));
		assertEquals("-5 \u2264 ", text(a, R.id.textViewMinValue));
		assertEquals(" \u2264 -2", text(a, R.id.textViewMaxValue));
		// Thirty reloads must all stay inside the new negative range.
		for (int i = 0; i < 30; i++) {
			menu(a, R.id.menu_reload_number);
			assertTrue(number(a) >= -5 && number(a) <= -2);
		}

		a.findViewById(R.id.headerRandomNumberActivity).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("-5", ((EditText) dialog.findViewById(R.id.editTextPrefMinNumber)).getText().toString());
		// The neutral button closes the dialog and opens the number settings screen.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(PreferencesRandomNumberActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearAndCopyWorkFromTheMenuAndByGestures() {
		RandomNumberActivity a = start();
		// Both flings start from this down event at (10,10).
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// A short move to (12,12) with zero velocity is not treated as a reload, so history stays
		// at one.
		a.onFling(down, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 12, 0), 0, 0);
		assertEquals(1, history(a));
		// A long, fast fling draws one number, and the reload below adds another, making three.
		a.onFling(down, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 500, 0), 900, 900);
		menu(a, R.id.menu_reload_number);
		assertEquals(3, history(a));
		assertEquals("3", a.badgeNbItems.getText().toString());

		menu(a, R.id.menu_copy_number);
		assertEquals(text(a, R.id.textViewRandomNumber), clipboard(a));
		// Copy puts the shown number in the clipboard and confirms it with a toast.
		assertEquals(a.getString(R.string.i_number_copy_clipboard), ShadowToast.getTextOfLatestToast());

		menu(a, R.id.menu_clear_history_number);
		assertEquals(a.getString(R.string.history_clear), ShadowToast.getTextOfLatestToast());
		// Clearing keeps only the current number, and the badge drops to "1".
		assertEquals(1, history(a));
		assertEquals("1", a.badgeNbItems.getText().toString());

		menu(a, R.id.menu_reload_number);
		menu(a, R.id.menu_reload_number);
		// A long press clears too, taking three entries back to one.
		a.onLongPress(down);
		assertEquals(1, history(a));

		// A double tap reports the event as handled and copies the shown number.
		assertTrue(a.onDoubleTap(down));
		assertEquals(text(a, R.id.textViewRandomNumber), clipboard(a));
	}

	@Test
	public void historyBadgeAndOpenRangeDialogSurviveARecreate() {
		RandomNumberActivity a = start();
		menu(a, R.id.menu_reload_number);
		menu(a, R.id.menu_reload_number);
		String shown = text(a, R.id.textViewRandomNumber);
		a.findViewById(R.id.headerRandomNumberActivity).performClick();
		// Resetting the shadow forgets the dialog that was just opened, so the lookup after
		// recreate can only find one shown by the new instance.
		ShadowAlertDialog.reset();

		// The recreated screen keeps the number, all three history entries and the badge, and
		// shows the range dialog again with the stored min.
		a = controller.recreate().get();
		ShadowLooper.idleMainLooper();
		assertEquals(shown, text(a, R.id.textViewRandomNumber));
		assertEquals(3, history(a));
		assertEquals("3", a.badgeNbItems.getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("0", ((EditText) dialog.findViewById(R.id.editTextPrefMinNumber)).getText().toString());
	}

	@Test
	public void settingsResetANarrowRangeShowSummariesAndApplyAutoClearAndBadge() {
		RandomNumberActivity a = start();
		menu(a, R.id.menu_reload_number);
		menu(a, R.id.menu_settings_number);
		Intent settingsIntent = shadowOf(a).getNextStartedActivity();
		// The number screen is paused and stopped before settings open, as when navigating away,
		// so its restart can be replayed at the end.
		controller.pause().stop();
		ActivityController<PreferencesRandomNumberActivity> settings = Robolectric
				.buildActivity(PreferencesRandomNumberActivity.class, settingsIntent).setup();
		PreferencesRandomNumberActivity s = settings.get();
		EditTextPreference min = (EditTextPreference) s.findPreference("random_number_min_value");
		EditTextPreference max = (EditTextPreference) s.findPreference("random_number_max_value");
		ListPreference type = (ListPreference) s.findPreference("list_number_type");
		ListPreference reload = (ListPreference) s.findPreference("list_reload_every");
		// Each range summary has the form "Set to N", and the type and reload interval show their
		// labels.
		assertEquals("Set to 0", min.getSummary().toString());
		assertEquals("Set to 10", max.getSummary().toString());
		assertEquals("All", type.getSummary().toString());
		assertEquals("30 seconds", reload.getSummary().toString());

		// A max of 2 against a min of 0 leaves a gap of two, so it is refused: the max error toast
		// shows and the store, the field text and the summary stay at 10.
		max.setText("2");
		ShadowLooper.idleMainLooper();
		assertEquals(s.getString(R.string.e_max_random_number_value), ShadowToast.getTextOfLatestToast());
		assertEquals("10", prefs.getString("random_number_max_value", null));
		assertEquals("10", max.getText());
		assertEquals("Set to 10", max.getSummary().toString());
		ShadowToast.reset();
		// A min of 8 against a max of 10 is also two apart; it is refused with the min error and
		// reverts to 0.
		min.setText("8");
		ShadowLooper.idleMainLooper();
		assertEquals(s.getString(R.string.e_min_random_number_value), ShadowToast.getTextOfLatestToast());
		assertEquals("0", prefs.getString("random_number_min_value", null));
		assertEquals("0", min.getText());
		assertEquals("Set to 0", min.getSummary().toString());
		ShadowToast.reset();
		// A min of 3 leaves a gap of seven from 10, so it is stored and summarised without any
		// toast.
		min.setText("3");
		ShadowLooper.idleMainLooper();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("3", prefs.getString("random_number_min_value", null));
		assertEquals("Set to 3", min.getSummary().toString());

		reload.setValue("5000");
		// A stored value of 5000 is summarised as "5 seconds".
		assertEquals("5 seconds", reload.getSummary().toString());
		((CheckBoxPreference) s.findPreference("checkbox_auto_clear_history")).setChecked(true);
		((CheckBoxPreference) s.findPreference("KEY_DISPLAY_BADGE_GENERATED_ITEM")).setChecked(false);
		type.setValue("odd");
		assertEquals("Odd", type.getSummary().toString());
		// The settings screen is torn down completely before the number screen comes back.
		settings.pause().stop().destroy();

		controller.restart().resume(); // restart() runs onRestart and onStart
		ShadowLooper.idleMainLooper();
		// With auto-clear on, the history holds only the draw made on return.
		assertEquals(1, history(a));
		// Math.abs keeps the check valid for negative values, because Java's remainder takes the
		// sign of the dividend (-3 % 2 is -1). Here the new range 3..10 leaves only 3, 5, 7 and 9.
		assertEquals(1, Math.abs(number(a) % 2));
		assertTrue(number(a) >= 3 && number(a) <= 10);
		// With the badge setting off, the badge is hidden and not merely empty.
		assertEquals(View.GONE, a.badgeNbItems.getVisibility());
	}
}
