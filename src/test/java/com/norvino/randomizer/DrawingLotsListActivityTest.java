/*
 * Exercises the screen that lists all drawing-lots lists: the empty state, the create and edit
 * dialog, delete confirmation, the "use it" entry that stores the selected list in default
 * preferences, sorting, paging and opening a list's items. Helpers read rows, the count label and
 * everything the list DAO holds. save() fills and confirms whichever dialog was shown last. Async
 * tasks run inline, and the main looper is drained after each action so that posted updates are
 * visible.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvino.randomizer.dao.impl.DrawingLotsDAOSQL;
import com.norvino.randomizer.entity.DrawingLots;
import com.norvino.randomizer.test.TestDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawingLotsListActivityTest {

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static DrawingLotsListActivity start() {
		// setup() runs the full start-up lifecycle, and the idle delivers the rows loaded in the
		// background.
		DrawingLotsListActivity activity = Robolectric.buildActivity(DrawingLotsListActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static ListView list(DrawingLotsListActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Null adapter entries are skipped, so only list names are returned, in displayed order.
	 */
	private static List<String> names(DrawingLotsListActivity activity) {
		ListView lv = list(activity);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object row = lv.getAdapter().getItem(i);
			if (row != null) {
				names.add(((DrawingLots) row).getName());
			}
		}
		return names;
	}

	private static String count(DrawingLotsListActivity activity) {
		return ((TextView) activity.findViewById(R.id.textViewNbDrawingLots)).getText().toString();
	}

	private static List<DrawingLots> stored() {
		DrawingLotsDAOSQL dao = new DrawingLotsDAOSQL(RuntimeEnvironment.getApplication());
		dao.open();
		// No offset, limit or order is given, so every stored list is returned; the tests below
		// take index 0 as the first saved of the remaining lists.
		List<DrawingLots> all = dao.getAll(null, null, null);
		dao.close();
		return all;
	}

	private static void contextItem(DrawingLotsListActivity activity, int index, int position) {
		DrawingLotsSeed.contextMenu(activity, position).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	/** Fills the name (and description) of the open save dialog and presses Save. */
	private static AlertDialog save(String name, String description) {
		// Works on the latest dialog, so callers must open the create or edit dialog just before
		// calling; the dialog is returned so callers can check whether it is still showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextDrawingLotsName)).setText(name);
		((EditText) dialog.findViewById(R.id.editTextDrawingLotsDescription)).setText(description);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void createsEditsAndDeletesLists() {
		DrawingLotsListActivity activity = start();
		// With no lists stored, the empty-state layout is shown and the list container is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoDrawingLotsList).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutDrawingLotsListContainer).getVisibility());

		activity.findViewById(R.id.btnCreateList).performClick();
		ShadowLooper.idleMainLooper();
		// A name of only spaces keeps the dialog open, shows the empty-name toast and stores
		// nothing.
		AlertDialog dialog = save("   ", "");
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.e_list_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored().size());

		// The refused dialog is still the latest one, so this second save fills and confirms it
		// again.
		save("Chores", "Who does the dishes");
		List<DrawingLots> lists = stored();
		assertEquals(1, lists.size());
		assertEquals("Who does the dishes", lists.get(0).getDescription());
		// Creating a list also stores its id as the selected list.
		assertEquals(lists.get(0).getId(), DrawingLotsSeed.selected());
		assertEquals("1 list", count(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDrawingLotsListContainer).getVisibility());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_list));
		save("Games", "");
		assertEquals("2 lists", count(activity));
		// The second list is shown above the first, and the label switches to the plural form.
		assertEquals(List.of("Games", "Chores"), names(activity));

		// Position 1 is the first list created; its edit dialog opens with the current name filled
		// in.
		contextItem(activity, DrawingLotsSeed.EDIT, 1);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Chores", ((EditText) edit.findViewById(R.id.editTextDrawingLotsName)).getText().toString());
		save("Housework", "");
		assertEquals("Housework", stored().get(0).getName());
		// The description was saved empty and reads back as null rather than an empty string.
		assertNull(stored().get(0).getDescription());

		// The confirmation message quotes the list name, and nothing is deleted until its positive
		// button is pressed.
		contextItem(activity, DrawingLotsSeed.DELETE, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("\"Housework\""));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Games"), names(activity));
		assertEquals(1, stored().size());
		// The selection still points at the one remaining list.
		assertEquals(stored().get(0).getId(), DrawingLotsSeed.selected());
		assertEquals("1 list", count(activity));

		contextItem(activity, DrawingLotsSeed.DELETE, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the last list is deleted, selected() reads 0, the same value it returns when the
		// key is absent, and the empty state shows again.
		assertEquals(0, DrawingLotsSeed.selected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoDrawingLotsList).getVisibility());
	}

	@Test
	public void useItSelectsAListAndSortReordersThem() {
		DrawingLots beta = DrawingLotsSeed.list("Beta");
		DrawingLotsSeed.list("Gamma");
		DrawingLots alpha = DrawingLotsSeed.list("Alpha");
		DrawingLotsSeed.select(beta);
		DrawingLotsListActivity activity = start();
		// The lists were saved in this order, with the first one selected.
		assertEquals(List.of("Beta", "Gamma", "Alpha"), names(activity));

		// The menu of the selected list has only two entries, so it offers no "use it"; it is
		// dismissed before the next row's menu is opened.
		assertEquals(2, DrawingLotsSeed.contextMenu(activity, 0).getAdapter().getCount());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Row 2 is the last list saved; choosing "use it" stores its id and shows a toast.
		DrawingLotsSeed.contextMenu(activity, 2).clickOnItem(DrawingLotsSeed.USE_IT);
		ShadowLooper.idleMainLooper();
		assertEquals(alpha.getId(), DrawingLotsSeed.selected());
		assertEquals(activity.getString(R.string.i_list_selected), ShadowToast.getTextOfLatestToast());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by));
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// The sort dialog starts on entry 0, and entry 1 orders the lists by name.
		assertEquals(0, sort.getListView().getCheckedItemPosition());
		shadowOf(sort).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Alpha", "Beta", "Gamma"), names(activity));

		// A newly started screen shows the same order, so the sort choice outlives the activity.
		assertEquals(List.of("Alpha", "Beta", "Gamma"), names(start()));
	}

	@Test
	public void sampleListsArePagedByTwentyFive() {
		// Inserts thirty sample lists through the test database helper instead of the DAOs.
		new TestDatabase().insertDrawingLots(RuntimeEnvironment.getApplication(), 30);
		DrawingLotsListActivity activity = start();
		assertEquals("30 lists", count(activity));
		// The label counts all thirty lists, but only the first page of twenty-five rows is
		// loaded.
		assertEquals(25, names(activity).size());
		assertEquals("Marche", names(activity).get(0));

		ListView lv = list(activity);
		// Selecting row 24, the last loaded row, loads the next page; after it all thirty rows are
		// present and no footer view is left.
		lv.setSelection(24);
		ShadowLooper.idleMainLooper();
		assertEquals(30, names(activity).size());
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void mockListsAreCountedAndARowOpensItsItems() {
		// Inserts the mock lists whose names come from R.array.mockup_drawing_lots_name, so the
		// count label and the rows are checked against that array.
		new TestDatabase().insertMock(RuntimeEnvironment.getApplication());
		DrawingLotsListActivity activity = start();
		String[] mock = activity.getResources().getStringArray(R.array.mockup_drawing_lots_name);
		assertEquals(mock.length + " lists", count(activity));
		assertEquals(List.of(mock), names(activity));

		// Tapping a row starts the item screen with the tapped list as the "KEY_LIST" extra.
		shadowOf(list(activity)).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DrawingLots first = (DrawingLots) intent.getSerializableExtra("KEY_LIST");
		assertEquals(mock[0], first.getName());
		// The started intent is replayed into a real item activity, and its row count must equal
		// the item count carried in the extra.
		DrawingLotsItemsListActivity items = Robolectric.buildActivity(DrawingLotsItemsListActivity.class, intent)
				.setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(first.getNbItems(), ((ListView) items.findViewById(android.R.id.list)).getCount());
	}
}
