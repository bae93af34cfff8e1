/*
 * Turns horizontal flings into swipeRight and swipeLeft calls, which subclasses override. The
 * listener feeds itself to a GestureDetector, and onTouch forwards each touch event to that
 * detector, which calls onFling. The (Context, View) constructor attaches the listener to the view
 * about 200 ms later through a Handler message.
 */
package com.daldemex.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class is needed to handle flingings, it is used to swipe to the next
 * screen
 * 
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private View view;
	Context context;
	GestureDetector gDetector;
	/**
	 * Pixel and pixel-per-second limits. Example: x goes from 400 to 250 with 30 px of vertical
	 * drift and velocityX of -800. That passes the 250 off-path limit and the 200 speed limit, and
	 * 150 > 120, so swipeRight is called.
	 */
	static final int SWIPE_MAX_OFF_PATH = 250;
	static final int SWIPE_MIN_DISTANCE = 120;
	static final int SWIPE_THRESHOLD_VELOCITY = 200;

	public SwipeGestureListener() {
		super();
	}

	public SwipeGestureListener(Context context, GestureDetector gDetector,
			String x) {
		// When no detector is given, one is created around this listener; the String argument is
		// not used.
		if (gDetector == null)
			gDetector = new GestureDetector(context, this);
		this.context = context;
		this.gDetector = gDetector;
	}

	public SwipeGestureListener(Context context) {
		this(context, null, null);
	}

	public SwipeGestureListener(Context context, View view) {
		this(context, null, null);
		this.view = view;
		mHandler.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		try {
			// A vertical drift above 250 px never leads to a swipe call, whatever the speed.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				// invalid vertical movement
				if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH
						|| Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
					// too much horizontal movement or too slow, abort
					return result;
				}
			} else {
				if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
					return result;
				}
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					swipeRight();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					swipeLeft();
				}
			}
		} catch (Exception e) {
		}
		// Any exception is swallowed, and the super result is returned whenever no early return
		// occurred.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This needs gDetector, which the no-argument constructor leaves null.
		return gDetector.onTouchEvent(event);
	}

	public GestureDetector getDetector() {
		return gDetector;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			view.setOnTouchListener(SwipeGestureListener.this);
		}
	};
	
	protected void swipeRight(){};
	protected void swipeLeft(){};

}
