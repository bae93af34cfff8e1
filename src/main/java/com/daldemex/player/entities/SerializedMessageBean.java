/*
 * Keeps the what code and four bundle entries of a Message in plain fields, since Message itself
 * is not Serializable, and rebuilds a fresh Message from them.
 */
package com.daldemex.player.entities;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable copy of a Message's what value and data bundle, which can be turned back into a Message.
 *
 */
public class SerializedMessageBean implements Serializable {
    private int what = 0;
    private int position = 0;
    private boolean isDetail = false;
    private ArrayList<Object> contentList;
    private String actionbar;

    public  SerializedMessageBean(Message message) {
        if (message != null) {
            try {
                Bundle data = message.getData();
                // Fields are read in order, so if the cast of "data" fails, what and the later
                // fields keep their defaults; a null message leaves all defaults.
                contentList = (ArrayList<Object>) data.getSerializable("data");
                what = message.what;
                isDetail = data.getBoolean("isdetail");
                position = data.getInt("position", 0);
                actionbar = data.getString("actionbar");
            } catch (Exception e) {
                Log.e("Error","Fehler",e);
            }
        }
    }

    public int getWhat() {
        return what;
    }
    public Message getMessage(){
        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();
        // Uses the same keys the constructor reads, so a rebuilt Message can be wrapped again with
        // equal content.
        data.putSerializable("data", contentList);
        data.putBoolean("isdetail", isDetail);
        data.putInt("position",position);
        data.putString("actionbar", actionbar);
        msg.setData(data);
        return msg;
    }
}
