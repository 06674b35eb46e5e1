/*
 * Static fixtures shared by the drawing-lots tests. list() writes a list and its items through the
 * SQL DAOs. select() and selected() write and read the selected-list id in the default shared
 * preferences under "PREF_DRAWING_LOTS_SELECTED". contextMenu() opens a row's long-press menu and
 * returns its dialog shadow.
 */
package com.norvino.randomizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.norvino.randomizer.dao.impl.DrawingLotsDAOSQL;
import com.norvino.randomizer.dao.impl.DrawingLotsItemDAOSQL;
import com.norvino.randomizer.entity.DrawingLots;
import com.norvino.randomizer.entity.DrawingLotsItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Seeds lists through the app's own DAOs, as the managers would have saved them, and opens row menus. */
final class DrawingLotsSeed {

	private DrawingLotsSeed() {
	}

	/** Saves a list with the given active items and returns it read back (with its counts). */
	static DrawingLots list(String name, String... items) {
		DrawingLotsDAOSQL lists = new DrawingLotsDAOSQL(RuntimeEnvironment.getApplication());
		DrawingLotsItemDAOSQL itemDao = new DrawingLotsItemDAOSQL(RuntimeEnvironment.getApplication());
		lists.open();
		DrawingLots dl = new DrawingLots();
		dl.setName(name);
		// save returns the new row id, and each item stores it as its list id.
		int id = lists.save(dl);
		itemDao.open();
		for (String item : items) {
			DrawingLotsItem dli = new DrawingLotsItem();
			dli.setName(item);
			dli.setDrawingLotsId(id);
			itemDao.save(dli);
		}
		itemDao.close();
		// The read-back happens after the item loop, so the returned object reflects the items
		// just written.
		DrawingLots saved = lists.getById(id);
		lists.close();
		return saved;
	}

	static void select(DrawingLots dl) {
		// commit() writes synchronously, so an activity started right afterwards reads the new id.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("PREF_DRAWING_LOTS_SELECTED", dl.getId()).commit();
	}

	static int selected() {
		// 0 is returned when nothing has been selected.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("PREF_DRAWING_LOTS_SELECTED", 0);
	}

	/** Entries of the row menus, in their menu order. */
	static final int EDIT = 0, DELETE = 1, USE_IT = 2;

	/** Long-press menu of a row, as the list view opens it. */
	static ShadowAlertDialog contextMenu(Activity activity, int position) {
		ListView lv = (ListView) activity.findViewById(android.R.id.list);
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible position; the row must be on screen for a child to exist.
		lv.showContextMenuForChild(lv.getChildAt(position - lv.getFirstVisiblePosition()));
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

}
