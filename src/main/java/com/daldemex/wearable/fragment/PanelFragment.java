/*
 * Builds a control panel from a three-row button grid. The middle buttons of the top and bottom
 * rows send VOLUMEUP and VOLUMEDOWN. The middle row changes with the activity's current message.
 * With a selected radio entry, the previous button is hidden and next moves the activity's pager
 * to item 2. Otherwise previous and next send PREV and NEXT and show a toast. Each command goes
 * out through a new MessageHelper made at click time.
 */
package com.daldemex.wearable.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.daldemex.wearable.Home;
import com.daldemex.wearable.R;
import com.daldemex.wearable.entities.Action;
import com.daldemex.wearable.entities.WearMessage;
import com.daldemex.wearable.entities.WearMessageExtended;
import com.daldemex.wearable.helper.MessageHelper;

public class PanelFragment extends Fragment {

    private Home activity = null;
    private ImageButton buttonNext;
    private ImageButton buttonPrev;
    private ImageButton buttonSpeak;
    private ImageButton buttonLaut;
    private ImageButton buttonLeise;

    /**
     * A copy of the activity's message taken when the view is created, used only to choose radio
     * or media mode.
     */
    private WearMessageExtended wearMessage;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_panel, container, false);

        activity = (Home) getActivity();

        // Each button is found through its row container first, because the rows share the image
        // ids.
        buttonLaut = (ImageButton) v.findViewById(R.id.row1).findViewById(R.id.image2);
        buttonLaut.setImageResource(R.drawable.ic_volume_up_icon);
        buttonLaut.setVisibility(View.VISIBLE);
        buttonLaut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MessageHelper mh = new MessageHelper(activity);
                mh.sendMessage(new WearMessage(Action.VOLUMEUP));

            }
        });

        buttonPrev = (ImageButton) v.findViewById(R.id.row2).findViewById(R.id.image1);
        // Starts as true, so if reading the message throws, the panel falls back to radio mode.
        boolean isRadio = true;
        try {
            wearMessage = new WearMessageExtended(activity.getWearMessage());
            // A message with no RADIO_SELECTED entry switches the panel to media mode.
            if (wearMessage.getSelectedRadio() == null) {
                isRadio = false;
            }
        }
        catch (Exception e) {
        }
        buttonNext = (ImageButton) v.findViewById(R.id.row2).findViewById(R.id.image3);
        buttonNext.setVisibility(View.VISIBLE);
        // In radio mode next sends no command; it only changes the page.
        if (isRadio) {
            buttonPrev.setVisibility(View.GONE);
            buttonNext.setImageResource(R.drawable.ic_action_next);
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Scrolls the activity's pager, with animation, to the page at index 2.
                    activity.getPager().setCurrentItem(2, true);
                }
            });
        }
        else {
            // In media mode both arrows send track commands to the other side and confirm with a
            // toast.
            buttonPrev.setImageResource(R.drawable.ic_action_previous);
            buttonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    MessageHelper mh = new MessageHelper(activity);
                    mh.sendMessage(new WearMessage(Action.PREV));
                    Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();

                }
            });

            buttonNext.setImageResource(R.drawable.ic_action_next);
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    MessageHelper mh = new MessageHelper(activity);
                    mh.sendMessage(new WearMessage(Action.NEXT));
                    Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();

                }
            });
        }
        buttonPrev.setVisibility(View.VISIBLE);
        buttonSpeak = (ImageButton) v.findViewById(R.id.row2).findViewById(R.id.image2);
        // INVISIBLE keeps the button's space in the row, unlike GONE, so the arrows keep their
        // places.
        buttonSpeak.setVisibility(View.INVISIBLE);

        buttonLeise = (ImageButton) v.findViewById(R.id.row3).findViewById(R.id.image2);
        buttonLeise.setImageResource(R.drawable.ic_volume_down_icon);
        buttonLeise.setVisibility(View.VISIBLE);
        buttonLeise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MessageHelper mh = new MessageHelper(activity);
                mh.sendMessage(new WearMessage(Action.VOLUMEDOWN));

            }
        });

        new MessageHelper(activity);
        return v;
    }
}
