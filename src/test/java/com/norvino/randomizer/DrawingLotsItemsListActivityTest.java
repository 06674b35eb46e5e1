/*
 * Drives the item screen of one drawing-lots list under Robolectric and checks each action against
 * both the shown rows and what the item DAO has stored. Each test seeds a list through
 * DrawingLotsSeed and opens the activity with that list as the "KEY_LIST" extra. Helpers then read
 * row names and the count label, read the stored name-to-active map, and simulate row clicks and
 * long-press menu entries. Every simulated action drains the main looper so that posted UI updates
 * land before the assertions. The static RandomActivity.clearHistory flag is reset before each
 * test and read afterwards to tell which edits ask the random screens to drop their history.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvino.randomizer.dao.impl.DrawingLotsDAOSQL;
import com.norvino.randomizer.dao.impl.DrawingLotsItemDAOSQL;
import com.norvino.randomizer.entity.DrawingLots;
import com.norvino.randomizer.entity.DrawingLotsItem;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DrawingLotsItemsListActivityTest {

	@Before
	public void setUp() {
		// AsyncTask work now runs inline on the calling thread, so database loads complete inside
		// setup(); only the results they post still wait on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The flag is static and outlives a single test in the same JVM, so every assertFalse
		// below needs this known starting value.
		RandomActivity.clearHistory = false;
	}

	/**
	 * setup() runs create, start and resume; the activity receives the list object as it was read
	 * back when seeded.
	 */
	private static ActivityController<DrawingLotsItemsListActivity> open(DrawingLots dl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingLotsItemsListActivity.class)
				.putExtra("KEY_LIST", dl);
		ActivityController<DrawingLotsItemsListActivity> controller = Robolectric
				.buildActivity(DrawingLotsItemsListActivity.class, intent).setup();
		// Without this idle the rows posted by the background load may not be in the adapter yet,
		// and the helpers would read an empty list.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static DrawingLotsItemsListActivity start(DrawingLots dl) {
		return open(dl).get();
	}

	/**
	 * Null adapter entries are skipped, so the result holds only item names, in displayed order.
	 */
	private static List<String> names(DrawingLotsItemsListActivity activity) {
		ListView lv = (ListView) activity.findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object row = lv.getAdapter().getItem(i);
			if (row != null) {
				names.add(((DrawingLotsItem) row).getName());
			}
		}
		return names;
	}

	/** Item name -> active, as stored. */
	private static Map<String, Boolean> stored(DrawingLots dl) {
		DrawingLotsItemDAOSQL dao = new DrawingLotsItemDAOSQL(RuntimeEnvironment.getApplication());
		dao.open();
		Map<String, Boolean> items = new TreeMap<String, Boolean>();
		// Reads every item of the list ordered by id, with no offset and no limit; the TreeMap
		// then sorts by name, so keySet() comparisons are alphabetical whatever the display order,
		// and a repeated name keeps only its last row.
		for (DrawingLotsItem dli : dao.getFromDrawingLots(dl.getId(), null, null, "id")) {
			items.put(dli.getName(), dli.isActive());
		}
		dao.close();
		return items;
	}

	private static String count(DrawingLotsItemsListActivity activity) {
		return ((TextView) activity.findViewById(R.id.textViewNbDrawingLotsItems)).getText().toString();
	}

	/**
	 * Clicking a row toggles that item's active state; the idle lets the posted refresh of rows,
	 * count and toast land.
	 */
	private static void click(DrawingLotsItemsListActivity activity, int position) {
		shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * index picks the menu entry (EDIT, DELETE or USE_IT) and position the adapter row whose menu
	 * is opened.
	 */
	private static void contextItem(DrawingLotsItemsListActivity activity, int index, int position) {
		DrawingLotsSeed.contextMenu(activity, position).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addsRenamesAndDeletesItemsOfTheSelectedList() {
		DrawingLots dl = DrawingLotsSeed.list("Chores", "Bob", "Carl", "Anna");
		DrawingLotsSeed.select(dl);
		DrawingLotsItemsListActivity activity = start(dl);
		// The names were seeded out of alphabetical order, so this checks that the default display
		// order is by name.
		assertEquals(List.of("Anna", "Bob", "Carl"), names(activity));
		assertEquals("3 items", count(activity));
		EditText field = (EditText) activity.findViewById(R.id.editTextItemName);
		View save = activity.findViewById(R.id.btnSaveItem);

		// A name of only spaces is refused with a toast; nothing is stored and clearHistory stays
		// false.
		field.setText("  ");
		save.performClick();
		assertEquals(activity.getString(R.string.e_item_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(3, stored(dl).size());
		assertFalse(RandomActivity.clearHistory);

		field.setText("Dora");
		save.performClick();
		// The new item is shown at index 0, ahead of the alphabetically first name, so adding puts
		// it at the top of the shown rows; the field is emptied and clearHistory is set.
		assertEquals("Dora", names(activity).get(0));
		assertEquals("4 items", count(activity));
		assertEquals(Boolean.TRUE, stored(dl).get("Dora"));
		assertEquals("", field.getText().toString());
		assertTrue(RandomActivity.clearHistory);

		RandomActivity.clearHistory = false;
		// The new item now holds position 0, so position 1 is the first seeded name; editing loads
		// it into the same field and shows the cancel button.
		contextItem(activity, DrawingLotsSeed.EDIT, 1);
		assertEquals("Anna", field.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCancelUpdateItem).getVisibility());
		field.setText("Anne");
		// Masking the IME options with IME_MASK_ACTION yields the field's own action id, so this
		// keyboard action saves the edit the same way the button does.
		field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		// The order comes from the sorted TreeMap, not from the screen; the renamed item replaces
		// the old name rather than adding a row.
		assertEquals(List.of("Anne", "Bob", "Carl", "Dora"), new ArrayList<String>(stored(dl).keySet()));
		assertEquals(View.GONE, activity.findViewById(R.id.btnCancelUpdateItem).getVisibility());
		assertTrue(RandomActivity.clearHistory);

		// Position 0 is still the item added above, so deleting it brings the stored set and the
		// count back to three.
		contextItem(activity, DrawingLotsSeed.DELETE, 0);
		assertEquals(List.of("Anne", "Bob", "Carl"), new ArrayList<String>(stored(dl).keySet()));
		assertEquals("3 items", count(activity));
	}

	@Test
	public void pagesTakeALimitOrAnOffsetAlone() {
		DrawingLots dl = DrawingLotsSeed.list("Chores", "Anna", "Bob", "Carl");
		DrawingLotsSeed.list("Games");
		// Calls the DAOs directly, with arguments in the order offset, limit, order; a second list
		// is seeded so that a limit of one has something to cut.
		DrawingLotsItemDAOSQL items = new DrawingLotsItemDAOSQL(RuntimeEnvironment.getApplication());
		items.open();
		// A limit of two with no offset returns two of the three items.
		assertEquals(2, items.getFromDrawingLots(dl.getId(), null, 2, "name").size());
		// An offset of one with no limit skips the first row in name order, so the middle name
		// comes first.
		assertEquals("Bob", items.getFromDrawingLots(dl.getId(), 1, null, "name").get(0).getName());
		items.close();
		DrawingLotsDAOSQL lists = new DrawingLotsDAOSQL(RuntimeEnvironment.getApplication());
		lists.open();
		// A limit of one on the two lists returns one row.
		assertEquals(1, lists.getAll(null, 1, null).size());
		// An offset of one skips the list saved first and returns the second.
		assertEquals("Games", lists.getAll(1, null, null).get(0).getName());
		lists.close();
	}

	@Test
	public void keepsTwoItemsActiveSortsAndEnablesAll() {
		DrawingLots dl = DrawingLotsSeed.list("Chores", "Anna", "Bob", "Carl");
		DrawingLotsItemsListActivity activity = start(dl);
		// With three items active, disabling the second one is allowed, and the count label then
		// adds the disabled total in brackets.
		click(activity, 1);
		assertEquals(activity.getString(R.string.i_item_disabled), ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.FALSE, stored(dl).get("Bob"));
		assertEquals("3 items (1 disabled)", count(activity));

		// Only two items are still active, and disabling either would leave one, so the click is
		// refused and the stored flag stays true.
		click(activity, 0);
		assertEquals(activity.getString(R.string.e_min_item_disabled), ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.TRUE, stored(dl).get("Anna"));
		// Neither the successful toggle nor the refused one set clearHistory, unlike adding or
		// renaming.
		assertFalse(RandomActivity.clearHistory);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by));
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, sort.getListView().getCheckedItemPosition());
		// The sort dialog starts on entry 0; choosing entry 1 puts the one disabled item first and
		// keeps all three rows.
		shadowOf(sort).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Bob", names(activity).get(0));
		assertEquals(3, names(activity).size());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_enable_all_items));
		ShadowLooper.idleMainLooper();
		assertFalse(stored(dl).containsValue(false));
		assertEquals("3 items", count(activity));
		// Enable-all turns every stored flag back to true, drops the bracket from the label and
		// reports how many items it switched, here one.
		assertEquals("1 item enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpDialogLeadsToFeedback() {
		// Opening the help option shows a dialog titled with R.string.tricks, and its neutral
		// button starts FeedbackActivity with the type "help".
		DrawingLotsItemsListActivity activity = start(DrawingLotsSeed.list("Chores", "Anna", "Bob"));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help_drawing_lots_item));
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tricks), shadowOf(help).getTitle().toString());
		help.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("help", feedback.getStringExtra(FeedbackActivity.FEEDBACK_TYPE));
	}

	@Test
	public void afterARotationRowsAndCountsFollowTheDatabase() {
		// The list starts empty, so the three saved names are the only rows.
		ActivityController<DrawingLotsItemsListActivity> controller = open(DrawingLotsSeed.list("Letters"));
		EditText field = (EditText) controller.get().findViewById(R.id.editTextItemName);
		// Adds three items in a row through the same form, each with its own click.
		for (String name : List.of("X", "Y", "Z")) {
			field.setText(name);
			controller.get().findViewById(R.id.btnSaveItem).performClick();
		}
		// recreate() destroys the activity and builds a new one; the rows and count must be
		// reloaded from the database, since the new instance starts with no rows of its own.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("X", "Y", "Z"), names(controller.get()));
		assertEquals("3 items", count(controller.get()));

		DrawingLots chores = DrawingLotsSeed.list("Chores", "Ann", "Bob", "Carl");
		controller = open(chores);
		// The first click disables the first item and the second click enables it again, so before
		// the rotation all three items are active.
		click(controller.get(), 0);
		click(controller.get(), 0);
		// After the recreate, the third click must see the item as active and disable it, giving
		// one disabled item; a state kept from before the rotation would give a different result.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		click(controller.get(), 0);
		assertEquals("3 items (1 disabled)", count(controller.get()));
		// Two items are still active, so disabling the second one is refused and its stored flag
		// stays true.
		click(controller.get(), 1);
		assertEquals(controller.get().getString(R.string.e_min_item_disabled), ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.TRUE, stored(chores).get("Bob"));
	}
}
