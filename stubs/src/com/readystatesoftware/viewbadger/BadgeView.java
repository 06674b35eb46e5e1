/*
 * Stand-in for the android-viewbadger library's BadgeView, which no package registry serves.
 * Written for this project from its callers: only the members the app calls.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A TextView badge laid over a corner of a target view. The target's place in its parent is taken
 * by a FrameLayout that holds the target and the badge.
 */
public class BadgeView extends TextView {

	/** Positions are the gravities of the badge inside the frame. */
	public static final int POSITION_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

	/**
	 * The badge defaults to the bottom right in this stub, where the library's BadgeView defaults
	 * to the top right.
	 */
	private final FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, POSITION_BOTTOM_RIGHT);

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		int margin = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
		badgeParams.setMargins(margin, margin, margin, margin);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, badgeParams);
	}

	public void setBadgePosition(int position) {
		badgeParams.gravity = position;
		setLayoutParams(badgeParams);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
