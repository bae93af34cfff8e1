/*
 * Keeps the down position and time of the current gesture in fields and judges the gesture only on
 * the up event. Moves in between are accepted but not tracked.
 */
package com.daldemex.player.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal swipes: onSwipeRight when the finger moves to the
 * right, onSwipeLeft when it moves to the left. A swipe needs at least 120 px along the row, at
 * most 250 px off it and 200 px/s, the thresholds of SwipeGestureListener. It keeps no Context,
 * so the swipe is measured from the down and up events.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	/**
	 * These are raw pixels, so the same values cover less physical distance on denser screens.
	 */
	static final int SWIPE_MAX_OFF_PATH = 250;
	static final int SWIPE_MIN_DISTANCE = 120;
	static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private float downX;
	private float downY;
	private long downTime;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = event.getEventTime();
			// The down event is taken, so the up event of the same gesture arrives here too.
			return true;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			// At least 1 ms, so a zero duration cannot divide by zero.
			long duration = Math.max(1, event.getEventTime() - downTime);
			// Example: 300 px in 500 ms gives 600 px/s, which passes the 200 px/s threshold.
			float velocity = Math.abs(deltaX) * 1000f / duration;
			// Values exactly at the limits count, so 120 px across with 250 px off the row still
			// makes a swipe.
			if (Math.abs(deltaY) <= SWIPE_MAX_OFF_PATH && Math.abs(deltaX) >= SWIPE_MIN_DISTANCE
					&& velocity >= SWIPE_THRESHOLD_VELOCITY) {
				if (deltaX > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
				return true;
			}
			// An up event that is not a swipe is returned unconsumed.
			return false;
		default:
			// Moves and other events are consumed too, so the view's own onTouchEvent never sees
			// the down or move of a gesture.
			return true;
		}
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}
}
