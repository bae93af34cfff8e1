/*
 * Reports a list's top visible position to a handler each time the scroll state changes. onScroll
 * records the first visible item, and onScrollStateChanged sends it under "listposition" in an
 * ADD_LIST_POSITION message.
 */
package com.daldemex.player.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import com.daldemex.player.entities.RadioMessage;

public class ListViewHelper {
    /**
     * Written by onScroll and read by onScrollStateChanged, so the message carries the position
     * from the latest scroll callback.
     */
    private int lastScrollposition;
    private Handler handler;

    public void setListener(ListView lv, final Handler handler) {
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The listener uses the handler parameter, and nothing is sent when that handler
                // is null.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = RadioMessage.ADD_LIST_POSITION.ordinal();
                    Bundle data = new Bundle();
                    data.putInt("listposition", lastScrollposition);
                    msg.setData(data);
                    handler.sendMessage(msg);

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastScrollposition = firstVisibleItem;

            }

        });
    }

}
