package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.norvino.randomizer.constants.Constants;
import com.norvino.randomizer.utils.ShakeEventListener;

/**
 * Base screen for the randomizer. Swipe generates an item, long press clears the history, double
 * tap copies the current item, shaking generates when enabled, and a two-finger tap opens the tips
 * dialog. Subclasses supply the menu, the strings, the history clearing and the copy.
 */
public abstract class RandomActivity
	extends AutoReloadActivity
	implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	// Touch screen
	protected GestureDetector gestureDetector;
	/**
	 * Swipe threshold of 75dp in pixels, filled in onCreate.
	 */
	protected float minFlingDistancePx;

	// Shake
	protected SensorManager mSensorManager;
	protected ShakeEventListener mSensorListener;

	protected SharedPreferences preferences;
	/**
	 * Static, so the value is shared by every instance of every subclass.
	 */
	protected static Boolean displayBadgeNbItem = Constants.DEFAULT_DISPLAY_BADGE_GENERATED_ITEM;
	/**
	 * Static flag that is only read and reset here, in onRestart, and in subclasses on restore.
	 */
	protected static Boolean clearHistory = false;

	/**
	 * True when the activity is recreated with saved state, so the first-launch tips dialog is not
	 * shown again.
	 */
	private Boolean tricksDialogIsShow = false;
	/**
	 * Time of the last ACTION_DOWN, used to tell a two-finger tap from a later second touch.
	 */
	protected long pressTimeFirstFinger = 0;
	protected Boolean generateOnStart = false;

	// Random Item number badge
	protected BadgeView badgeNbItems;

	// Preferences
	protected Boolean shakeToRandom = Constants.DEFAULT_SHAKE_TO_RANDOM;
	/**
	 * 0 means the tips dialog has never been acknowledged. The OK button stores 1.
	 */
	protected int dialogTricksAppear = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Standard initialization for model
		super.onCreate(savedInstanceState);

		// Preference reader
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Touch screen
		gestureDetector = new GestureDetector(this, this);

		// Shake on Android
		mSensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE)); // Get buildin sensor manager
		// The listener is always created, but it gets a shake callback and is registered only when
		// shakeToRandom is on.
		mSensorListener = new ShakeEventListener(); // Create a new listener

		// Threshold for the launch of the fling 75 dip
		float scale = getResources().getDisplayMetrics().density;
		// Rounds 75dp to whole pixels. With density 1.5, 75 * 1.5 + 0.5 = 113 px.
		minFlingDistancePx = (int) (75.0f * scale + 0.5f);

		// Display help dialog
		if (savedInstanceState != null)
		{
			// Prevent dialog when screen rotate
			tricksDialogIsShow = true;
		}
		else
		{
			// Generate new item on start
			generateOnStart = true;
		}

		// Init badge (which indicate the number of items generated)
		badgeNbItems = new BadgeView(this, getRandomLayout());
		badgeNbItems.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		badgeNbItems.setBackgroundResource(R.drawable.bckd_label_orange);

		// Get density for setting the font size
		DisplayMetrics metrics = new DisplayMetrics();
		// densityDpi is compared with DENSITY_XHIGH below.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;

		// Set fontsize to tiny for extra high density
		if (density >= DisplayMetrics.DENSITY_XHIGH)
		{
			// Too big text
			badgeNbItems.setTextSize(getResources().getDimension(R.dimen.font_size_tiny));
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Shake detection
		shakeToRandom = preferences.getBoolean("checkbox_shake_to_random", shakeToRandom);
		// Same key that OkOnClickListener writes.
		dialogTricksAppear = preferences.getInt("dialog_tricks_appear", dialogTricksAppear);
		displayBadgeNbItem = preferences.getBoolean("KEY_DISPLAY_BADGE_GENERATED_ITEM", displayBadgeNbItem);
		// Preferences are read again in every onStart, before onResume. So onResume and onPause
		// see the same shakeToRandom when they register and unregister.
		if (shakeToRandom)
		{
			// Generate new item when shake phone
			mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener()
			{
				public void onShake()
				{
					displayGenerateRandomItem();
				}
			});
		}

		// Applies the badge preference just read.
		toggleBadge();

		// Display help dialog on first launch
		if (dialogTricksAppear == 0 && !tricksDialogIsShow)
		{
			// Id 1 must match the case in onCreateDialog.
			showDialog(1);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (shakeToRandom)
		{
			// Register the shake listener
			mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (shakeToRandom)
		{
			// Unregister the shake listener
			mSensorManager.unregisterListener(mSensorListener);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onRestart runs before onStart. The history is cleared without generating, and
		// generateOnStart makes the subclass onStart generate exactly one item.
		if (clearHistory)
		{
			clearHistory(false);
			generateOnStart = true;
			clearHistory = false;
		}
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id)
		{
			case 1:

				// Define custom view
				LayoutInflater inflater = getLayoutInflater();
				View dialogTricksView = inflater.inflate(R.layout.dialog_tricks_tips, null);

				TextView textViewDialogTricksReload = (TextView) dialogTricksView.findViewById(R.id.textViewDialogTricksReload);
				textViewDialogTricksReload.setText(getActivityString(1));

				TextView textViewDialogTricksCopy = (TextView) dialogTricksView.findViewById(R.id.textViewDialogTricksCopy);
				// A resource id of 0 means the subclass has no copy tip, so its line is hidden.
				if (getActivityString(2) == 0)
				{
					textViewDialogTricksCopy.setVisibility(View.GONE);
				}
				else
				{
					textViewDialogTricksCopy.setText(getActivityString(2));
				}

				// Builder dialog
				builder.setTitle(R.string.tricks).setIcon(R.drawable.ic_dialog_info).setView(dialogTricksView).setPositiveButton(R.string.got_it, new OkOnClickListener()).setNeutralButton(R.string.need_help, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
						feedbackIntent.putExtra(FeedbackActivity.FEEDBACK_TYPE, "help");
						startActivity(feedbackIntent);
					}
				});
				break;
		}

		// For any id other than 1 this returns a bare dialog built from an empty builder.
		return builder.create();
	}

	/**
	 * Click listener for the answer "OK" to the dialog "Dialog Info"
	 */
	private final class OkOnClickListener
		implements android.content.DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// Remember that the dialog has been seen to not show it anymore
			preferences.edit().putInt("dialog_tricks_appear", 1).commit();
		}
	}

	/**
	 * Copy the item on ClipBoard
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void copyToClipBoard(String itemToCopy)
	{
		// Before Honeycomb only the text ClipboardManager exists.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(itemToCopy);
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("random", itemToCopy);
			clipboard.setPrimaryClip(clip);
		}

		// String 3 from the subclass is the copy confirmation.
		Toast.makeText(getApplicationContext(), getActivityString(3), Toast.LENGTH_SHORT).show();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(getMenuId(), menu);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			// Android 3.0 +
			android.app.ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		return true;
	}

	protected abstract int getMenuId();

	protected abstract int getActivityString(int string);

	protected abstract void clearHistory(Boolean generateNewItem);

	protected abstract void copyToClipBoard();

	protected void toggleBadge()
	{
		if (displayBadgeNbItem)
		{
			badgeNbItems.show();
		}
		else
		{
			badgeNbItems.hide();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		// Give the gesture detector a chance to examine the event stream
		gestureDetector.onTouchEvent(me);

		int action = me.getAction();
		// ACTION_MASK strips the pointer index, so any secondary pointer down matches
		// ACTION_POINTER_DOWN.
		int evcode = action & MotionEvent.ACTION_MASK;
		switch (evcode)
		{
			case MotionEvent.ACTION_POINTER_DOWN:

				// Only the moment the second finger lands counts. A third finger does not.
				if (me.getPointerCount() == 2)
				{
					long pressTimeSecondFinger = System.currentTimeMillis();
					// 2 fingers on double touch screen <= 300 ms
					if (pressTimeSecondFinger - pressTimeFirstFinger <= 300.0f)
					{
						showDialog(1);
					}
				}

				break;

			case MotionEvent.ACTION_DOWN:

				pressTimeFirstFinger = System.currentTimeMillis();

				break;
		}

		// Pass the call on to the "superclass"
		return super.onTouchEvent(me);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean result = false;

		// Calculate distance px
		float distance = e2.getX() - e1.getX();
		float distanceY = e2.getY() - e1.getY();
		// Straight-line length of the swipe, in any direction. With dx = 90 and dy = 120 it is 150
		// px.
		distance = (float) Math.sqrt(Math.pow(distance, 2) + Math.pow(distanceY, 2));

		if (distance > minFlingDistancePx)
		{
			// Allow to know if there is right action on touch screen
			result = true;

			displayGenerateRandomItem();
		}

		return result;
	}

	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	/**
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	public void onShowPress(MotionEvent e)
	{
	}

	/**
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	public void onLongPress(MotionEvent e)
	{
		// Clear history
		clearHistory(true);
	}

	/**
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent,
	 *      android.view.MotionEvent, float, float)
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	/**
	 * @see android.view.GestureDetector.OnDoubleTapListener #onDoubleTap(android.view.MotionEvent)
	 */
	public boolean onDoubleTap(MotionEvent e)
	{
		// Copy to clipboard
		copyToClipBoard();
		// Returning true marks the double tap as handled.
		return true;
	}

	/**
	 * @see android.view.GestureDetector.OnDoubleTapListener #onDoubleTapEvent(android.view.MotionEvent)
	 */
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	/**
	 * @see android.view.GestureDetector.OnDoubleTapListener #onSingleTapConfirmed(android.view.MotionEvent)
	 */
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}
}
