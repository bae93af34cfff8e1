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
		int viewType;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter {
		private BaseAdapter listAdapter;

		public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(ViewHolder holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * Shows the adapter's current items again.
		 */
		public void notifyDataSetChanged() {
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	private ClickListener clickListener;
	// the holder of each item view, so a recycled view keeps its holder and a click finds it
	private final Map<View, ViewHolder> holders = new WeakHashMap<View, ViewHolder>();

	public WearableListView(Context context) {
		super(context);
		init();
	}

	public WearableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WearableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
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
		BaseAdapter listAdapter = new BaseAdapter() {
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
				int viewType = adapter.getItemViewType(position);
				ViewHolder holder = convertView == null ? null : holders.get(convertView);
				if (holder == null || holder.viewType != viewType) {
					holder = adapter.onCreateViewHolder(parent, viewType);
					holder.viewType = viewType;
					holders.put(holder.itemView, holder);
				}
				adapter.onBindViewHolder(holder, position);
				return holder.itemView;
			}
		};
		adapter.listAdapter = listAdapter;
		setAdapter(listAdapter);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}
}
