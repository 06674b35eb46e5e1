/*
 * Robolectric tests of the dashboard grid and its start-up dialog. clickTile builds a tile view
 * from the grid's adapter, performs an item click with it and returns the activity that click
 * started, or null when none. The tests check the titles and order of the eight tiles and that the
 * first six open their screens. They check that the last two show a coming-soon notice that leads
 * to feedback, and that either changelog button stores the viewed version so the dialog does not
 * return at the next start.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	/**
	 * Idles the looper so work posted during setup, including any start-up dialog, has run.
	 */
	private static DashboardActivity start() {
		DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static Intent clickTile(DashboardActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gridViewDashboard);
		ListAdapter adapter = grid.getAdapter();
		// performItemClick needs a view; the position is also passed as the item id.
		grid.performItemClick(adapter.getView(position, null, grid), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsTheEightTilesInOrderAndOpensTheirScreens() {
		DashboardActivity activity = start();
		GridView grid = (GridView) activity.findViewById(R.id.gridViewDashboard);
		int[] titles = { R.string.dashboard_drawing_lots, R.string.dashboard_number, R.string.dashboard_toss_coin,
				R.string.dashboard_color, R.string.dashboard_letter, R.string.dashboard_date,
				R.string.dashboard_password, R.string.dashboard_peoples };
		assertEquals(titles.length, grid.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			TextView tile = (TextView) grid.getAdapter().getView(i, null, grid);
			assertEquals(activity.getString(titles[i]), tile.getText().toString());
		}

		// Only the first six tiles start screens; positions 6 and 7 are covered by
		// comingSoonTilesOfferFeedback.
		Class<?>[] screens = { RandomDrawingLotsActivity.class, RandomNumberActivity.class,
				RandomTossCoinActivity.class, RandomColorActivity.class, RandomLetterActivity.class,
				RandomDateActivity.class };
		// Each call consumes one started intent, so the checks follow the click order.
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), clickTile(activity, i).getComponent().getClassName());
		}

		// A recycled tile opens the screen of the tile it now shows.
		ListAdapter adapter = grid.getAdapter();
		// The view of tile 0 is passed as the convertView for position 1, so the click must follow
		// the position and not any state left on the reused view.
		grid.performItemClick(adapter.getView(1, adapter.getView(0, null, grid), grid), 1, 1);
		assertEquals(RandomNumberActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void comingSoonTilesOfferFeedback() {
		DashboardActivity activity = start();
		for (int position : new int[] { 6, 7 }) {
			// A coming-soon tile starts nothing directly; the null shows the click only opened the
			// notice.
			assertNull(clickTile(activity, position));
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.coming_soon), shadowOf(notice).getTitle().toString());
			// The notice's neutral button leads to the feedback screen.
			notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(FeedbackActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void whatsNewShowsOnceUntilAcknowledged() {
		DashboardActivity activity = start();
		AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
		TextView version = (TextView) changelog.findViewById(R.id.textViewDialogChangelogVersion);
		assertEquals("1.0", version.getText().toString());

		// The positive button acknowledges the changelog and stores 1 under the changelog key.
		changelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt(DashboardActivity.KEY_CHANGELOG_VERSION_VIEWED, 0));

		// Resets the shadow's dialog record, so the null check sees only dialogs from the second
		// start.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void voteItUpOpensTheStorePageAndStoresTheVersion() {
		DashboardActivity activity = start();
		// The changelog's neutral button opens the store page and also records the version, so
		// either button marks the changelog as seen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.norvino.randomizer", store.getDataString());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt(DashboardActivity.KEY_CHANGELOG_VERSION_VIEWED, 0));
	}
}
