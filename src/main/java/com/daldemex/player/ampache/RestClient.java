/*
 * Synchronises the Ampache server catalogue into the local media database over Retrofit with XML
 * parsing. Each constructor runs initSync, which checks a 30-minute throttle, builds the API
 * client and sends an asynchronous handshake. On success it stores the token and, unless only
 * authentication was asked for, starts refreshSongs, which fetches pages one at a time and
 * requests the next page from its own callback. The callbacks share offset, limit and BASELIMIT,
 * and report results to the optional Handler as AmpacheSyncStatus ordinals. refreshAlbums ends by
 * calling refreshArtists, which sends the final SUCCESS.
 */
package com.daldemex.player.ampache;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.daldemex.player.ampache.entities.Albums;
import com.daldemex.player.ampache.entities.Artists;
import com.daldemex.player.ampache.entities.AuthResult;
import com.daldemex.player.ampache.entities.Song;
import com.daldemex.player.ampache.entities.Songs;
import com.daldemex.player.ampache.service.ApiService;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.db.ServerPreferenceDbAdapter;
import com.daldemex.player.server.entities.Album;
import com.daldemex.player.server.entities.Artist;
import com.daldemex.player.server.entities.Media;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.server.entities.ServerPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RestClient {

	/**
	 * Each ordinal is sent as the "what" code of an empty Handler message.
	 */
	public enum AmpacheSyncStatus { SUCCESS, FAILED_HANDSHAKE, FAILED_OTHER, FAILED_REPEAT }

	private final Context context;

	/**
	 * Built in initSync and used by every later request; without a completed handshake no refresh
	 * can run.
	 */
	private ApiService service;
	private ApiService apiService;

	private AuthResult authResult;

	/**
	 * When true, data is loaded from the epoch and bulk-inserted instead of fetched incrementally
	 * and persisted one by one.
	 */
	private boolean clearDb = false;
	private boolean forceAuthOnly = false;

	private Map<String, Media> artistMap = new LinkedHashMap<String, Media>();
	private Map<String, Media> albumMap = new LinkedHashMap<String, Media>();

	/**
	 * The song offset to start from; a value under 100 also makes the run subject to the 30-minute
	 * throttle.
	 */
	private int fullOffset = 0;
	/**
	 * Upper bound on the page size; refreshSongs lowers limit to it when it is smaller.
	 */
	private int fullLimit = 100000;
	/**
	 * Current paging position, moved forward by one page after each full page of songs.
	 */
	private int offset = 0;
	/**
	 * Offset at which the last progress message was shown, so messages appear roughly every 500
	 * songs.
	 */
	private int lastToastOffset = 0;
	/**
	 * Normal page size; only a page of exactly this size triggers the next page, and parse
	 * failures lower it.
	 */
	private int BASELIMIT = 500;
	private int limit = BASELIMIT;

	/**
	 * Stays null for the auth-only constructor, so every send is guarded.
	 */
	private Handler mHandler = null;

	// Constructor
	public RestClient(Handler handler, Context context, boolean clearDb, int offset, int maxLimit){
		// Full or partial sync: songs are fetched from offset onward with pages of at most
		// maxLimit.
		mHandler = handler;
		this.context = context;
		this.clearDb = clearDb;
		this.fullOffset = offset;
		this.fullLimit = maxLimit;
		this.forceAuthOnly = false;
		initSync();
	}

	/**
	 * With authOnly true the handshake stores a fresh token and no songs are fetched.
	 */
	public RestClient(Context context, boolean authOnly){
		this.context = context;
		this.clearDb = false;
		this.forceAuthOnly = authOnly;
		initSync();
	}

	/**
	 * Errors while reading preferences or building the request are logged and end the attempt
	 * without a status message.
	 */
	private void initSync(){
		try {

			// Seconds since the epoch; the same value goes into the request and into the hash, so
			// both must match.
			String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
			OkHttpClient.Builder b = new OkHttpClient.Builder();
			// 240000 ms is four minutes, which leaves room for large song pages.
			b.readTimeout(240000, TimeUnit.MILLISECONDS);
			b.writeTimeout(240000, TimeUnit.MILLISECONDS);

			ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(context);
			ServerPreference pref = db.getServerPreference(Server.AMP);
			// dont sync again within 30 minutes
			long diff = Calendar.getInstance().getTimeInMillis() - pref.getLastAuthUpdate().getTime();

			// Skips a normal run that starts below offset 100 when the last auth was under
			// 1,800,000 ms ago or no URL is set. For example, auth 10 minutes ago gives 600000 <
			// 1800000, which sends FAILED_REPEAT. Auth-only runs and runs from offset 100 or more
			// always go on.
			if(fullOffset < 100 && !forceAuthOnly && (diff < 30*60000 || pref.getUrl() == null || pref.getUrl().length() == 0)){
				if(mHandler != null)
					mHandler.sendEmptyMessage(AmpacheSyncStatus.FAILED_REPEAT.ordinal());
				return;
			} else {
				try {
					OkHttpClient okHttpClient = b.build();

					// The stored server URL is the base for all ApiService calls, and the XML
					// converter maps replies onto the entity classes.
					Retrofit retrofit = new Retrofit.Builder()
							.baseUrl(pref.getUrl())
							.client(okHttpClient)
							.addConverterFactory(SimpleXmlConverterFactory.create())
							.build();

					service = retrofit.create(ApiService.class);
				} catch (Exception ex){
					mHandler.sendEmptyMessage(AmpacheSyncStatus.FAILED_HANDSHAKE.ordinal());
					Log.e("error", "Fehler", ex);
				}

				// The password hash is never sent directly; Helper.getHash combines it with the
				// timestamp.
				Call<AuthResult> call = service.getAuth(timestamp, pref.getUser(), Helper.getHash(timestamp, pref.getHash()));
				call.enqueue( new Callback<AuthResult>() {
					// Saves the token, the ssid parameter name and the auth time, which the
					// throttle above compares against on the next run.
					@Override
					public void onResponse(Call<AuthResult> call, Response<AuthResult> response) {
						if(response.isSuccessful()) {
							authResult = response.body();
							ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(context);
							ServerPreference pref = db.getServerPreference(Server.AMP);
							pref.setAuthToken(authResult.getAuth());
							pref.setAuthParaName("ssid");
							pref.setLastAuthUpdate(Calendar.getInstance().getTime());
							db.persist(pref);
							// Paging starts at the offset passed to the constructor.
							if(!forceAuthOnly) {
								offset = fullOffset;
								refreshSongs();
							}
						} else {
							response.code();
							response.errorBody();
							if(mHandler != null)
								mHandler.sendEmptyMessage(AmpacheSyncStatus.FAILED_HANDSHAKE.ordinal());

						}
					}

					// Network or parse errors in the handshake report FAILED_HANDSHAKE.
					@Override
					public void onFailure(Call<AuthResult> call, Throwable t) {
						if(mHandler != null)
							mHandler.sendEmptyMessage(AmpacheSyncStatus.FAILED_HANDSHAKE.ordinal());
						Log.e("error", "Fehler " + call.request().url(), t);
					}
				});
			}
		} catch(Exception ex){
			Log.e("error", "Fehler", ex);
		}
	}

	/**
	 * Requests one page of songs changed since the stored song timestamp. It runs again from its
	 * callback until a page comes back short.
	 */
	private void refreshSongs(){

		ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
		ServerPreference pref = dbPref.getServerPreference(Server.AMP);

		// Formats with milliseconds and zone offset; a full reload uses the epoch so that every
		// song matches.
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		String lastUpdate = df1.format(pref.getLastSongUpdate());
		if(clearDb){
			// load all songs from the beginning
			lastUpdate = df1.format(new Date(0));
		}

		// For example, a fullLimit of 200 makes limit 200, which then differs from BASELIMIT, so
		// paging stops after that one page.
		if(fullLimit < limit)
			limit = fullLimit;

		long startTime = Calendar.getInstance().getTimeInMillis();

		Call<Songs> call = service.getSongs(authResult.getAuth(), lastUpdate, offset, limit);
		call.enqueue( new Callback<Songs>() {
			@Override
			public void onResponse(Call<Songs> call, Response<Songs> response) {
				if(response.isSuccessful()) {
					ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
					ServerPreference pref = dbPref.getServerPreference(Server.AMP);
					Calendar now = Calendar.getInstance();

					MediaServerDbAdapter db = MediaServerDbAdapter.getInstance(context);

					// A null song list skips all storing and paging, but the status check at the
					// end still runs.
					Songs songResult = response.body();
					ArrayList<Song> ampacheList = songResult.getSonglist();
					if(ampacheList  != null){

						long startTime = Calendar.getInstance().getTimeInMillis();

						// A full reload stamps the song time before inserting and derives albums
						// and artists from the songs themselves.
						if(clearDb){
							pref.setLastSongUpdate(now.getTime());
							dbPref.persist(pref);

							// Seeded with the IDs already stored, so Set.add returns false for
							// known or repeated entries and each album or artist is queued once.
							Set<String> artistSet = db.getArtistIds(pref.getServer());
							Set<String> albumSet = db.getAlbumIds(pref.getServer());

							List<Media> mediaList = new ArrayList<Media>();
							List<Media> albumList = new ArrayList<Media>();
							List<Media> artistList = new ArrayList<Media>();

							Helper.log(" songlist size " + ampacheList.size());
							for(Song ampacheSong: ampacheList){
								Album album = ampacheSong.toAlbum(pref.getUser());
								Artist artist = ampacheSong.toArtist(pref.getUser());
								if(albumSet.add(album.getEntryid()))
									albumList.add(album);
								if(artistSet.add(artist.getEntryid()))
									artistList.add(artist);
								mediaList.add(ampacheSong.toSong(pref.getUser()));
							}
							db.insert(mediaList);
							// Case-insensitive title order; null entries or titles compare as
							// equal and keep their place.
							Collections.sort(albumList, new Comparator<Media>() {
								@Override
								public int compare(Media entry1, Media entry2) {
									int i = 0;
									if(entry1 != null && entry2 != null && entry1.getTitle() != null && entry2.getTitle() != null){
										try{
											i =  entry1.getTitle().toLowerCase().compareTo(entry2.getTitle().toLowerCase());
										}catch(Exception e){
											// do nothing
										}
									}
									return i;
								}
							});
							db.insert(albumList);
							Collections.sort(artistList, new Comparator<Media>() {
								@Override
								public int compare(Media entry1, Media entry2) {
									int i = 0;
									if(entry1 != null && entry2 != null && entry1.getTitle() != null && entry2.getTitle() != null){
										try{
											i =  entry1.getTitle().toLowerCase().compareTo(entry2.getTitle().toLowerCase());
										}catch(Exception e){
											// do nothing
										}
									}
									return i;
								}
							});
							db.insert(artistList);

						} else {
							for(Song ampacheSong: ampacheList){
								db.persist(ampacheSong.toSong(pref.getUser()));
							}
							// The timestamp moves only on the last page, so an interrupted paging
							// run fetches again from the old time.
							if(!(ampacheList.size() == limit && limit == BASELIMIT)) {
								pref.setLastSongUpdate(now.getTime());
								dbPref.persist(pref);
							}
						}

						// A full page at the base size means more may follow: with limit 500, a
						// page of 500 moves offset from 0 to 500 and asks again, while 320 songs
						// stop it.
						if(ampacheList.size() == limit && limit == BASELIMIT) {
							offset = offset + limit;
							// At least 500 songs since the last message, e.g. offsets 500, 1000
							// and so on.
							if(offset - lastToastOffset > 499){
								lastToastOffset = offset;
								showMessage("sync " + offset + " songs");
							}
							refreshSongs();
						} else if(offset > 0) {
							showMessage("sync " + offset + " songs - sync finished ...");
						}
					}
				} else {
					response.code();
					response.errorBody();
				}

				// Sent even after an unsuccessful response. With limit 500 it is sent when offset
				// is left at 0 or 500 but not at 1000; a limit capped below BASELIMIT always sends
				// it.
				if(mHandler != null && (offset <= limit || limit < BASELIMIT))
					mHandler.sendEmptyMessage(AmpacheSyncStatus.SUCCESS.ordinal());
			}

			// Progress messages appear only during a full reload.
			private void showMessage(String message) {
				if(clearDb)
					Helper.showMessage(context, message);
			}

			// Every failure reports FAILED_OTHER first; only XML parse errors lead to a retry.
			@Override
			public void onFailure(Call<Songs> call, Throwable t) {
				if(mHandler != null)
					mHandler.sendEmptyMessage(AmpacheSyncStatus.FAILED_OTHER.ordinal());
				Log.e("error", "retro response songs Fehler " + call.request().url(), t);

				if(t.getMessage() != null && t.getMessage().contains("org.xmlpull.v1.XmlPullParserException")){
					Helper.log("limit " + limit);
					// Retries the same offset with smaller pages (500 to 50 to 10 to 1) to isolate
					// a song that cannot be parsed. A capped size from 2 to 9 matches no branch
					// and is not retried.
					if(limit > 50){
						limit = 50;
						BASELIMIT = 50;
						refreshSongs();
					} else if (limit > 10){
						limit = 10;
						BASELIMIT = 10;
						refreshSongs();
					} else if(limit == 10){
						limit = 1;
						BASELIMIT = 1;
						refreshSongs();
					} else if(limit == 1){
						// skip the song that cannot be parsed
						offset = offset + limit;
						// After the skip, the normal page size is restored for the songs that
						// follow.
						limit = 500;
						BASELIMIT = 500;
						refreshSongs();
					}
				}
			}
		});
	}

	/**
	 * Fetches all albums changed since the stored album timestamp in one request, then hands over
	 * to refreshArtists.
	 */
	private void refreshAlbums() {

		ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
		ServerPreference pref = dbPref.getServerPreference(Server.AMP);

		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		String lastUpdate = df1.format(pref.getLastAlbumUpdate());
		if(clearDb){
			// load all albums from the beginning
			lastUpdate = df1.format(new Date(0));
		}

		Call<Albums> call = service.getAlbums(authResult.getAuth(), lastUpdate);
		call.enqueue( new Callback<Albums>() {
			@Override
			public void onResponse(Call<Albums> call, Response<Albums> response) {
				if(response.isSuccessful()) {
					ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
					ServerPreference pref = dbPref.getServerPreference(Server.AMP);
					Calendar now = Calendar.getInstance();

					MediaServerDbAdapter db = MediaServerDbAdapter.getInstance(context);

					Albums albumResult = response.body();
					ArrayList<com.daldemex.player.ampache.entities.Album> ampacheList = albumResult.getAlbumlist();
					if(ampacheList  != null){
						// A full reload collects all albums for one bulk insert; otherwise each
						// album is persisted one at a time.
						if(clearDb){
							List<Media> mediaList = new ArrayList<Media>();
							for(com.daldemex.player.ampache.entities.Album ampacheAlbum: ampacheList){
								mediaList.add(ampacheAlbum.toAlbum(pref.getUser()));
							}
							db.insert(mediaList);
						} else {
							for(com.daldemex.player.ampache.entities.Album ampacheAlbum: ampacheList){
								db.persist(ampacheAlbum.toAlbum(pref.getUser()));
							}
						}
						// The timestamp moves only when a list arrived, so an empty or failed
						// reply keeps the old starting point.
						pref.setLastAlbumUpdate(now.getTime());
						dbPref.persist(pref);
					}
				} else {
					response.code();
					response.errorBody();
				}
				// Runs after any response, successful or not; only onFailure ends the chain.
				refreshArtists();
			}

			// A failure here reports FAILED_OTHER, and refreshArtists is not run.
			@Override
			public void onFailure(Call<Albums> call, Throwable t) {
				if(mHandler != null)
					mHandler.sendEmptyMessage(AmpacheSyncStatus.FAILED_OTHER.ordinal());
				Log.e("error", "retro response albums Fehler " + call.request().url(), t);
			}
		});
	}

	/**
	 * Last step of the album chain: loads artists changed since the stored artist timestamp in one
	 * request.
	 */
	private void refreshArtists() {

		ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
		ServerPreference pref = dbPref.getServerPreference(Server.AMP);

		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		String lastUpdate = df1.format(pref.getLastArtistUpdate());
		if(clearDb){
			// load all artists from the beginning
			lastUpdate = df1.format(new Date(0));
		}

		Call<Artists> call = service.getArtists(authResult.getAuth(), lastUpdate);
		call.enqueue( new Callback<Artists>() {
			@Override
			public void onResponse(Call<Artists> call, Response<Artists> response) {
				if(response.isSuccessful()) {
					ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
					ServerPreference pref = dbPref.getServerPreference(Server.AMP);
					Calendar now = Calendar.getInstance();

					MediaServerDbAdapter db = MediaServerDbAdapter.getInstance(context);

					Artists artistResult = response.body();
					// Converts each reply artist into the local Artist entity for the current
					// user.
					ArrayList<com.daldemex.player.ampache.entities.Artist> ampacheList = artistResult.getartistlist();
					if(ampacheList  != null){
						if(clearDb){
							List<Media> mediaList = new ArrayList<Media>();
							for(com.daldemex.player.ampache.entities.Artist ampacheArtist: ampacheList){
								mediaList.add(ampacheArtist.toArtist(pref.getUser()));
							}
							db.insert(mediaList);
						} else {
							for(com.daldemex.player.ampache.entities.Artist ampacheArtist: ampacheList){
								db.persist(ampacheArtist.toArtist(pref.getUser()));
							}
						}

						// Advanced only when a list arrived, as for albums.
						pref.setLastArtistUpdate(now.getTime());
						dbPref.persist(pref);
					}
				} else {
					response.code();
					response.errorBody();
				}

				// SUCCESS is sent after any response, including an unsuccessful one.
				if(mHandler != null)
					mHandler.sendEmptyMessage(AmpacheSyncStatus.SUCCESS.ordinal());


			}

			// A network or parse error sends FAILED_OTHER instead of SUCCESS.
			@Override
			public void onFailure(Call<Artists> call, Throwable t) {
				if(mHandler != null)
					mHandler.sendEmptyMessage(AmpacheSyncStatus.FAILED_OTHER.ordinal());
				Log.e("error", "retro response artists Fehler " + call.request().url(), t);
			}
		});
	}



}
