/*
 * Shows a wearable list built from the activity's current WearMessage, filtered to radio or to
 * media entries by a boolean argument. newInstance stores that flag in the arguments, and
 * onCreateView reads it, copies the message, filters its entries and binds them to a
 * MedialistAdapter. A tap maps the row's tag to an index in the filtered list and sends
 * START_RADIO or START_MEDIA with that entry through MessageHelper.
 */
package com.daldemex.wearable.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldemex.wearable.Home;
import com.daldemex.wearable.R;
import com.daldemex.wearable.adapter.MedialistAdapter;
import com.daldemex.wearable.entities.Action;
import com.daldemex.wearable.entities.WearListEntry;
import com.daldemex.wearable.entities.WearMessage;
import com.daldemex.wearable.entities.WearMessageExtended;
import com.daldemex.wearable.helper.MessageHelper;

import java.util.ArrayList;
import java.util.List;

public class MedialistFragment extends Fragment implements WearableListView.ClickListener {
    private Home activity = null;
    /**
     * Holds only the filtered entries. The same list is given to the adapter, so onClick can index
     * into it by position.
     */
    private List<WearListEntry> entryList;
    private boolean isRadiolist;

    /**
     * The flag goes into the argument bundle, which Android keeps when it recreates the fragment.
     */
    public static MedialistFragment newInstance(boolean isradiolist) {
        MedialistFragment f = new MedialistFragment();

        Bundle args = new Bundle();
        args.putBoolean("isradiolist", isradiolist);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.medialist, container, false);

        activity = (Home) getActivity();
        // If the argument is missing, the list defaults to radio mode.
        isRadiolist = getArguments().getBoolean("isradiolist", true);

        WearMessageExtended wearMessage = null;
        // If the copy fails, for example because the activity has no message, the error is logged.
        // entryList then stays null and the list view gets no adapter or click listener.
        try {
            wearMessage = new WearMessageExtended(activity.getWearMessage());
        }
        catch (Exception e) {
            Log.e("error", "pppp", e);
        }

        if (wearMessage != null) {
            entryList = new ArrayList<>();
            for (WearListEntry wearListEntry : wearMessage.getEntryList()) {
                // INFO entries pass in both modes. Radio mode keeps RADIO, and media mode keeps
                // MEDIA and MEDIA_SELECTED; RADIO_SELECTED is dropped in both. For example,
                // [RADIO, MEDIA, INFO] becomes [RADIO, INFO] in radio mode.
                if ((wearListEntry.getEntryTyp() == WearListEntry.EntryTyp.RADIO
                        || wearListEntry.getEntryTyp() == WearListEntry.EntryTyp.INFO) && isRadiolist) {
                    entryList.add(wearListEntry);
                }
                else if ((wearListEntry.getEntryTyp() == WearListEntry.EntryTyp.MEDIA
                        || wearListEntry.getEntryTyp() == WearListEntry.EntryTyp.MEDIA_SELECTED
                        || wearListEntry.getEntryTyp() == WearListEntry.EntryTyp.INFO) && !isRadiolist) {
                    entryList.add(wearListEntry);
                }

            }
            WearableListView listView = (WearableListView) v.findViewById(R.id.wearable_list);
            listView.setAdapter(new MedialistAdapter(activity, entryList));
            listView.setClickListener(this);
        }
        new MessageHelper(activity);
        return v;
    }

    @Override
    public void onClick(final WearableListView.ViewHolder v) {
        // The item view's tag must be an Integer position in entryList, or the cast or lookup
        // throws.
        Integer tag = (Integer) v.itemView.getTag();

        MessageHelper mh = new MessageHelper(activity);
        Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();
        WearListEntry entry = entryList.get(tag.intValue());
        // INFO rows still show the toast, but they send no message.
        if (entry.getEntryTyp() != WearListEntry.EntryTyp.INFO) {
            if (isRadiolist) {
                // The tapped entry is sent with null text, and the mode chosen when the view was
                // created picks the action.
                mh.sendMessage(new WearMessage(Action.START_RADIO, null, entry));
            }
            else {
                mh.sendMessage(new WearMessage(Action.START_MEDIA, null, entry));
            }
        }
    }

    @Override
    public void onTopEmptyRegionClick() {
    }
}
