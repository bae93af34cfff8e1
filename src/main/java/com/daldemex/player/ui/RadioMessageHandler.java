/*
 * An empty subclass of android.os.Handler that adds no behaviour of its own.
 */
package com.daldemex.player.ui;

import android.os.Handler;

public class RadioMessageHandler extends Handler {
}
