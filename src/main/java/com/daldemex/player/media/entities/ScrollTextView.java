/*
 * A TextView that becomes a looping marquee once startScroll is called; until then it behaves as a
 * plain TextView.
 */
package com.daldemex.player.media.entities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line title that scrolls sideways when it is longer than the view.
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts the scrolling; it runs on without end and keeps running after setText.
	 */
	public void startScroll() {
		setSingleLine(true);
		setHorizontallyScrolling(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		// A marquee only moves while its view is selected, so this call is what sets it running.
		setSelected(true);
	}
}
