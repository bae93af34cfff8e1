/*
 * A VideoView subclass that adds nothing beyond the single-context constructor.
 */
package com.daldemex.player.media;

import android.content.Context;
import android.widget.VideoView;

public class AndroidVideoView extends VideoView{

	public AndroidVideoView(Context context) {
		super(context);
	}
}
