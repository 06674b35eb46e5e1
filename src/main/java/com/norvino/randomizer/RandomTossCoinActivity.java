/*
 * Tosses a coin with a flip animation and keeps a strip of past results with a count badge.
 * displayGenerateRandomItem draws the result and chooses how many extra flips follow the first
 * toggle so that the final face matches it. The flip listener's onFlipEnd then re-toggles,
 * counting nbFlip down and lengthening each flip, and only after the last flip records the result
 * in the list and strip. Taps on the coin and long enough flings both start a toss, and no toss
 * starts while one is running. onStart picks the head and tail images from the coin preference,
 * and restored state rebuilds the history and restarts an interrupted toss.
 */
package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.utils.FlipImageView;

import java.util.ArrayList;

public class RandomTossCoinActivity extends RandomActivity {

	private LinearLayout layoutTossContainer;
	private ViewGroup linearLayoutLastRandomToss;

	private FlipImageView flipImageToss;

	private HorizontalScrollView horizontalScrollView;
	private int paddingBetweenTextView_in_px;
	/**
	 * Height from the history strip's layout params, read in onStart; each thumbnail is a square
	 * of 91% of it.
	 */
	private int horizontalScrollViewHeight;

	/**
	 * Result of the current or last toss; true is shown with the dTossTrue image on the unflipped
	 * side.
	 */
	private Boolean randomToss;
	/**
	 * Flips still to run after the current one; non-zero means a toss is in progress.
	 */
	private int nbFlip = 0;

	private int flipDuration;
	/**
	 * Reassigned from a resource in every onCreate; duration of the first flip of each toss.
	 */
	private static int DEFAULT_FLIP_DURATION;
	/**
	 * Factor applied to the duration after each flip, lowered by 0.01 per flip.
	 */
	private double multiplierFlipDuration;
	private static final double DEFAULT_MULTIPLIER_FLIP_DURATION_LONG = 1.15;
	private static final double DEFAULT_MULTIPLIER_FLIP_DURATION_SHORT = 1.05;

	private final String GENERATED_TOSS = "generatedToss";
	private final String IS_FLIPPING = "isFlipping";

	String coinTypePref = "euro";
	private int dTossTrue, dTossFalse;

	/**
	 * Results of finished tosses, oldest first; a toss is added only once its last flip ends.
	 */
	ArrayList<Boolean> generatedToss = new ArrayList<Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutTossContainer = (LinearLayout) findViewById(R.id.layoutTossContainer);
		linearLayoutLastRandomToss = (ViewGroup) findViewById(R.id.lastRandomToss);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewLastRandomToss);
		flipImageToss = (FlipImageView) findViewById(R.id.flipImageToss);

		DEFAULT_FLIP_DURATION = getResources().getInteger(
				R.integer.default_fiv_duration);
		flipDuration = DEFAULT_FLIP_DURATION;

		float scale = getResources().getDisplayMetrics().density;
		// Rounded 12 dp scaled to 80% and truncated: at density 2, 24.5 gives 24, and 24 * 0.8 =
		// 19.2 gives 19.
		paddingBetweenTextView_in_px = (int) ((int) (12 * scale + 0.5f) * 0.8); // convertis

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f);
			layoutTossContainer.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
					0.25f);
			layoutTossContainer.setLayoutParams(params);
		}

		flipImageToss.setOnFlipListener(new FlipImageView.OnFlipListener() {

			@Override
			public void onFlipStart() {
			}

			@Override
			public void onFlipEnd() {
				// Each flip end either starts the next flip or finishes the toss. Example with a
				// base of 500 ms, the long factor 1.15 and nbFlip 2: the factor drops to 1.14,
				// giving 570 ms; then to 1.13, giving (int) 644.1 = 644 ms; then nbFlip is 0 and
				// the next end records the result.
				if (nbFlip > 0) {
					nbFlip--;
					multiplierFlipDuration -= 0.01;
					flipDuration *= multiplierFlipDuration;
					flipImageToss.setDuration(flipDuration);
					flipImageToss.toggleFlip();
				} else {
					generatedToss.add(randomToss);
					addTossToScrollView(randomToss);
					// Duration and factor are reset so the next toss starts from the base speed.
					flipDuration = DEFAULT_FLIP_DURATION;
					multiplierFlipDuration = DEFAULT_MULTIPLIER_FLIP_DURATION_LONG;
				}
			}

			@Override
			public void onClick(boolean flipped) {
				displayGenerateRandomItem();
			}
		});
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_random_toss_coin;
	}

	@Override
	protected int getMenuId() {
		return R.menu.activity_random_toss_coin;
	}

	@Override
	protected int getRandomView() {
		return R.id.randomTossLayout;
	}

	@Override
	protected int getActivityString(int string) {
		int titleId;
		switch (string) {
		case 1:
			titleId = R.string.trick_toss_coin_reload;
			break;
		case 2:
			// Index 2 gives 0 rather than a string id; any index other than 1 and 2 gives the app
			// name.
			titleId = 0;
			break;
		default:
			titleId = R.string.app_name;
			break;
		}
		return titleId;
	}

	@Override
	public void onStart() {
		super.onStart();
		coinTypePref = preferences.getString("list_coin_type", coinTypePref);
		// Each coin type sets its own pair of head and tail drawables; "euro" applies when the
		// preference is unset.
		if (coinTypePref.equals("default")) {
			dTossTrue = R.drawable.ic_toss_default_head;
			dTossFalse = R.drawable.ic_toss_default_tail;
		} else if (coinTypePref.equals("euro")) {
			dTossTrue = R.drawable.ic_toss_euro_head;
			dTossFalse = R.drawable.ic_toss_euro_tail;
		} else if (coinTypePref.equals("dollar")) {
			dTossTrue = R.drawable.ic_toss_dollar_head;
			dTossFalse = R.drawable.ic_toss_dollar_tail;
		} else if (coinTypePref.equals("pound")) {
			dTossTrue = R.drawable.ic_toss_pound_head;
			dTossFalse = R.drawable.ic_toss_pound_tail;
		} else if (coinTypePref.equals("smiley")) {
			dTossTrue = R.drawable.ic_toss_smiley_head;
			dTossFalse = R.drawable.ic_toss_smiley_tail;
		} else if (coinTypePref.equals("twoface")) {
			dTossTrue = R.drawable.ic_toss_twoface_head;
			dTossFalse = R.drawable.ic_toss_twoface_tail;
		} else if (coinTypePref.equals("matrix")) {
			dTossTrue = R.drawable.ic_toss_matrix_head;
			dTossFalse = R.drawable.ic_toss_matrix_tail;
		}
		// The unflipped side shows the head image and the flipped side the tail, so the flipped
		// state matches !randomToss.
		flipImageToss.setDrawable(getResources().getDrawable(dTossTrue));
		flipImageToss.setFlippedDrawable(getResources().getDrawable(dTossFalse));
		horizontalScrollViewHeight = horizontalScrollView.getLayoutParams().height;
		if (generateOnStart) {
			displayGenerateRandomItem();
			generateOnStart = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(GENERATED_TOSS, generatedToss);
		// An unfinished toss is not yet in the list, so only the fact that one was running is
		// saved.
		savedInstanceState.putBoolean(IS_FLIPPING, flipImageToss.isFlipping());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (clearHistory) {
			clearHistory(true);
			clearHistory = false;
		} else {
			generatedToss = (ArrayList<Boolean>) savedInstanceState
					.getSerializable(GENERATED_TOSS);
			if (generatedToss.size() > 0) {
				randomToss = generatedToss.get(generatedToss.size() - 1);
				// Shows the last result's face directly: a true result is the unflipped head side.
				flipImageToss.setFlipped(!randomToss, false);
				for (Boolean d : generatedToss) {
					addTossToScrollView(d);
				}
			}
			// A toss interrupted mid-animation is replaced by a new one, since its result was
			// never recorded.
			if (savedInstanceState.getBoolean(IS_FLIPPING))
				displayGenerateRandomItem();
			
			badgeNbItems.setText(String.valueOf(generatedToss.size()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		case R.id.menu_reload_toss:
			displayGenerateRandomItem();
			result = true;
			break;
		case R.id.menu_clear_history_toss:
			clearHistory(true);
			result = true;
			break;
		case R.id.menu_help_toss:
			showDialog(1);
			result = true;
			break;
		case R.id.menu_settings_toss:
			startActivity(new Intent(this,
					PreferencesRandomTossCoinActivity.class));
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void displayGenerateRandomItem() {

		// Ignored while a flip runs or extra flips remain, so taps and flings during a toss do
		// nothing.
		if (!flipImageToss.isFlipping() && nbFlip == 0) {

			Boolean randomTossTemp = (Math.random() < 0.5);
			// A true result while flipped, or a false one while unflipped, means the face must
			// change: 2 or 4 extra flips plus the first toggle make 3 or 5, an odd count.
			// Otherwise 3 or 5 extra flips make 4 or 6, an even count that ends on the current
			// face. The fewer flips pair with the long factor, the more flips with the short one.
			if ((randomTossTemp && flipImageToss.isFlipped())
					|| (!randomTossTemp && !flipImageToss.isFlipped())) {
				if (Math.random() < 0.5) {
					nbFlip = 2;
					multiplierFlipDuration = DEFAULT_MULTIPLIER_FLIP_DURATION_LONG;
				} else {
					nbFlip = 4;
					multiplierFlipDuration = DEFAULT_MULTIPLIER_FLIP_DURATION_SHORT;
				}
			} else if ((randomTossTemp && !flipImageToss.isFlipped())
					|| (!randomTossTemp && flipImageToss.isFlipped())) {
				if (Math.random() < 0.5) {
					nbFlip = 3;
					multiplierFlipDuration = DEFAULT_MULTIPLIER_FLIP_DURATION_LONG;
				} else {
					nbFlip = 5;
					multiplierFlipDuration = DEFAULT_MULTIPLIER_FLIP_DURATION_SHORT;
				}
			}
			randomToss = randomTossTemp;

			flipImageToss.setDuration(flipDuration);
			flipImageToss.toggleFlip();
		}
	}

	@SuppressLint("NewApi")
	public void addTossToScrollView(Boolean newRandomToss) {
		TextView textViewNewRandomToss = new TextView(this);
		textViewNewRandomToss.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// Square thumbnail at 91% of the strip height, with the computed margin on both sides.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (horizontalScrollViewHeight * 0.91),
				(int) (horizontalScrollViewHeight * 0.91));
		params.setMargins(paddingBetweenTextView_in_px, 0, paddingBetweenTextView_in_px, 0);
		textViewNewRandomToss.setLayoutParams(params);
		if (newRandomToss) {
			// setBackground is used above API 16 and setBackgroundDrawable on older versions.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				textViewNewRandomToss.setBackground(getResources().getDrawable(
						dTossTrue));
			} else {
				textViewNewRandomToss.setBackgroundDrawable(getResources()
						.getDrawable(dTossTrue));
			}

		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				textViewNewRandomToss.setBackground(getResources().getDrawable(
						dTossFalse));
			} else {
				textViewNewRandomToss.setBackgroundDrawable(getResources()
						.getDrawable(dTossFalse));
			}

		}
		linearLayoutLastRandomToss.addView(textViewNewRandomToss);
		
		// The badge is updated here because a toss is counted only when it reaches the strip.
		badgeNbItems.setText(String.valueOf(generatedToss.size()));

		horizontalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 300L);
	}

	@Override
	public void clearHistory(Boolean generateNewItem) {
		generatedToss.clear();
		linearLayoutLastRandomToss.removeAllViews();
		Toast.makeText(getApplicationContext(), R.string.history_clear,
				Toast.LENGTH_SHORT).show();
		if (generateNewItem) {
			displayGenerateRandomItem();
		}
	}

	/**
	 * Nothing is copied for a coin toss.
	 */
	@Override
	protected void copyToClipBoard() {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Straight-line length of the gesture, compared against minFlingDistancePx.
		float flingDistance = (float) Math.sqrt(Math.pow(
				e2.getX() - e1.getX(), 2)
				+ Math.pow(e2.getY() - e1.getY(), 2));
		boolean result;
		if (flingDistance > minFlingDistancePx) {
			// With equal X values, float division gives an infinite slope and atan yields ±90
			// degrees, which counts as vertical. Example: dx = 100, dy = 100 gives slope 1, 45
			// degrees, a diagonal.
			float pente = (e2.getY() - e1.getY())
					/ (e2.getX() - e1.getX());
			float rad = (float) Math.atan(pente);
			float deg = (float) Math.toDegrees(rad);
			// atan keeps angles between -90 and 90, so each band covers both directions of a
			// swipe, and the order of the two points then sets the rotation direction. Each band's
			// upper bound is inclusive, and -67.5 counts as vertical.
			if (deg > -22.5 && deg <= 22.5) { // swipe horizontal
				if (e1.getX() > e2.getX()) {
					flipImageToss.setRotationReversed(true);
				} else {
					flipImageToss.setRotationReversed(false);
				}
				flipImageToss.setRotationYReversed(false);
				flipImageToss.setRotationXEnabled(false);
				flipImageToss.setRotationYEnabled(true);
			} else if (deg > 22.5 && deg <= 67.5) { // swipe diagonal gauche-droite
				if (e1.getY() > e2.getY()) {
					flipImageToss.setRotationReversed(false);
				} else {
					flipImageToss.setRotationReversed(true);
				}
				flipImageToss.setRotationYReversed(true);
				flipImageToss.setRotationXEnabled(true);
				flipImageToss.setRotationYEnabled(true);
			} else if ((deg > 67.5 && deg <= 90) || (deg <= -67.5 && deg >= -90)) { // swipe vertical
				if (e1.getY() > e2.getY()) {
					flipImageToss.setRotationReversed(false);
				} else {
					flipImageToss.setRotationReversed(true);
				}
				flipImageToss.setRotationYReversed(false);
				flipImageToss.setRotationXEnabled(true);
				flipImageToss.setRotationYEnabled(false);
			} else if (deg > -67.5 && deg <= -22.5) { // swipe diagonal droite-gauche
				if (e1.getY() > e2.getY()) {
					flipImageToss.setRotationReversed(false);
				} else {
					flipImageToss.setRotationReversed(true);
				}
				flipImageToss.setRotationYReversed(false);
				flipImageToss.setRotationXEnabled(true);
				flipImageToss.setRotationYEnabled(true);
			}
			// Any fling past the threshold starts a toss and consumes the event; shorter ones
			// return false.
			displayGenerateRandomItem();
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
