/*
 * Robolectric tests of the random number screen's auto reload, shake detection and tips dialog,
 * each driven by preferences written before the activity starts. The main looper clock only moves
 * when advanced by hand, so countdowns and rounds are measured in simulated time; untilItem steps
 * it until the history row reaches a count. RandomActivity keeps clearHistory and
 * displayBadgeNbItem in static fields that outlive one activity, so both are reset before each
 * test. Setting dialog_tricks_appear to 1 keeps the tips dialog from opening at start in the tests
 * that do not check it.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AutoReloadShakeTipsTest {

	/**
	 * Preferences live on the shared application, so values written here are the ones the started
	 * activity reads.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Kept so a test can pause, stop, restart and recreate the activity it started.
	 */
	private ActivityController<RandomNumberActivity> controller;

	@Before
	public void resetStatics() {
		RandomActivity.clearHistory = false;
		RandomActivity.displayBadgeNbItem = true;
	}

	/**
	 * Uses an explicit intent and idles the looper, so the item drawn at start is already in the
	 * history.
	 */
	private RandomNumberActivity start() {
		controller = Robolectric.buildActivity(RandomNumberActivity.class,
				new Intent(app, RandomNumberActivity.class)).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static int history(RandomNumberActivity a) {
		// One view is added to the history row per draw, so the child count is the number of items
		// drawn.
		return ((ViewGroup) a.findViewById(R.id.lastRandomNumbers)).getChildCount();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void autoReloadCountsDownRegeneratesPausesResumesAndRestartsOnIntervalChange() {
		// The interval is stored as a string, the way a ListPreference keeps its value: 5000 ms.
		prefs.edit().putInt("dialog_tricks_appear", 1).putBoolean("checkbox_auto_reload", true)
				.putString("list_reload_every", "5000").commit();
		RandomNumberActivity a = start();
		TextView countdown = (TextView) a.findViewById(R.id.textViewReloadEveryInfoNumber);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutReloadEvery).getVisibility());
		// The first item is drawn at start, before any reload round.
		assertEquals(1, history(a));

		assertTrue(untilItem(a, 2) <= 5000);
		// After the second item, 2 s of a 5 s round pass, leaving 3 s, shown as 00:03; idling
		// under a zone with a half-hour offset checks that the countdown text does not move with
		// the default zone.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset
		idle(2000);
		TimeZone.setDefault(zone);
		assertEquals("00:03", countdown.getText().toString());
		// The rest of the round is about 3000 ms; the 2800 to 3200 window allows for the 100 ms
		// steps of untilItem.
		long rest = untilItem(a, 3);
		assertTrue("a round lasts the interval: " + rest, rest >= 2800 && rest <= 3200);
		// The badge counts the items drawn on this screen: the start item plus two reloads.
		assertEquals("3", a.badgeNbItems.getText().toString());

		idle(4000); // about 1 s of this round left when paused
		controller.pause().stop();
		// 30 s while stopped would be six rounds, yet the history stays at 3, so no reload runs
		// while the screen is stopped.
		idle(30000);
		assertEquals(3, history(a));
		controller.restart().resume(); // restart() runs onRestart and onStart
		// About 1000 ms were left at the pause; the 1200 limit allows for the stepping.
		assertTrue("resumes with the time left", untilItem(a, 4) <= 1200);

		controller.pause().stop();
		// Changing the interval while stopped, then recreating, must drop the saved remainder: the
		// next item takes at least 8000 ms of a 10000 ms round.
		prefs.edit().putString("list_reload_every", "10000").commit();
		controller.restart().resume(); // restart() runs onRestart and onStart
		a = controller.recreate().get(); // turned before the new round's first tick
		assertTrue("a changed interval starts a full round", untilItem(a, 5) >= 8000);
	}

	/** Advances the clock in 100 ms steps until the history holds n items; returns the time taken. */
	private static long untilItem(RandomNumberActivity a, int n) {
		// This clock only moves when idle advances the looper, so the difference is simulated
		// time.
		long start = SystemClock.elapsedRealtime();
		// Caps the wait at 200 steps, 20 s, so a reload that never comes fails the assertion below
		// instead of looping forever.
		for (int i = 0; i < 200 && history(a) < n; i++) {
			idle(100);
		}
		assertEquals(n, history(a));
		return SystemClock.elapsedRealtime() - start;
	}

	@Test
	public void eachOpenScreenCountsItsDrawsInItsOwnBadge() {
		prefs.edit().putInt("dialog_tricks_appear", 1).commit();
		RandomNumberActivity a = start();
		// A second screen keeps its own badge: the reload on the number screen leaves the letter
		// screen at 1.
		RandomLetterActivity b = Robolectric.buildActivity(RandomLetterActivity.class).setup().get();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reload_number));
		assertEquals("2", a.badgeNbItems.getText().toString());
		assertEquals("1", b.badgeNbItems.getText().toString());
	}

	@Test
	public void threeStrongQuickSamplesShakeOutAnItem() throws InterruptedException {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The shadow sensor manager has no accelerometer until one is added.
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)); // none by default
		prefs.edit().putInt("dialog_tricks_appear", 1).putBoolean("checkbox_shake_to_random", true).commit();
		RandomNumberActivity a = start();
		// Shake to random is enabled, so the started activity must have registered its listener.
		assertTrue(shadowSensors.hasListener(a.mSensorListener));

		shake(sensors, 1.3f, 0); // too weak: 3.9 under the threshold of 4
		shake(sensors, 10f, 250); // too slow
		assertEquals(1, history(a));
		// Strength 10 with no gap passes both the strength check and the timing check and adds one
		// item.
		shake(sensors, 10f, 0);
		assertEquals(2, history(a));
		assertEquals("2", a.badgeNbItems.getText().toString());

		// Pausing must unregister the listener, so shakes are not read while the screen is in the
		// background.
		controller.pause();
		assertFalse(shadowSensors.hasListener(a.mSensorListener));
	}

	/** Four samples of +-strength on each axis; the listener times them by the wall clock. */
	private static void shake(SensorManager sensors, float strength, long gapMillis) throws InterruptedException {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 4; i++) {
			// Alternates the sign, so every sample reverses direction: +s, -s, +s, -s.
			float v = i % 2 == 0 ? strength : -strength;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { v, v, v }).build());
			// A real sleep is needed because idling the looper does not move that clock; a 250 ms
			// gap spreads the samples too far apart.
			Thread.sleep(gapMillis);
		}
		idle(1000); // past the 700 ms cool-down
	}

	@Test
	public void tipsShowOnFirstVisitUntilAcknowledgedAndOnHelpOrTwoFingerTap() {
		// No dialog_tricks_appear value is stored, so the tips open on this first visit.
		RandomNumberActivity a = start();
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tips.isShowing());
		assertEquals(a.getString(R.string.tricks), shadowOf(tips).getTitle().toString());
		assertEquals(a.getString(R.string.trick_number_reload),
				((TextView) tips.findViewById(R.id.textViewDialogTricksReload)).getText().toString());
		assertEquals(a.getString(R.string.trick_number_copy),
				((TextView) tips.findViewById(R.id.textViewDialogTricksCopy)).getText().toString());

		// The neutral help button opens the feedback screen in help mode and leaves the preference
		// at 0, so the tips stay due.
		tips.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("help", help.getStringExtra(FeedbackActivity.FEEDBACK_TYPE));
		assertEquals(0, prefs.getInt("dialog_tricks_appear", 0));

		// Shows dialog id 1 again; the activity reuses a managed dialog instance, so tips still
		// refers to the dialog on screen.
		a.showDialog(1);
		// OK acknowledges the tips and stores 1, after which a fresh start shows no dialog.
		tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(tips.isShowing());
		assertEquals(1, prefs.getInt("dialog_tricks_appear", 0));

		// Clears the record of shown dialogs, so the null below proves the new start opened none.
		ShadowAlertDialog.reset();
		a = start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help_number));
		ShadowLooper.idleMainLooper();
		tips = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tips.isShowing());
		tips.dismiss();

		// A primary pointer down followed by a second pointer down forms the two-finger tap that
		// reopens the tips.
		long now = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		a.onTouchEvent(twoFingers(now));
		ShadowLooper.idleMainLooper();
		assertTrue(tips.isShowing());

		// The letter screen uses the same dialog layout with its own reload text and hides the
		// copy tip.
		RandomLetterActivity letter = Robolectric.buildActivity(RandomLetterActivity.class).setup().get();
		letter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help_letter));
		tips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(letter.getString(R.string.trick_letter_reload),
				((TextView) tips.findViewById(R.id.textViewDialogTricksReload)).getText().toString());
		assertEquals(View.GONE, tips.findViewById(R.id.textViewDialogTricksCopy).getVisibility());
	}

	/**
	 * Builds an ACTION_POINTER_DOWN for the second pointer; the pointer index goes into the
	 * action's upper bits, so 5 with index 1 shifted by 8 gives 0x105.
	 */
	private static MotionEvent twoFingers(long downTime) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The two pointers are at x 10 and x 110, 100 px apart, both at y 10.
			coords[i].x = 10 + 100 * i;
			coords[i].y = 10;
		}
		int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0,
				0, 0, 0);
	}
}
