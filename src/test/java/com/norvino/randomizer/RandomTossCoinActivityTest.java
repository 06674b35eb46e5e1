/*
 * Drives RandomTossCoinActivity under Robolectric with a paused choreographer, so the
 * FlipImageView's flips only advance as idle moves the clock, and checks the coin mid-toss, at
 * rest and in the history. assertTossEnded is the shared check: the coin has stopped, shows head
 * when not flipped and tail when flipped, and the history has gained a row whose background is
 * that same face. The tests cover the startup toss and taps, the coin type setting with its
 * clearHistory flag seen across a pause and restart, and flings that pick the rotation axes.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.norvino.randomizer.utils.FlipImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RandomTossCoinActivityTest {

	@Before
	public void setUp() {
		// clearHistory is static and the coin type test raises it, so it is reset before every
		// test; a value left over would change the history counts asserted here.
		RandomActivity.clearHistory = false;
		// Frames only as the clock is advanced, so the flips can be seen under way.
		ShadowChoreographer.setPaused(true);
	}

	/** Advances the clock frame by frame. */
	private static void idle(long millis) {
		// Steps of 16 ms, about one frame at 60 Hz; the loop runs while t < millis, so idle(1000)
		// makes 63 steps and advances 1008 ms.
		for (long t = 0; t < millis; t += 16) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
	}

	private static FlipImageView coin(RandomTossCoinActivity activity) {
		return (FlipImageView) activity.findViewById(R.id.flipImageToss);
	}

	private static ViewGroup history(RandomTossCoinActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.lastRandomToss);
	}

	/** The toss is over, the coin shows head unflipped / tail flipped, and the last history entry is that face. */
	private static void assertTossEnded(RandomTossCoinActivity activity, int entries, int head, int tail) {
		FlipImageView coin = coin(activity);
		assertFalse(coin.isFlipping());
		// The coin's drawable and the history row's background are compared by the resource id
		// Robolectric recorded when it created them.
		int face = coin.isFlipped() ? tail : head;
		assertEquals(face, shadowOf(coin.getDrawable()).getCreatedFromResId());
		ViewGroup history = history(activity);
		assertEquals(entries, history.getChildCount());
		// entries counts from one, so the newest row sits at entries - 1: with 3 entries, index 2.
		assertEquals(face, shadowOf(history.getChildAt(entries - 1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aTossEndsAfterItsFlipsWithItsFaceInTheHistoryAndIgnoresRequestsMeanwhile() {
		RandomTossCoinActivity activity = Robolectric.buildActivity(RandomTossCoinActivity.class).setup().get();
		FlipImageView coin = coin(activity);
		// The screen tosses on start; later tosses come from a tap on the coin.
		for (int toss = 0; toss < 6; toss++) {
			// At the top of each pass a toss is running: on pass 0 the startup toss, later the one
			// started by the tap at the end of the previous pass.
			assertTrue(coin.isFlipping());
			// Both the reload item and the tap arrive mid-toss and must be ignored: the pass still
			// ends with exactly one more history row.
			activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reload_toss));
			coin.performClick();
			idle(1000);
			// At least three flips of 400 ms and more: still running after one second.
			assertTrue(coin.isFlipping());
			assertEquals(toss, history(activity).getChildCount());
			// Another 5008 ms with the step rounding is enough for the toss to end.
			idle(5000);
			assertTossEnded(activity, toss + 1, R.drawable.ic_toss_euro_head, R.drawable.ic_toss_euro_tail);
			coin.performClick();
		}
	}

	@Test
	public void coinTypeChangeInSettingsClearsTheHistoryAndChangesTheFaces() {
		ActivityController<RandomTossCoinActivity> controller = Robolectric.buildActivity(RandomTossCoinActivity.class)
				.setup();
		RandomTossCoinActivity activity = controller.get();
		// The startup toss runs to its end first so that the history holds one row for the coin
		// type change to remove.
		idle(5000);
		assertTossEnded(activity, 1, R.drawable.ic_toss_euro_head, R.drawable.ic_toss_euro_tail);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings_toss));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesRandomTossCoinActivity.class.getName(), settings.getComponent().getClassName());
		// Pausing and stopping puts the toss screen in the background as opening settings would,
		// so the later restart takes the path that reacts to clearHistory.
		controller.pause().stop();

		ActivityController<PreferencesRandomTossCoinActivity> prefs = Robolectric
				.buildActivity(PreferencesRandomTossCoinActivity.class, settings).setup();
		ListPreference coinType = (ListPreference) prefs.get().findPreference("list_coin_type");
		assertEquals("euro", coinType.getValue());
		// Choosing dollar both sets the summary to its entry and raises the static clearHistory
		// flag.
		coinType.setValue("dollar");
		assertEquals("Dollar", coinType.getSummary().toString());
		assertTrue(RandomActivity.clearHistory);
		prefs.pause().stop().destroy();

		// After restart and resume the history is empty and the flag is back to false, so it is
		// consumed once; a new toss then ends within 5 s with the dollar faces.
		controller.restart().resume();
		assertEquals(0, history(activity).getChildCount());
		assertFalse(RandomActivity.clearHistory);
		idle(5000);
		assertTossEnded(activity, 1, R.drawable.ic_toss_dollar_head, R.drawable.ic_toss_dollar_tail);
	}

	@Test
	public void aFlingSetsTheRotationAxesBeforeTossing() {
		RandomTossCoinActivity activity = Robolectric.buildActivity(RandomTossCoinActivity.class).setup().get();
		FlipImageView coin = coin(activity);
		// Waits out the startup toss so each fling below starts from rest.
		idle(5000);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 500, 0);

		// A 20-pixel leftward move with zero velocity is rejected: onFling returns false and no
		// toss starts.
		assertFalse(activity.onFling(down, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 380, 500, 0), 0, 0));
		assertFalse(coin.isFlipping());

		// Right to left: a reversed turn around the vertical axis only.
		assertTrue(activity.onFling(down, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 520, 0), -3000, 0));
		idle(50);
		assertTrue(coin.isFlipping());
		assertEquals(0f, coin.getRotationX(), 0f);
		assertTrue(coin.getRotationY() < 0);
		idle(5000);

		// Bottom to top: a forward turn around the horizontal axis only.
		assertTrue(activity.onFling(down, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 410, 100, 0), 0, -3000));
		idle(50);
		assertTrue(coin.isFlipping());
		assertTrue(coin.getRotationX() > 0);
		assertEquals(0f, coin.getRotationY(), 0f);
		idle(5000);
		// Three tosses in all, the startup one and two flings, leave three history rows.
		assertTossEnded(activity, 3, R.drawable.ic_toss_euro_head, R.drawable.ic_toss_euro_tail);
	}
}
