/*
 * Drives a horizontal Gallery menu made of six fixed entries (settings, stop, radio, home, media,
 * playlist) followed by a recent-items list. That list holds radio stations or media items, read
 * from the matching playlist database when the object is built. The inner ImageAdapter maps
 * gallery positions onto those two ranges and builds the item views. MenuHelper listens for
 * selections, swapping each visible item's icon, and for clicks, which start an activity, stop
 * playback or load a recent item into the current playlist. The context must be an Activity
 * holding the two footer slider buttons.
 */
package com.daldemex.player.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.fm.FMOverview;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.fm.entities.FMPlaylistEntry;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.main;
import com.daldemex.player.media.ObvizoPlayer;
import com.daldemex.player.media.MediaOverview;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.Overview;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class MenuHelper implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * Holds a fixed menu item's name and the two image values that getView and onItemSelected pass
	 * to setImageResource for its normal and selected states.
	 */
	public class BaseMenuEntry {

		public BaseMenuEntry(Integer image, Integer imageSelected, String name) {
			this.image = image;
			this.name = name;
			this.imageSelected = imageSelected;

		}

		private Integer image;
		private Integer imageSelected;
		private String name;

		public Integer getImage() {
			return image;
		}

		public Integer getImageSelected() {
			return imageSelected;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Adapter positions 0 to baseEntries.length - 1 are the fixed entries. Higher positions index
	 * into whichever recent list matches entryType, shifted down by baseEntries.length.
	 */
	private class ImageAdapter extends BaseAdapter {
		

		private class ViewHolder {
			ImageView image;
			TextView text1;
		}

		private List<FMPlaylistEntry> stationList = new ArrayList<FMPlaylistEntry>();
		private List<Media> mediaList = new ArrayList<Media>();
		private Context mContext;
		private EntryType entryType;

		/**
		 * Only the list matching entryType receives the raw entryList, and the other keeps its
		 * empty default. getCount therefore counts just one of them, e.g. 6 fixed entries plus 30
		 * stations gives 36.
		 */
		public ImageAdapter(Context c, List entryList, EntryType entryType) {
			this.entryType = entryType;
			if (entryType == EntryType.LASTRADIO) {
				stationList = entryList;
			} else {
				mediaList = entryList;
			}
			mContext = c;
		}

		public int getCount() {
			return baseEntries.length + stationList.size() + mediaList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		/**
		 * Recent stations show their country's image. Recent media items have no icon of their own
		 * and reuse the Media entry's image.
		 */
		public int getImage(int position) {
			int image = 0;
			if (position < baseEntries.length) {
				image = baseEntries[position].getImage();
			} else {
				if (entryType == EntryType.LASTRADIO) {
					FMPlaylistEntry entry = stationList.get(getEntryPosition(position));
					image = entry.getCountry().getImageid();
				} else {
					image = baseEntries[MenuEntries.MEDIA.ordinal()].getImage();
				}

			}
			return image;
		}

		/**
		 * Uses the same position mapping as getImage. Fixed entries return their selected variant,
		 * while recent entries get the same image as in getImage.
		 */
		public int getImageSelected(int position) {

			int image = 0;
			if (position < baseEntries.length) {
				image = baseEntries[position].getImageSelected();
			} else {
				if (entryType == EntryType.LASTRADIO) {
					FMPlaylistEntry entry = stationList.get(getEntryPosition(position));
					image = entry.getCountry().getImageid();
				} else {
					image = baseEntries[MenuEntries.MEDIA.ordinal()].getImage();
				}
			}
			return image;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;


			// Inflates the layout and caches its child views in a ViewHolder tag only when no
			// recycled view is offered. A recycled view reuses its stored holder.
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.gallery_text, parent, false);

				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.text1 = (TextView) convertView.findViewById(R.id.gallery_text1);
				holder.image.setBackgroundResource(R.drawable.transparent_background);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Spanned text;
			// Fixed entries get a single bold line. Recent entries get the two lines from
			// Helper.getCutResult, with the first line bold only for stations.
			if (position < baseEntries.length) {
				holder.image.setImageResource(baseEntries[position].getImage());
				holder.text1.setLines(1);
				text = Html.fromHtml("<b>" + baseEntries[position].getName() + "</b>");
				holder.text1.setText(text);
			} else {
				int listPosition = (position - baseEntries.length);
				if (entryType == EntryType.LASTRADIO) {
					FMPlaylistEntry entry = stationList.get(listPosition);
					String entryName = entry.getName();
					holder.image.setImageResource(entry.getCountry().getImageid());
					Helper.CutResult cutResult = Helper.getCutResult(entryName);
					text = Html.fromHtml("<b>" + cutResult.getLine1() + "</b><br/>" + cutResult.getLine2());
				} else {
					holder.image.setImageResource(baseEntries[MenuEntries.MEDIA.ordinal()].getImage());
					Media media = mediaList.get(listPosition);
					String entryName = media.getName();
					// Strips .mp3 and .MP3 and turns underscores into spaces, so My_Song.mp3
					// becomes My Song. A null name shows as empty text.
					if (entryName != null) {
						entryName = entryName.replaceAll(".mp3", "").replaceAll(".MP3", "").replaceAll("_", " ");
					} else {
						entryName = "";
					}

					Helper.CutResult cutResult = Helper.getCutResult(entryName);
					text = Html.fromHtml(cutResult.getLine1() + "<br/>" + cutResult.getLine2());

				}

				holder.text1.setText(text);

			}
			// Children get Gallery.LayoutParams that wrap their content on every call, whether the
			// view is new or recycled.
			convertView.setLayoutParams(new Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			return convertView;
		}

		public List<FMPlaylistEntry> getStationList() {
			return stationList;
		}

		public List<Media> getMediaList() {
			return mediaList;
		}

		/**
		 * Converts an adapter position to an index in the recent list, e.g. position 8 with six
		 * fixed entries gives index 2.
		 */
		public int getEntryPosition(int position) {
			return position - baseEntries.length;
		}

	};

	public enum EntryType {
		LASTMEDIA, LASTRADIO
	}

	/**
	 * The first six ordinals follow the order of baseEntries, which getImage (through
	 * MEDIA.ordinal()), initGallery and onItemClick rely on. LISTSELECT stands for any recent-list
	 * item.
	 */
	public enum MenuEntries {

		PREFERENCES, STOP, RADIO, HOME, MEDIA, PLAYLIST, LISTSELECT;
	}

	int selectedItem = -1;

	private ImageAdapter imageAdapter;
	private Gallery gallery;
	private ImageButton buttonSliderLinks;
	private ImageButton buttonSliderRechts;

	/**
	 * The order of these entries must stay in step with MenuEntries.
	 */
	public BaseMenuEntry[] baseEntries = { new BaseMenuEntry(15, 17, "Settings"), new BaseMenuEntry(21, 21, "Stop"), new BaseMenuEntry(12, 14, "Radio"),
			new BaseMenuEntry(7, 8, "Home"), new BaseMenuEntry(9, 11, "Media"), new BaseMenuEntry(18, 20, "Playlist") };

	private Context context;

	private EntryType entryType;

	/**
	 * Wires the slider buttons first. It then opens the database adapter for entryType, reads
	 * getLastPlayed(30) and closes the adapter before building the ImageAdapter.
	 */
	public MenuHelper(Context context, EntryType entryType) {
		this.context = context;
		ObvizoPreferences pref = new ObvizoPreferences(context);
		this.entryType = entryType;

		setSliderButtons();

		if (entryType == EntryType.LASTRADIO) {
			List<FMPlaylistEntry> stationList = new ArrayList<FMPlaylistEntry>();

			if (pref != null && context != null) {
				FmPlaylistDbAdapter fmDb = new FmPlaylistDbAdapter();
				fmDb.open(context);
				stationList = fmDb.getLastPlayed(30);
				fmDb.close();
			}

			imageAdapter = new ImageAdapter(context, stationList, EntryType.LASTRADIO);
		} else {
			List<Media> mediaList = new ArrayList<Media>();

			if (pref != null && context != null) {
				PlaylistDbAdapter fmDb = new PlaylistDbAdapter();
				fmDb.open(context);
				mediaList = fmDb.getLastPlayed(30);
				fmDb.close();
			}

			imageAdapter = new ImageAdapter(context, mediaList, EntryType.LASTMEDIA);
		}
	}

	private ImageAdapter getImageAdapter() {
		return imageAdapter;
	}

	/**
	 * Stores the gallery that the slider button handlers read, so this must run before those
	 * buttons are pressed. It registers this object as both listeners and preselects the given
	 * fixed entry, e.g. HOME selects position 3.
	 */
	public void initGallery(Gallery gallery, MenuEntries entry) {
		this.gallery = gallery;
		gallery.setAdapter(getImageAdapter());
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemClickListener(this);
		gallery.setSelection(entry.ordinal());

	}

	/**
	 * Resets the image of every visible child, not only the new selection, so the previously
	 * selected item falls back to its normal image.
	 */
	public void onItemSelected(AdapterView parent, View v, int position, long id) {

		if (parent.getChildCount() > 0) {
			// offset is the adapter position of the first visible child, so child j sits at offset
			// + j; with offset 2, the third child is position 4.
			int offset = parent.getPositionForView(parent.getChildAt(0));

			for (int j = 0; j < parent.getChildCount(); j++) {
				TextView view = (TextView) parent.getChildAt(j).findViewById(R.id.gallery_text1);
				ImageView image = (ImageView) parent.getChildAt(j).findViewById(R.id.image);
				if (v == parent.getChildAt(j)) {
					image.setImageResource(imageAdapter.getImageSelected(offset + j));
				} else {
					image.setImageResource(imageAdapter.getImage(offset + j));
				}
			}
		}
	}

	public void onNothingSelected(AdapterView parent) {
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Intent i = null;
		MenuEntries entry = MenuEntries.LISTSELECT;
		// Positions 0 to 5 match the ordinal of a fixed entry. Position 6 matches LISTSELECT, and
		// any higher position keeps the LISTSELECT default.
		for (MenuEntries menuEntries : MenuEntries.values()) {
			if (menuEntries.ordinal() == position) {
				entry = menuEntries;
			}
		}

		ObvizoPreferences pref = new ObvizoPreferences(context);
		switch (entry) {
		case HOME:
			i = new Intent(context, main.class);
			context.startActivity(i);
			break;
		case RADIO:
			i = new Intent(context, FMOverview.class);
			context.startActivity(i);
			break;
		case MEDIA:
			i = new Intent(context, MediaOverview.class);
			context.startActivity(i);
			break;
		// Starts no activity. It sets both stop flags on the persisted Timestamp and shows a
		// message.
		case STOP:

			Timestamp ts = TimestampHelper.getTimestamp(context);
			ts.setFmstop(true);
			ts.setMediastop(true);
			TimestampHelper.persistTimestamp(context, ts);
			Helper.showMessage(context, pref.getText(T.MESSAGE_STOP_PLAYER));

			break;

		case PREFERENCES:
			i = new Intent(context, Overview.class);
			context.startActivity(i);
			break;
		case PLAYLIST:

			ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();

			menuList.add(new MenuListEntry(R.drawable.blank_line, "Radio"));
			menuList.add(new MenuListEntry(R.drawable.blank_line, "Media"));

			// The playlist screen that opens depends on which recent list this menu shows.
			if (this.entryType == EntryType.LASTRADIO) {
				i = new Intent(context, com.daldemex.player.fm.PlaylistOverview.class);
			} else {
				i = new Intent(context, com.daldemex.player.media.PlaylistOverview.class);
			}
			context.startActivity(i);

			break;

		case LISTSELECT:

			// Takes the adapter from the gallery to map the click into the recent list, e.g.
			// position 6 becomes index 0.
			ImageAdapter imageAdapter = (ImageAdapter) parent.getAdapter();
			int entryPosition = imageAdapter.getEntryPosition(position);

			PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
			playlistAdapter.open(context);
			ArrayList<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();

			// A station tap looks up the full station by its URL and replaces the current radio
			// playlist with that single entry. It then opens the home screen with recommend set.
			if (this.entryType == EntryType.LASTRADIO) {
				i = new Intent(context, com.daldemex.player.ui.HomeActivity.class);
				i.putExtra("recommend", true);
				FMPlaylistEntry playlistEntry = imageAdapter.getStationList().get(entryPosition);
				FmDbAdapter fmdb = new FmDbAdapter();
				fmdb.open(context);
				FMStation station = fmdb.getFMStation(playlistEntry.getUrl());
				fmdb.close();
				entryList.add(new PlaylistEntry(station));
				playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entryList, 0);
			} else {
				i = new Intent(context, ObvizoPlayer.class);
				// A media tap rebuilds the current media playlist from the last-played list and
				// passes entryPosition + 1, e.g. 1 for the first recent item.
				List<Media> mediaList = playlistAdapter.getLastPlayed();
				for (Media m : mediaList) {
					entryList.add(new PlaylistEntry(m));
				}
				playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA, entryList, entryPosition + 1);

			}

			// Both branches share this adapter, so it is closed once here before the activity
			// starts with playernewstart set.
			playlistAdapter.close();
			i.putExtra("playernewstart", true);
			context.startActivity(i);
			break;
		}

	}

	private void setSliderButtons() {

		// The cast and the lookups require an Activity whose layout contains both footer buttons.
		Activity activity = (Activity) context;
		buttonSliderLinks = (ImageButton) activity.findViewById(R.id.buttonSliderLinksFooter);
		buttonSliderLinks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Moves the selection one step left and stops at position 0. The other button
				// moves right and stops at the last position.
				int position = gallery.getSelectedItemPosition();
				if (position > 0) {
					gallery.setSelection(position - 1);
				}
			}
		});

		buttonSliderRechts = (ImageButton) activity.findViewById(R.id.buttonSliderRechtsFooter);
		buttonSliderRechts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int position = gallery.getSelectedItemPosition();
				if (position < gallery.getCount() - 1) {
					gallery.setSelection(position + 1);
				}
			}
		});
	}

}
