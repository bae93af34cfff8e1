/*
 * Stand-in for WearableListView of the Android Wear support library
 * (com.google.android.support:wearable), which no registry serves. A plain ListView that makes
 * its item views through a WearableListView.Adapter (onCreateViewHolder / onBindViewHolder /
 * getItemCount) and calls the ClickListener with the ViewHolder of a clicked item. Only the
 * members the code calls, plus the Adapter methods an adapter implements.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

public class WearableListView extends ListView {

	public interface ClickListener {
		void onClick(ViewHolder v);

		void onTopEmptyRegionClick();
	}

	/**
	 * Holds one item view. The view's tag is left to the adapter.
	 */
	public static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter {
		public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(ViewHolder holder, int position);

		public abstract int getItemCount();
	}

	private ClickListener clickListener;
	// the holder of each item view, so a recycled view keeps its holder and a click finds it
	private final Map<View, ViewHolder> holders = new WeakHashMap<View, ViewHolder>();

	public WearableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only item clicks reach the listener here; onTopEmptyRegionClick is never called, unlike
		// in the library's RecyclerView-based list.
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder holder = holders.get(view);
				if (clickListener != null && holder != null) {
					clickListener.onClick(holder);
				}
			}
		});
	}

	public void setAdapter(final Adapter adapter) {
		holders.clear();
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = convertView == null ? null : holders.get(convertView);
				if (holder == null) {
					// The view type is always 0 here, where the library asks the adapter for it.
					holder = adapter.onCreateViewHolder(parent, 0);
					holders.put(holder.itemView, holder);
				}
				adapter.onBindViewHolder(holder, position);
				return holder.itemView;
			}
		});
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}
}
