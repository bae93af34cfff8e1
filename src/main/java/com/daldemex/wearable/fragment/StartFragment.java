/*
 * Shows the current playback card on the wearable home screen. It builds an extended copy of the
 * host activity's message and fills the title and text from the selected radio entry, or else from
 * the selected media entry. It sets the card's transparency and background from the activity's
 * dimmed flag and bitmap. The play/stop button reads and flips the activity's playing flag and
 * sends a start, stop or restart message through MessageHelper. newInstance stores a message as
 * JSON in the arguments bundle.
 */
package com.daldemex.wearable.fragment;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.daldemex.wearable.Home;
import com.daldemex.wearable.R;
import com.daldemex.wearable.db.WearMessageDbAdapter;
import com.daldemex.wearable.entities.Action;
import com.daldemex.wearable.entities.WearListEntry;
import com.daldemex.wearable.entities.WearMessage;
import com.daldemex.wearable.entities.WearMessageExtended;
import com.daldemex.wearable.helper.Helper;
import com.daldemex.wearable.helper.MessageHelper;

import java.util.List;

public class StartFragment extends Fragment {

    private Home activity = null;

    private RelativeLayout cardFrame = null;
    private TableLayout topFrame = null;
    /**
     * Extended copy of the activity's message; it stays null when it can't be built, which makes
     * the button do nothing and clears the activity bitmap.
     */
    private WearMessageExtended wearMessage;
    private TextView title = null;
    private TextView text = null;
    private ImageButton buttonStop = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gridpage_start, container, false);

        activity = (Home) getActivity();

        // Any exception from the constructor is logged and leaves the message null.
        wearMessage = null;
        try {
            wearMessage = new WearMessageExtended(activity.getWearMessage());
        } catch (Exception e) {
            Log.e ("error","pppp",e);
            wearMessage = null;
        }

        // Get the views and set the transparency
        cardFrame = (RelativeLayout) v.findViewById(R.id.cardframe);
        topFrame = (TableLayout) v.findViewById(R.id.frame_layout);
        title = (TextView)v.findViewById(R.id.title);
        title.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.MEDIUM));
        text = (TextView)v.findViewById(R.id.text);
        text.setTypeface(Helper.getTypeFace(activity,Helper.TypeSize.LIGHT));

        // There are four cases from the dimmed flag and the bitmap: dimmed with a bitmap gives top
        // 0.2 and card 0.5, dimmed without gives card 0.3, bright with a bitmap gives card 0.7 and
        // top 0.9, and bright without gives card 0.9; this check runs before the null-message
        // branch below may clear the bitmap.
        if (activity.isDimmed() && activity.getBitmap() != null) {
            topFrame.setAlpha(0.2f);
            cardFrame.setAlpha(0.5f);
        } else if (activity.isDimmed() && activity.getBitmap() == null) {
            cardFrame.setAlpha(0.3f);
        } else if (!activity.isDimmed() && activity.getBitmap() != null) {
            cardFrame.setAlpha(0.7f);
            topFrame.setAlpha(0.9f);
        } else if (!activity.isDimmed() && activity.getBitmap() == null) {
            cardFrame.setAlpha(0.9f);
        }


        buttonStop = (ImageButton) v.findViewById(R.id.button_stop);
        if (activity.isPlaying())
            buttonStop.setImageResource(R.drawable.ic_action_stop);
        else
            buttonStop.setImageResource(R.drawable.ic_action_play);

        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wearMessage == null) return;
                MessageHelper mh = new MessageHelper(activity);
                WearMessage wm = null;
                // Branch order: a playing radio is stopped; playing media without a radio sends
                // RESTART_MEDIA and shows the play icon; when idle, a selected radio is started,
                // otherwise the media is restarted.
                if (activity.isPlaying() && wearMessage.getSelectedRadio() != null) {
                    wm = new WearMessage(Action.STOP_RADIO);
                    buttonStop.setImageResource(R.drawable.ic_action_play);
                    // Unless the message is a CLEAR_IMAGE one, the selected radio entry's text is
                    // blanked, the message is saved, and the on-screen text is cleared so the
                    // stopped station no longer shows.
                    if (wearMessage != null && wearMessage.getAction() != Action.CLEAR_IMAGE) {
                        List<WearListEntry> entryList = wearMessage.getEntryList();
                        for (WearListEntry wearListEntry : entryList) {
                            if (wearListEntry.getEntryTyp() == WearListEntry.EntryTyp.RADIO_SELECTED) {
                                wearListEntry.setText("");
                            }
                        }
                        WearMessageDbAdapter db = WearMessageDbAdapter.getInstance(activity);
                        db.persistWearMessage(wearMessage);
                        db.close();
                        text.setText("");
                    }
                } else if (activity.isPlaying() && wearMessage.getSelectedRadio() == null) {
                    wm = new WearMessage(Action.RESTART_MEDIA, null, wearMessage.getSelectedMedia());
                    buttonStop.setImageResource(R.drawable.ic_action_play);
                } else if (wearMessage.getSelectedRadio() != null) {
                    wm = new WearMessage(Action.START_RADIO, null, wearMessage.getSelectedRadio());
                    buttonStop.setImageResource(R.drawable.ic_action_stop);
                } else {
                    wm = new WearMessage(Action.RESTART_MEDIA, null, wearMessage.getSelectedMedia());
                    buttonStop.setImageResource(R.drawable.ic_action_stop);
                }
                // The flag flips on every path, so the next tap takes the opposite branch.
                activity.setPlaying(!activity.isPlaying());
                mh.sendMessage(wm);

            }
        });

        if (wearMessage != null) {
            try {
                // Radio wins over media; when neither is selected, entry is null, and the thrown
                // exception is swallowed, leaving the layout's own title and text.
                WearListEntry entry = wearMessage.getSelectedRadio();
                if (entry == null) entry = wearMessage.getSelectedMedia();

                title.setText(entry.getTitle());
                text.setText(entry.getText());
            } catch (Exception e) {
            }
        } else {
            // Without a message, any stored bitmap is dropped so the background below is cleared.
            activity.setBitmap(null);
        }

        if (activity.getBitmap() != null) {
            BitmapDrawable background = new BitmapDrawable(activity.getBitmap());
            topFrame.setBackground(background);
        } else {
            topFrame.setBackgroundColor(0);
            topFrame.setBackground(null);
        }

        return v;
    }

    /**
     * Stores the message as JSON under "message"; with a null message no arguments are set.
     */
    public static StartFragment newInstance(WearMessage wearMessage) {
        StartFragment f = new StartFragment();

        if (wearMessage != null) {
            // put our WearMessage as our arguments
            Bundle args = new Bundle();
            args.putString("message", wearMessage.toJson());
            f.setArguments(args);
        }
        return f;
    }


}
