/*
 * Makes an ImageView show one of two faces. The constructor reads the styled attributes (animation
 * on or off, starting face, back drawable, duration, interpolator, rotation axes as bit flags,
 * direction), takes the layout drawable as the front and shows the current face. setFlipped either
 * swaps the face at once or drives a ValueAnimator from 0 to 1. Its updates set the rotations and
 * swap the face halfway, and isFlipping stays true until the animation ends. A click only reports
 * the current face to the OnFlipListener; flipping happens only through toggleFlip or setFlipped.
 */
package com.norvino.randomizer.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.norvino.randomizer.R;

/**
 * ImageView with two faces: the drawable and, once flipped, the flipped drawable. A flip turns the
 * view half a turn around the enabled axes over the duration and swaps the face at the quarter
 * turn, when the view is seen edge on.
 */
public class FlipImageView extends ImageView implements View.OnClickListener {

	/**
	 * Values of the flipRotations flags in attrs.xml.
	 */
	private static final int FLAG_ROTATION_X = 1;
	private static final int FLAG_ROTATION_Y = 2;
	private static final int FLAG_ROTATION_Z = 4;

	/**
	 * onClick receives the face shown when the view was tapped; onFlipStart and onFlipEnd bracket
	 * animated flips only.
	 */
	public interface OnFlipListener {
		void onClick(boolean flipped);

		void onFlipStart();

		void onFlipEnd();
	}

	private OnFlipListener listener;
	private Drawable drawable;
	private Drawable flippedDrawable;
	/**
	 * True when the flipped drawable is the face; only setFlipped changes it after construction,
	 * and it is set before any animation runs.
	 */
	private boolean isFlipped;
	/**
	 * True from the start of an animated flip until its end callback.
	 */
	private boolean isFlipping;
	/**
	 * Fixed at construction; decides whether toggleFlip animates.
	 */
	private final boolean isAnimated;
	private int duration;
	private final Interpolator interpolator;
	private boolean isRotationXEnabled;
	private boolean isRotationYEnabled;
	private boolean isRotationZEnabled;
	/**
	 * Negates every enabled axis; isRotationYReversed then negates Y once more, so with both set Y
	 * turns forward.
	 */
	private boolean isRotationReversed;
	private boolean isRotationYReversed;

	public FlipImageView(Context context) {
		this(context, null);
	}

	public FlipImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		// Attributes the layout leaves out fall back to the app's default resources, passed as the
		// second argument of each read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipImageView, defStyle, 0);
		isAnimated = a.getBoolean(R.styleable.FlipImageView_isAnimated, res.getBoolean(R.bool.default_fiv_isAnimated));
		isFlipped = a.getBoolean(R.styleable.FlipImageView_isFlipped, res.getBoolean(R.bool.default_fiv_isFlipped));
		flippedDrawable = a.getDrawable(R.styleable.FlipImageView_flipDrawable);
		duration = a.getInt(R.styleable.FlipImageView_flipDuration, res.getInteger(R.integer.default_fiv_duration));
		int interpolatorId = a.getResourceId(R.styleable.FlipImageView_flipInterpolator, 0);
		// A missing interpolator attribute reads as 0, which selects a DecelerateInterpolator.
		interpolator = interpolatorId != 0 ? AnimationUtils.loadInterpolator(context, interpolatorId) : new DecelerateInterpolator();
		// Bit flags: for example 3 enables X and Y, and 4 alone enables only Z.
		int rotations = a.getInteger(R.styleable.FlipImageView_flipRotations, res.getInteger(R.integer.default_fiv_rotations));
		isRotationXEnabled = (rotations & FLAG_ROTATION_X) != 0;
		isRotationYEnabled = (rotations & FLAG_ROTATION_Y) != 0;
		isRotationZEnabled = (rotations & FLAG_ROTATION_Z) != 0;
		isRotationReversed = a.getBoolean(R.styleable.FlipImageView_reverseRotation, res.getBoolean(R.bool.default_fiv_isRotationReversed));
		// Recycled after the last read; the array must not be used afterwards.
		a.recycle();

		// The drawable set by the layout through the super constructor becomes the front face.
		drawable = getDrawable();
		// A starting isFlipped of true shows the back face at once.
		showFace();
		setOnClickListener(this);
	}

	public void setOnFlipListener(OnFlipListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the face again, so a change to the visible face appears immediately.
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		showFace();
	}

	public void setFlippedDrawable(Drawable flippedDrawable) {
		this.flippedDrawable = flippedDrawable;
		showFace();
	}

	/**
	 * Applies to flips started afterwards; a running animator keeps the duration it was given.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isFlipped() {
		return isFlipped;
	}

	public boolean isFlipping() {
		return isFlipping;
	}

	public void setRotationReversed(boolean rotationReversed) {
		this.isRotationReversed = rotationReversed;
	}

	public void setRotationYReversed(boolean rotationYReversed) {
		this.isRotationYReversed = rotationYReversed;
	}

	public void setRotationXEnabled(boolean enabled) {
		this.isRotationXEnabled = enabled;
	}

	public void setRotationYEnabled(boolean enabled) {
		this.isRotationYEnabled = enabled;
	}

	/**
	 * Animates only when the isAnimated attribute was set.
	 */
	public void toggleFlip() {
		setFlipped(!isFlipped, isAnimated);
	}

	/**
	 * Shows the given face at once or, animated, through a half turn. Only an animated flip calls
	 * onFlipStart and onFlipEnd.
	 */
	public void setFlipped(boolean flipped, boolean animated) {
		// A request for the face already shown does nothing, and no callbacks fire.
		if (flipped == isFlipped) {
			return;
		}
		// Set before animating, so isFlipped reports the target face during the flip and showFace
		// picks the new drawable from the halfway point on.
		isFlipped = flipped;
		if (!animated) {
			showFace();
			return;
		}

		final float sign = isRotationReversed ? -1f : 1f;
		// Example: with both reversals set, sign is -1 and signY is +1.
		final float signY = isRotationYReversed ? -sign : sign;
		ValueAnimator flip = ValueAnimator.ofFloat(0f, 1f);
		flip.setDuration(duration);
		flip.setInterpolator(interpolator);
		flip.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Worked numbers: fraction 0.25 gives 45 degrees and 0.75 gives -45, so the turn
				// runs from 0 to 90, jumps to -90 and comes back to 0.
				float fraction = (Float) animation.getAnimatedValue();
				// The new face comes in from the other edge, so it is never seen mirrored.
				float degrees = fraction < 0.5f ? 180f * fraction : 180f * fraction - 180f;
				// Runs on every update from halfway on, because an interpolated update can land
				// anywhere after 0.5 rather than exactly on it.
				if (fraction >= 0.5f) {
					showFace();
				}
				// A disabled axis is held at 0; with no axis enabled the face swaps with no
				// visible motion.
				setRotationX(isRotationXEnabled ? sign * degrees : 0f);
				setRotationY(isRotationYEnabled ? signY * degrees : 0f);
				setRotation(isRotationZEnabled ? sign * degrees : 0f);
			}
		});
		flip.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The view ends flat on the final face, whatever fraction the last update had.
				showFace();
				setRotationX(0f);
				setRotationY(0f);
				setRotation(0f);
				// Cleared first so the listener can start the next flip.
				isFlipping = false;
				if (listener != null) {
					listener.onFlipEnd();
				}
			}
		});
		// Set and announced before start, so the listener gets onFlipStart before any update.
		isFlipping = true;
		if (listener != null) {
			listener.onFlipStart();
		}
		flip.start();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(isFlipped);
		}
	}

	/**
	 * A null drawable for the chosen face leaves the view empty.
	 */
	private void showFace() {
		setImageDrawable(isFlipped ? flippedDrawable : drawable);
	}
}
