/*
 * Lists a playlist's entries, each row with three buttons: remove, move down and move up. Every
 * button rebuilds the order in memory, deletes all stored entries of playlistid and reinserts the
 * new order by name and URL. It then sends an EDIT_PLAYLIST message to the handler. The adapter
 * never changes entryList itself, so the handler's owner must reload the playlist and supply a new
 * adapter or list.
 */
package com.daldemex.player.media.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.ArrayList;
import java.util.List;

public class PlaylistEditAdapter extends BaseAdapter  {

	private Context mContext = null;
	private ObvizoPreferences pref = null;
	private List<Media> entryList = null;
	private Handler handler = null;
	private int playlistid = 0;
	/**
	 * Overwritten by getItem and by every row built, so the click listeners read their entry from
	 * the view tag instead of this field.
	 */
	private Media media = null;

	public PlaylistEditAdapter(final Context context, final List<Media> entryList, int playlistid, Handler handler) {
		this.mContext = context;
		this.pref = new ObvizoPreferences(context);
		this.entryList = entryList;
		this.handler = handler;
		this.playlistid = playlistid;
	}

	public int getCount() {
		return entryList.size();
	}

	public Object getItem(final int position) {
		this.media = this.entryList.get(position);
		return this.media;
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	private View createViewFromResource(final int position, final View convertView, final ViewGroup parent) {

		// Inflates a new row on every call and ignores convertView.
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this.mContext).inflate(R.layout.row_1line_playlistentry, parent, false);

		final TextView text1 = (TextView) layout.findViewById(R.id.text1);
		final ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		final ImageView imageRight = (ImageView) layout.findViewById(R.id.imageRight);
		final ImageView imageRight2 = (ImageView) layout.findViewById(R.id.imageRight2);
		final ImageView imageRight3 = (ImageView) layout.findViewById(R.id.imageRight3);

		this.media = this.entryList.get(position);

		// The media name is parsed as HTML, so markup in a name is rendered rather than shown
		// literally.
		final Spanned entryText = Html.fromHtml(this.media.getName());
		text1.setText(entryText);
		text1.setTypeface(Helper.getTypeFace(this.mContext, Helper.TypeSize.LIGHT));

		imageRight.setTag(this.media);
		imageRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Media media = (Media) v.getTag();
				PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
				playlistDbAdapter.open(PlaylistEditAdapter.this.mContext);

				List<Media> tmpList = new ArrayList<Media>();
				for (Media playlistMedia : PlaylistEditAdapter.this.entryList) {
					// Matches by id, so every entry with the clicked id is dropped.
					if (playlistMedia.getId() != media.getId()) {
						tmpList.add(playlistMedia);
					}
				}
				// Clears the whole playlist before reinserting; insertion order is the new
				// playlist order.
				playlistDbAdapter.deletePlaylistEntries(PlaylistEditAdapter.this.playlistid);

				for (Media playlistMedia : tmpList) {
					playlistDbAdapter.insertPlaylistEntries(PlaylistEditAdapter.this.playlistid, playlistMedia.getName(), playlistMedia.getUrl());
				}

				showEntries(PlaylistEditAdapter.this.playlistid);
			}
		});

		imageRight2.setTag(this.media);
		imageRight2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Media deleteMedia = (Media) v.getTag();

				PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
				playlistDbAdapter.open(PlaylistEditAdapter.this.mContext);

				List<Media> tmpList = new ArrayList<Media>();
				int deletePos = 0;
				int cntr = 0;
				for (Media media : PlaylistEditAdapter.this.entryList) {
					if (media.getId() == deleteMedia.getId()) {
						deletePos = cntr;
					}
					else {
						tmpList.add(media);
					}
					cntr++;
				}
				// Moves the entry one place down. For example [a,b,c] with b clicked gives
				// deletePos 1 and tmpList [a,c], and inserting at 2 yields [a,c,b]. Clicking the
				// last row makes deletePos+1 equal the size, so nothing changes.
				if (deletePos+1 != PlaylistEditAdapter.this.entryList.size()) {
					tmpList.add(deletePos+1, deleteMedia);

					playlistDbAdapter.deletePlaylistEntries(PlaylistEditAdapter.this.playlistid);
					for (Media media : tmpList) {
						playlistDbAdapter.insertPlaylistEntries(PlaylistEditAdapter.this.playlistid, media.getName(), media.getUrl());
					}

					showEntries(PlaylistEditAdapter.this.playlistid);
				}
			}
		});

		imageRight3.setTag(this.media);
		imageRight3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Media deleteMedia = (Media) v.getTag();

				PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
				playlistDbAdapter.open(PlaylistEditAdapter.this.mContext);

				List<Media> tmpList = new ArrayList<Media>();
				int deletePos = 0;
				int cntr = 0;
				for (Media media : PlaylistEditAdapter.this.entryList) {
					if (media.getId() == deleteMedia.getId()) {
						deletePos = cntr;
					}
					else {
						tmpList.add(media);
					}
					cntr++;
				}
				// Moves the entry one place up. For example [a,b,c] with c clicked gives deletePos
				// 2 and tmpList [a,b], and inserting at 1 yields [a,c,b]. The first row, at
				// position 0, is left unchanged.
				if (deletePos != 0) {
					tmpList.add(deletePos-1, deleteMedia);

					playlistDbAdapter.deletePlaylistEntries(PlaylistEditAdapter.this.playlistid);
					for (Media media : tmpList) {
						playlistDbAdapter.insertPlaylistEntries(PlaylistEditAdapter.this.playlistid, media.getName(), media.getUrl());
					}

					showEntries(PlaylistEditAdapter.this.playlistid);
				}
			}
		});
		return layout;
	}

	/**
	 * Tells the handler which playlist changed; the message code is the ordinal of
	 * RadioMessage.EDIT_PLAYLIST and the id goes in the bundle under "playlistid".
	 */
	private void showEntries(final int playlistid) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("playlistid", playlistid);
		msg.setData(data);
		msg.what = RadioMessage.EDIT_PLAYLIST.ordinal();
		PlaylistEditAdapter.this.handler.sendMessage(msg);
	}
}
