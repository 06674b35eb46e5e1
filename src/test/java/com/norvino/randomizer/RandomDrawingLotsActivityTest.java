/*
 * Exercises the drawing lots screen, which draws items from a stored list, under Robolectric.
 * Lists are created and selected with DrawingLotsSeed before the screen is built, and AsyncTask
 * work runs inline so they are loaded by the time setup returns. Draws go through the reload menu
 * item, and results are read from the shown item, the history strip and the badge. Without
 * throw-in, the badge reads "position/list size" and the history restarts once every item has come
 * out. With throw-in, the badge is a plain count. Lifecycle tests keep the controller so they can
 * stop the screen, act elsewhere and restart it.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvino.randomizer.entity.DrawingLots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RandomDrawingLotsActivityTest {

	@Before
	public void setUp() {
		// Running AsyncTask bodies directly on the calling thread removes any wait for background
		// loading.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		RandomActivity.clearHistory = false;
		RandomActivity.displayBadgeNbItem = true;
		// reloadDLSpinner is a private static that survives between tests, so it is reset through
		// reflection to keep a rebuild request from leaking into the next test.
		ReflectionHelpers.setStaticField(RandomDrawingLotsActivity.class, "reloadDLSpinner", false);
	}

	/**
	 * Returns the controller so lifecycle tests can pause, stop, restart or recreate the same
	 * instance; idling after setup lets the startup draw finish.
	 */
	private static ActivityController<RandomDrawingLotsActivity> open() {
		ActivityController<RandomDrawingLotsActivity> controller = Robolectric
				.buildActivity(RandomDrawingLotsActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static RandomDrawingLotsActivity start() {
		return open().get();
	}

	private static void draw(RandomDrawingLotsActivity activity) {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reload_drawing_lots));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Text of the most recent draw.
	 */
	private static String shown(RandomDrawingLotsActivity activity) {
		return ((TextView) activity.findViewById(R.id.textViewRandomDrawingItem)).getText().toString();
	}

	/**
	 * Collects the history strip's labels in child order. The first test shows that the newest
	 * draw is the last child.
	 */
	private static List<String> history(RandomDrawingLotsActivity activity) {
		ViewGroup strip = (ViewGroup) activity.findViewById(R.id.lastRandomDrawingLostsItems);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			items.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return items;
	}

	private static String badge(RandomDrawingLotsActivity activity) {
		// badgeNbItems is a field of the activity, read directly.
		return activity.badgeNbItems.getText().toString();
	}

	@Test
	public void withoutThrowInEachItemComesOncePerCycle() {
		DrawingLotsSeed.select(DrawingLotsSeed.list("Chores", "Anna", "Bob", "Carl"));
		RandomDrawingLotsActivity activity = start();
		// The draw made at startup counts, so the badge shows 1 of a 3-item list.
		assertEquals(1, history(activity).size());
		assertEquals("1/3", badge(activity));
		draw(activity);
		draw(activity);
		List<String> drawn = history(activity);
		// Three draws from three items with no throw-in must produce each item exactly once, so
		// the set equals the whole list.
		assertEquals(new HashSet<String>(List.of("Anna", "Bob", "Carl")), new HashSet<String>(drawn));
		// The current item is the third history entry, which shows that draws are appended at the
		// end.
		assertEquals(drawn.get(2), shown(activity));
		assertEquals("3/3", badge(activity));

		// The fourth draw starts a new cycle: the history shrinks to the single new draw and the
		// badge goes back to 1/3.
		draw(activity);
		assertEquals(1, history(activity).size());
		assertEquals("1/3", badge(activity));
	}

	@Test
	public void withThrowInTheBadgeCountsDraws() {
		// Throw-in is switched on before the screen exists so that the very first draw already
		// uses it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("KEY_DRAWING_LOTS_WITH_THROW_IN", true).commit();
		DrawingLotsSeed.select(DrawingLotsSeed.list("Coins", "Head", "Tail"));
		RandomDrawingLotsActivity activity = start();
		for (int i = 0; i < 4; i++) {
			draw(activity);
		}
		// One startup draw plus four reloads from two items forces repeats, yet nothing resets:
		// five entries and a bare count of "5".
		assertEquals(5, history(activity).size());
		assertEquals("5", badge(activity));
	}

	@Test
	public void spinnerSwitchesListAndManageButtonOpensIt() {
		DrawingLots first = DrawingLotsSeed.list("Chores", "Anna", "Bob", "Carl");
		DrawingLots second = DrawingLotsSeed.list("Games", "Chess", "Go");
		DrawingLotsSeed.select(first);
		RandomDrawingLotsActivity activity = start();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerDrawingLots);
		// The spinner lists both stored lists, and the first selected one is drawn from at
		// startup.
		assertEquals(2, spinner.getCount());
		assertTrue(List.of("Anna", "Bob", "Carl").contains(shown(activity)));

		// Picking the second entry makes it the stored selection, restarts the history and draws
		// from that list, giving a badge of 1/2.
		spinner.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(second.getId(), DrawingLotsSeed.selected());
		assertEquals(1, history(activity).size());
		assertTrue(List.of("Chess", "Go").contains(shown(activity)));
		assertEquals("1/2", badge(activity));

		// The manage button opens the items screen for the currently selected list, passed as a
		// serializable under "KEY_LIST".
		activity.findViewById(R.id.btnManageTheList).performClick();
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrawingLotsItemsListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(second.getId(), ((DrawingLots) intent.getSerializableExtra("KEY_LIST")).getId());
	}

	@Test
	public void withoutListsShowsTheEmptyStateLeadingToTheManager() {
		// With no stored lists, the empty-state header and layout show while the spinner and draw
		// areas are gone.
		RandomDrawingLotsActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoDrawingLotsList).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewHeaderNoList).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.spinnerDLContainer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.randomDrawingLotsLayout).getVisibility());

		// The empty state's button leads to the list manager.
		activity.findViewById(R.id.btnManageLists).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(DrawingLotsListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void throwInSettingClearsTheHistoryOnReturn() {
		DrawingLotsSeed.select(DrawingLotsSeed.list("Chores", "Anna", "Bob", "Carl"));
		ActivityController<RandomDrawingLotsActivity> controller = open();
		RandomDrawingLotsActivity activity = controller.get();
		draw(activity);
		// The startup draw plus one reload puts the cycle at 2/3.
		assertEquals("2/3", badge(activity));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings_drawing_lots));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesRandomDrawingLotsActivity.class.getName(), intent.getComponent().getClassName());
		// The draw screen is paused and stopped, as when another screen covers it, so that
		// restart().resume() later replays the return.
		controller.pause().stop();
		PreferencesRandomDrawingLotsActivity settings = Robolectric
				.buildActivity(PreferencesRandomDrawingLotsActivity.class, intent).setup().get();
		// The reload interval summary reads "30 seconds" on a fresh store.
		assertEquals("30 seconds", settings.findPreference("list_reload_every").getSummary().toString());
		((CheckBoxPreference) settings.findPreference("KEY_DRAWING_LOTS_WITH_THROW_IN")).setChecked(true);
		// Toggling throw-in sets the static clearHistory, which the draw screen is expected to act
		// on when it starts again.
		assertTrue(RandomActivity.clearHistory);

		// On return the history holds only a new draw, and the badge is a bare "1" because
		// throw-in is now on.
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(1, history(activity).size());
		assertEquals("1", badge(activity));
	}

	@Test
	public void useItInTheManagerDrawsTheChosenListOnReturn() {
		ActivityController<RandomDrawingLotsActivity> controller = open();
		RandomDrawingLotsActivity activity = controller.get();
		controller.pause().stop();
		DrawingLotsSeed.select(DrawingLotsSeed.list("Chores", "Anna", "Bob")); // the first list saved is selected
		// Saved but not selected, so the manager has to switch to it.
		DrawingLotsSeed.list("Games", "Chess", "Go", "Poker");

		DrawingLotsListActivity manager = Robolectric.buildActivity(DrawingLotsListActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Choosing the USE_IT item on the manager's entry at position 1 selects the second list.
		DrawingLotsSeed.contextMenu(manager, 1).clickOnItem(DrawingLotsSeed.USE_IT);
		ShadowLooper.idleMainLooper();

		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		// Back on the draw screen, the old history is replaced by one draw from the newly chosen
		// three-item list.
		assertEquals(1, history(activity).size());
		assertTrue(List.of("Chess", "Go", "Poker").contains(shown(activity)));
		assertEquals("1/3", badge(activity));
	}

	@Test
	public void afterARotationTheSpinnerFollowsTheListsCreatedLater() {
		ActivityController<RandomDrawingLotsActivity> controller = open();
		// Recreating before any list exists mimics a rotation; the test checks that the new
		// instance still notices lists created afterwards.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		RandomDrawingLotsActivity activity = controller.get();
		controller.pause().stop();

		DrawingLots chores = DrawingLotsSeed.list("Chores", "Anna", "Bob", "Carl");
		DrawingLotsSeed.select(chores); // the manager selects the first list it saves
		// This static call requests a spinner rebuild on the next start, the same state that setUp
		// clears through reflection.
		RandomDrawingLotsActivity.reloadDLSpinner();
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerDrawingLots);
		// After the rebuild the spinner holds the single new list, which is selected and drawn
		// from at 1/3.
		assertEquals(1, spinner.getCount());
		assertEquals("Chores", ((DrawingLots) spinner.getSelectedItem()).getName());
		assertEquals("1/3", badge(activity));

		activity.findViewById(R.id.btnManageTheList).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The manage button carries the list the spinner now shows.
		assertEquals(chores.getId(), ((DrawingLots) intent.getSerializableExtra("KEY_LIST")).getId());
	}
}
