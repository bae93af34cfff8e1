/*
 * Adapter for WearableListView that builds each row in code as a vertical layout with a larger
 * title and a smaller text. Both TextViews are kept in a view holder, so binding does not have to
 * search for them. The entry list is held by reference, so the adapter has to be notified after
 * the list changes.
 */
package com.daldemex.wearable.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldemex.wearable.entities.WearListEntry;

import java.util.List;

/**
 * Rows of the media list on the watch: title and text of each entry. Each row view carries its
 * position as an Integer tag, which MedialistFragment reads on a click. The rows are built in
 * code.
 */
public class MedialistAdapter extends WearableListView.Adapter {

    private final Context context;
    private final List<WearListEntry> entryList;

    public MedialistAdapter(Context context, List<WearListEntry> entryList) {
        this.context = context;
        this.entryList = entryList;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Full width and wrap height are set here, since the row is not inflated into the parent.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 8 dp to pixels, e.g. 12 px at density 1.5.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        // The 18 and 14 are sizes in sp.
        title.setTextSize(18);
        layout.addView(title);
        TextView text = new TextView(context);
        text.setTextSize(14);
        layout.addView(text);
        // There is only one kind of row, so viewType is ignored.
        return new ItemViewHolder(layout, title, text);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        WearListEntry entry = entryList.get(position);
        itemHolder.title.setText(entry.getTitle());
        itemHolder.text.setText(entry.getText());
        // The tag is rewritten on every bind, so a recycled row always carries its current
        // position.
        itemHolder.itemView.setTag(Integer.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return entryList.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class ItemViewHolder extends WearableListView.ViewHolder {
        private final TextView title;
        private final TextView text;

        ItemViewHolder(View itemView, TextView title, TextView text) {
            super(itemView);
            this.title = title;
            this.text = text;
        }
    }
}
