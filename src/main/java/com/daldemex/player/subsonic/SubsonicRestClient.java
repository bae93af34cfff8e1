/*
 * Authenticates against the media server stored in the Server.AMP preference. Unless only
 * authentication was asked for, it then pulls the songs, albums and artists changed since each
 * kind's last sync mark into the local media database. Construction starts the work at once
 * through initSync. Every request is enqueued with Retrofit, and each callback starts the next
 * stage in a fixed chain: auth, then refreshSongs, then refreshAlbums, then refreshArtists. The
 * Retrofit service and the token in authResult are shared state that the later stages read, so
 * those stages only run after a successful auth. Status goes to an optional Handler as a
 * SubsonicSyncStatus ordinal.
 */
package com.daldemex.player.subsonic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.daldemex.player.ampache.entities.Album;
import com.daldemex.player.ampache.entities.Albums;
import com.daldemex.player.ampache.entities.Artist;
import com.daldemex.player.ampache.entities.Artists;
import com.daldemex.player.ampache.entities.AuthResult;
import com.daldemex.player.ampache.entities.Song;
import com.daldemex.player.ampache.entities.Songs;
import com.daldemex.player.ampache.service.ApiService;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.db.ServerPreferenceDbAdapter;
import com.daldemex.player.server.entities.EntryType;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.server.entities.ServerPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class SubsonicRestClient {
    public static final String SALT = "XONJFJVXYKTJTSIX";
    private final Context context;
    private boolean clearDb = false;
    private boolean forceAuthOnly = false;
    private Handler mHandler = null;
    private AuthResult authResult;
    private ApiService service;
    private ApiService apiService;

    /**
     * Handler messages carry only the ordinal in Message.what, so reordering these constants
     * changes the codes that receivers see.
     */
    public enum SubsonicSyncStatus {SUCCESS, FAILED_HANDSHAKE, FAILED_OTHER, FAILED_REPEAT}

    /**
     * With forceAuthOnly true, the 30-minute check is bypassed and the chain ends after the new
     * token is stored; no Handler is set, so no status is reported.
     */
    public SubsonicRestClient(Context context, boolean forceAuthOnly) {
        this.context = context;
        clearDb = false;
        this.forceAuthOnly = forceAuthOnly;
        initSync();
    }

    /**
     * With clearDb true, every stage sends the epoch (Date(0)) as its since-date instead of the
     * stored mark.
     */
    public SubsonicRestClient(Handler mHandler, Context context, boolean clearDb) {
        this.mHandler = mHandler;
        this.context = context;
        this.clearDb = clearDb;
        this.forceAuthOnly = false;
        initSync();
    }

    private void initSync() {
        try {
            // Unix seconds, e.g. 1700000000123 ms / 1000 gives "1700000000". The same value is
            // sent as the timestamp argument and fed into Helper.getHash with the stored hash.
            final String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // The read and write timeouts are 240000 ms, i.e. four minutes per call.
            httpClient.readTimeout(240000, TimeUnit.MILLISECONDS);
            httpClient.writeTimeout(240000, TimeUnit.MILLISECONDS);

            final ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(context);
            final ServerPreference pref = db.getServerPreference(Server.AMP);

            // Milliseconds since the last successful auth. For example, an auth 10 minutes ago
            // gives 600000, which is under 1800000, so a non-forced run stops with FAILED_REPEAT.
            long diff = Calendar.getInstance().getTimeInMillis() - pref.getLastAuthUpdate().getTime();

            // skip a sync within 30 minutes of the last auth or without a configured url
            if (forceAuthOnly == false && (diff < 1800000 || pref.getUrl() == null || pref.getUrl().length() == 0)) {
                if (mHandler != null)
                    mHandler.sendEmptyMessage(SubsonicSyncStatus.FAILED_REPEAT.ordinal());
                return;
            }

            try {
                OkHttpClient client = httpClient.build();
                // Retrofit rejects a base URL that is malformed or lacks a trailing '/' with an
                // IllegalArgumentException, which lands in the catch below.
                Retrofit retro = new Retrofit.Builder()
                        .baseUrl(pref.getUrl())
                        .client(client)
                        .addConverterFactory(SimpleXmlConverterFactory.create())
                        .build();
                service = retro.create(ApiService.class);
            } catch (Exception eS) {
                mHandler.sendEmptyMessage(SubsonicSyncStatus.FAILED_HANDSHAKE.ordinal());
                android.util.Log.e("error", "Fehler", eS);
            }

            Call<AuthResult> call = service.getAuth(timestamp, pref.getUser(), Helper.getHash(timestamp, pref.getHash()));
            // enqueue returns at once, so the constructor finishes before any result. Retrofit on
            // Android delivers the callbacks on the main thread.
            call.enqueue(new Callback<AuthResult>() {
                @Override
                public void onResponse(Call<AuthResult> call, Response<AuthResult> response) {
                    if (response.isSuccessful()) {
                        // authResult must be set before refreshSongs, because every later stage
                        // reads the token from it.
                        authResult = response.body();
                        final ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(context);
                        // A fresh copy of the preference is loaded, and the token, the parameter
                        // name "ssid" and the auth time are stored. That auth time is what the
                        // 30-minute check compares against.
                        final ServerPreference pref = db.getServerPreference(Server.AMP);
                        pref.setAuthToken(authResult.getAuth());
                        pref.setAuthParaName("ssid");
                        pref.setLastAuthUpdate(Calendar.getInstance().getTime());
                        db.persist(pref);
                        if (forceAuthOnly == false)
                            refreshSongs();
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        // A non-2xx auth reply reports FAILED_HANDSHAKE and ends the chain; no
                        // media stage runs.
                        if (mHandler != null)
                            mHandler.sendEmptyMessage(SubsonicSyncStatus.FAILED_HANDSHAKE.ordinal());
                    }
                }

                @Override
                public void onFailure(Call<AuthResult> call, Throwable t) {
                    // Transport or parsing errors also end the chain here.
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(SubsonicSyncStatus.FAILED_HANDSHAKE.ordinal());
                    android.util.Log.e("error", "Fehler " + call.request().url(), t);
                }
            });
        } catch (Exception ex) {
            android.util.Log.e("error", "Fehler", ex);
        }

    }

    /**
     * Sends one request with 0 and 100 as its last two arguments; no further requests for songs
     * are made.
     */
    private void refreshSongs() {
        final ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
        ServerPreference pref = dbPref.getServerPreference(Server.AMP);

        // Pattern with millis and a numeric zone offset. Date(0) is rendered in the device's local
        // zone, so in UTC+1 it reads 1970-01-01T01:00:00.000+0100.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String lastUpdate = dateFormat.format(pref.getLastSongUpdate());
        if (clearDb) {
            lastUpdate = dateFormat.format(new Date(0));
        }

        Call<Songs> call = service.getSongs(authResult.getAuth(), lastUpdate,
                0, 100);
        call.enqueue(new Callback<Songs>() {
            @Override
            public void onResponse(Call<Songs> call, Response<Songs> response) {
                if (response.isSuccessful()) {

                    final ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
                    ServerPreference pref = dbPref.getServerPreference(Server.AMP);
                    // The new mark is the time the response arrived, not the time the request was
                    // sent.
                    Calendar now = Calendar.getInstance();

                    MediaServerDbAdapter db = MediaServerDbAdapter.getInstance(context);

                    Songs songResult = response.body();
                    ArrayList<Song> ampacheList = songResult.getSonglist();
                    // If the reply has no song list, nothing is persisted and the mark stays as it
                    // was, so the next run asks again from the same point.
                    if (ampacheList != null) {
                        Helper.log("retro response songs songlist size " + ampacheList.size());
                        for (Song ampacheSong : ampacheList
                        ) {
                            db.persist(ampacheSong.toSong(pref.getUser()));
                        }

                        // The mark only moves forward after every song in the list has been
                        // persisted.
                        pref.setLastSongUpdate(now.getTime());
                        dbPref.persist(pref);

                        db.getMediaEntries(Server.AMP, pref.getUser(), EntryType.SONG);
                    }
                } else {
                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                }
                // Runs after both successful and unsuccessful HTTP replies, so a server error on
                // songs does not stop albums. Only onFailure ends the chain.
                refreshAlbums();
            }

            // Reports FAILED_OTHER; albums and artists are then not fetched in this run.
            @Override
            public void onFailure(Call<Songs> call, Throwable t) {
                //can be null bei removing
                if (mHandler != null)
                    mHandler.sendEmptyMessage(SubsonicSyncStatus.FAILED_OTHER.ordinal());
                android.util.Log.e("error", "retro response songs Fehler " + call.request().url(), t);
            }
        });
    }

    /**
     * Same pattern as refreshSongs, using the album mark and a single call with no further
     * arguments.
     */
    private void refreshAlbums() {
        final ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
        ServerPreference pref = dbPref.getServerPreference(Server.AMP);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String lastUpdate = dateFormat.format(pref.getLastAlbumUpdate());
        if (clearDb) {
            lastUpdate = dateFormat.format(new Date(0));
        }
        Call<Albums> call = service.getAlbums(authResult.getAuth(), lastUpdate);
        call.enqueue(new Callback<Albums>() {
            @Override
            public void onResponse(Call<Albums> call, Response<Albums> response) {
                // A missing album list leaves the album mark unchanged.
                if (response.isSuccessful()) {
                    final ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
                    ServerPreference pref = dbPref.getServerPreference(Server.AMP);
                    Calendar now = Calendar.getInstance();

                    MediaServerDbAdapter db = MediaServerDbAdapter.getInstance(context);

                    Albums albumResult = response.body();
                    ArrayList<Album> ampacheList = albumResult.getAlbumlist();
                    if (ampacheList != null) {
                        for (Album ampacheAlbum : ampacheList
                        ) {
                            db.persist(ampacheAlbum.toAlbum(pref.getUser()));
                        }

                        // The album mark advances only when a list arrived.
                        pref.setLastAlbumUpdate(now.getTime());
                        dbPref.persist(pref);

                        db.getMediaEntries(Server.AMP, pref.getUser(), EntryType.ALBUM);
                    }
                } else {
                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                }
                // Artists follow regardless of the HTTP status of the album reply.
                refreshArtists();
            }

            @Override
            public void onFailure(Call<Albums> call, Throwable t) {
                //can be null bei removing
                if (mHandler != null)
                    mHandler.sendEmptyMessage(SubsonicSyncStatus.FAILED_OTHER.ordinal());
                android.util.Log.e("error", "retro response albums Fehler " + call.request().url(), t);
            }
        });
    }

    /**
     * Final stage: after its reply is handled, the Handler receives the closing status of the
     * whole chain.
     */
    private void refreshArtists() {
        final ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
        ServerPreference pref = dbPref.getServerPreference(Server.AMP);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String lastUpdate = dateFormat.format(pref.getLastArtistUpdate());
        if (clearDb) {
            lastUpdate = dateFormat.format(new Date(0));
        }
        Call<Artists> call = service.getArtists(authResult.getAuth(), lastUpdate);
        call.enqueue(new Callback<Artists>() {
            @Override
            public void onResponse(Call<Artists> call, Response<Artists> response) {
                // Whatever the HTTP status here or in the earlier stages, this callback ends by
                // sending SUCCESS. Only a transport failure reports FAILED_OTHER.
                if (response.isSuccessful()) {

                    final ServerPreferenceDbAdapter dbPref = ServerPreferenceDbAdapter.getInstance(context);
                    ServerPreference pref = dbPref.getServerPreference(Server.AMP);
                    Calendar now = Calendar.getInstance();

                    MediaServerDbAdapter db = MediaServerDbAdapter.getInstance(context);
                    Artists artistResult = response.body();
                    Helper.log(" retro response album:" + artistResult.toString());
                    // A missing list skips persisting and keeps the artist mark unchanged.
                    ArrayList<Artist> ampacheList = artistResult.getartistlist();
                    if (ampacheList != null) {
                        for (Artist ampacheArtist : ampacheList
                        ) {
                            db.persist(ampacheArtist.toArtist(pref.getUser()));
                        }

                        // The artist mark advances only after a list was present and persisted.
                        pref.setLastArtistUpdate(now.getTime());
                        dbPref.persist(pref);
                    }
                } else {
                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                }
                //can be null bei removing
                if (mHandler != null)
                    mHandler.sendEmptyMessage(SubsonicSyncStatus.SUCCESS.ordinal());
            }


            // Reports FAILED_OTHER; no SUCCESS message follows for this run.
            @Override
            public void onFailure(Call<Artists> call, Throwable t) {
                //can be null bei removing
                if (mHandler != null)
                    mHandler.sendEmptyMessage(SubsonicSyncStatus.FAILED_OTHER.ordinal());
                android.util.Log.e("error", "retro response artists Fehler " + call.request().url(), t);
            }
        });
    }

}
