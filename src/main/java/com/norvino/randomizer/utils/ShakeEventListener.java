package com.norvino.randomizer.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;

/**
 * Reports a shake after 3 strong samples, each less than 200 ms after the previous one, all within
 * 400 ms. Further shakes are then suppressed for 700 ms.
 */
public class ShakeEventListener implements SensorEventListener {

	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;
	private int mDirectionChangeCount = 0;

	/* How many direction changes are necessary. */
	private static final int M_DIRECTION_CHANGE_REQUIRED = 3;

	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	/* The maximum duration for a gesture */
	private static final long GESTURE_MAX_TIME_SPAN = 400; // milliseconds

	/* The acceleration threshold that must be passed for a move. */
	private static final float START_THRESHOLD = 4.0f;

	/* The interface we want to use as a listener. */
	private OnShakeListener mShakeListener;

	/* Define ShakeListener interface */
	public interface OnShakeListener {
		void onShake();
	}

	public final void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}
	
	private Boolean countDownIsFinish = true;
	
	/**
	 * Cooldown window. Only onFinish matters, because it re-enables shake reporting.
	 */
	private final CountDownTimer countDownTimer = new CountDownTimer(700, 500) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        	countDownIsFinish = true;
        }
    };

    @Override
	public final void onSensorChanged(final SensorEvent se) {
		// Get sensor data
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// Only the sum of the three axes is compared, so opposite changes on different axes can
		// cancel out. The baseline moves only on accepted samples and is zero after a reset.
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

		if (totalMovement > START_THRESHOLD) {
			// If we are here a move with higher acceleration has been detected.
			// The necessary direction changes are counted here.
			long now = System.currentTimeMillis();

			// A zero time means no gesture is in progress. The first strong sample therefore has a
			// gap of 0 and counts as change 1.
			if (mFirstDirectionChangeTime == 0) {
				// First movement detected.
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

			// Check if the last movement was not long ago.
			long lastChangeWasAgo = now - mLastDirectionChangeTime;
			
			if (lastChangeWasAgo < 200) {
				// Store movement data.
				mLastDirectionChangeTime = now;
				mDirectionChangeCount++;
				lastX = x;
				lastY = y;
				lastZ = z;

				// Check if enough movements have been made to discover a
				// gesture.
				if (mDirectionChangeCount >= M_DIRECTION_CHANGE_REQUIRED) {
					// Check that the gesture has not consumed too much time.
					long gestureTimeSpan = now - mFirstDirectionChangeTime;
					// Samples at 0, 150 and 300 ms fire, because the 300 ms span is below 400.
					// During the cooldown nothing resets, so the count keeps growing until a later
					// sample fires or a gap of 200 ms resets it.
					if (gestureTimeSpan < GESTURE_MAX_TIME_SPAN && countDownIsFinish) {
						countDownIsFinish = false;
						countDownTimer.start();
						// A listener must be set before the first shake, or this call fails.
						mShakeListener.onShake();
						resetShakeParameters();
					}
				}
			} else {
				// This was not done with a single gesture that fits in the
				// timeSpan. Reset all parameters
				resetShakeParameters();
			}
		}
	}

	/* Reset parameters for start recognizing new gesture */
	private void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
