/*
 * Checks the random colour screen. The "list_color_type" preference picks named, simple or any hex
 * colours, and each shown colour's background must match the hex that its text stands for. Draws
 * never repeat back to back. The history strip holds one swatch per draw, each with black or white
 * text chosen by brightness, and it can redisplay a colour or copy its hex. A type change in
 * settings clears the history, and the strip moves into a vertical scroll view in landscape.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RandomColorActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The statics are shared by every test in the JVM, so they are reset both before and after
	 * each test.
	 */
	@Before
	@After
	public void resetStatics() {
		RandomActivity.clearHistory = false;
		RandomActivity.displayBadgeNbItem = true;
	}

	private void setType(String type) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("list_color_type", type).commit();
	}

	private static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void menu(RandomColorActivity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	/** The hex the shown colour must have: the listed value of its name, or the hex text itself. */
	private String expectedHex(String type, String shown) {
		// For "all" the shown text must itself be an uppercase six-digit hex, which is then
		// returned unchanged.
		if (type.equals("all")) {
			assertTrue(shown, shown.matches("#[0-9A-F]{6}"));
			return shown;
		}
		boolean named = type.equals("named");
		// For the other types the shown name is looked up in the matching name array, and the
		// value at the same index, stored without '#', is returned with '#' added.
		List<String> names = Arrays.asList(context.getResources()
				.getStringArray(named ? R.array.namedColors : R.array.simpleColors));
		int index = names.indexOf(shown);
		assertTrue(shown + " is not a " + type + " colour", index >= 0);
		return "#" + context.getResources()
				.getStringArray(named ? R.array.namedColorsValues : R.array.simpleColorsValues)[index];
	}

	@Test
	public void colourTileOpensTheScreenWithANamedColour() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewDashboard);
		// Position 3 of the dashboard grid is the colour tile; its view is built from the adapter
		// so that the click has a real child.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(RandomColorActivity.class.getName(), intent.getComponent().getClassName());

		RandomColorActivity activity = Robolectric.buildActivity(RandomColorActivity.class, intent).setup().get();
		String shown = text(activity, R.id.textViewRandomColor);
		// No type was set, so the default type gives a colour from the named list.
		assertEquals(Color.parseColor(expectedHex("named", shown)),
				background(activity.findViewById(R.id.textViewRandomColor)));
		// The first draw puts one swatch in the history.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.lastRandomColors)).getChildCount());
	}

	@Test
	public void everyTypeShowsTheColourOfItsTextAndNeverTheSameTwiceInARow() {
		for (String type : new String[] { "named", "simple", "all" }) {
			setType(type);
			RandomColorActivity activity = Robolectric.buildActivity(RandomColorActivity.class).setup().get();
			View main = activity.findViewById(R.id.textViewRandomColor);
			// Starting from 0 cannot match the first draw, because parseColor of a six-digit hex
			// has alpha 0xFF and so is never 0.
			int previous = 0;
			for (int i = 0; i < 50; i++) {
				if (i > 0) {
					menu(activity, R.id.menu_reload_color);
				}
				int colour = background(main);
				assertEquals(type, Color.parseColor(expectedHex(type, text(activity, R.id.textViewRandomColor))), colour);
				// Fifty reloads per type must never show the same colour twice in a row.
				assertNotEquals(type + " repeated at draw " + i, previous, colour);
				previous = colour;
			}
		}
	}

	@Test
	public void historySwatchesAreReadableShowTheirColourAgainAndCopyGivesItsHex() {
		RandomColorActivity activity = Robolectric.buildActivity(RandomColorActivity.class).setup().get();
		for (int i = 0; i < 40; i++) {
			menu(activity, R.id.menu_reload_color);
		}
		ViewGroup history = (ViewGroup) activity.findViewById(R.id.lastRandomColors);
		// The initial draw plus forty reloads gives forty-one swatches.
		assertEquals(41, history.getChildCount());
		boolean sawBlack = false, sawWhite = false;
		for (int i = 0; i < history.getChildCount(); i++) {
			TextView swatch = (TextView) history.getChildAt(i);
			int c = background(swatch);
			assertEquals(Color.parseColor(swatch.getText().toString()), c);
			// Brightness is 0.3·R + 0.59·G + 0.11·B; for example #FFFF00 gives 226.95, which is at
			// least 128, so its text is black, and #0000FF gives 28.05, so its text is white.
			boolean light = 0.3 * Color.red(c) + 0.59 * Color.green(c) + 0.11 * Color.blue(c) >= 128;
			assertEquals(swatch.getText().toString(), light ? Color.BLACK : Color.WHITE, swatch.getCurrentTextColor());
			sawBlack |= light;
			sawWhite |= !light;
		}
		// Among forty-one named colours the test expects both text colours to occur.
		assertTrue(sawBlack && sawWhite);

		TextView first = (TextView) history.getChildAt(0);
		String hex = first.getText().toString();
		// Clicking a swatch shows its colour again in the main view, and the name shown there maps
		// back to the same hex.
		first.performClick();
		assertEquals(Color.parseColor(hex), background(activity.findViewById(R.id.textViewRandomColor)));
		assertEquals(hex, expectedHex("named", text(activity, R.id.textViewRandomColor)));

		menu(activity, R.id.menu_copy_color);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the hex of the shown colour on the clipboard as plain text.
		assertEquals(hex, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void changingTheTypeInSettingsClearsTheHistoryOnReturn() {
		ActivityController<RandomColorActivity> controller = Robolectric.buildActivity(RandomColorActivity.class).setup();
		RandomColorActivity activity = controller.get();
		for (int i = 0; i < 4; i++) {
			menu(activity, R.id.menu_reload_color);
		}
		menu(activity, R.id.menu_settings_color);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesRandomColorActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing and stopping stands in for the screen being covered by the settings screen it
		// just started.
		controller.pause().stop();

		PreferencesRandomColorActivity settings = Robolectric.buildActivity(PreferencesRandomColorActivity.class, intent)
				.setup().get();
		ListPreference type = (ListPreference) settings.findPreference("list_color_type");
		// The summary shows the label of the current entry, which starts as entry 0.
		assertEquals(type.getEntries()[0], type.getSummary());
		type.setValue("all");
		ShadowLooper.idleMainLooper();
		assertEquals(type.getEntries()[type.findIndexOfValue("all")], type.getSummary());
		// Changing the type sets the static flag that the colour screen checks when it returns.
		assertTrue(RandomActivity.clearHistory);

		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		// On resume the screen resets the flag, drops its history and draws once, leaving a single
		// swatch that matches the new "all" type.
		assertFalse(RandomActivity.clearHistory);
		ViewGroup history = (ViewGroup) activity.findViewById(R.id.lastRandomColors);
		assertEquals(1, history.getChildCount());
		String shown = text(activity, R.id.textViewRandomColor);
		assertEquals(expectedHex("all", shown), ((TextView) history.getChildAt(0)).getText().toString());
	}

	@Test
	public void rotatingToLandscapeKeepsTheHistoryInTheVerticalStrip() {
		ActivityController<RandomColorActivity> controller = Robolectric.buildActivity(RandomColorActivity.class).setup();
		for (int i = 0; i < 4; i++) {
			menu(controller.get(), R.id.menu_reload_color);
		}
		String shown = text(controller.get(), R.id.textViewRandomColor);

		// "+land" adds the landscape qualifier, and configurationChange rebuilds the activity with
		// the landscape layout.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		ShadowLooper.idleMainLooper();
		RandomColorActivity landscape = controller.get();
		assertNull(landscape.findViewById(R.id.horizontalScrollViewLastRandomColors));
		View history = landscape.findViewById(R.id.lastRandomColors);
		assertSame(landscape.findViewById(R.id.verticalScrollViewLastRandomColors), history.getParent());
		// The five swatches (the initial draw plus four reloads) survive the change, and the shown
		// colour is kept.
		assertEquals(5, ((ViewGroup) history).getChildCount());
		assertEquals(shown, text(landscape, R.id.textViewRandomColor));

		menu(landscape, R.id.menu_reload_color);
		// New draws keep adding swatches to the vertical strip.
		assertEquals(6, ((ViewGroup) history).getChildCount());
	}
}
