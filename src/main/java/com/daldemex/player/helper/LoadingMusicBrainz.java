/*
 * Finds a cover image URL for an "artist - title" search term through MusicBrainz loaders and
 * reports it to a result handler. load posts a START_LOADER message, and the internal handler
 * restarts the loader with the given id. onCreateLoader builds either a recording search or a
 * release-group search. onLoadFinished picks a cover URL or falls back along a chain: recording
 * search, then release group by release id, then release group by term. The fields term, reidTerm
 * and artist carry state between these steps and are overwritten by each new load. sendCoverUrl
 * persists the result and sends SET_COVER.
 */
package com.daldemex.player.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.musicbrainz.SearchRecordingLoader;
import com.daldemex.player.musicbrainz.SearchReleaseGroupLoader;
import com.daldemex.player.musicbrainz.result.AsyncResult;
import com.daldemex.player.musicbrainz.result.SearchResults;
import com.daldemex.player.ui.HomeActivity;

import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.language.Soundex;
import org.musicbrainz.android.api.data.RecordingInfo;
import org.musicbrainz.android.api.data.ReleaseArtist;
import org.musicbrainz.android.api.data.ReleaseGroupInfo;

public class LoadingMusicBrainz implements LoaderManager.LoaderCallbacks<AsyncResult<SearchResults>> {

    private static final int LOADER_RECORDING = 1;
    private static final int LOADER_GROUP_MBID = 2;
    private static final int LOADER_GROUP = 3;
    /**
     * Message code sent to resultHandler, with "coverurl" and "term" in its data.
     */
    public static final int SET_COVER = 1001;
    /**
     * Message code for mHandler only; it shares the value 1 with LOADER_RECORDING but is a
     * separate code.
     */
    public final int START_LOADER = 1;
    private Handler resultHandler;
    /**
     * Bound to the looper of the thread that constructs this object. Restarting through a queued
     * message defers the restart until the current callback has returned, for example
     * onLoadFinished.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_LOADER:
                    try {
                        Bundle data = msg.getData();
                        // A message without a loader id defaults to the recording search.
                        int loaderId = data.getInt("loaderId", LOADER_RECORDING);
                        // restartLoader replaces any existing loader with this id, so a repeated
                        // lookup runs fresh instead of returning the earlier result.
                        activity.getSupportLoaderManager().restartLoader(loaderId, data, LoadingMusicBrainz.this);
                    } catch (Exception ex) {
                        Helper.sendException(activity, ex);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    private HomeActivity activity;
    /**
     * Last plain search term, kept unencoded and sent back with the cover URL.
     */
    private String term;
    private String reidTerm;
    /**
     * Artist part split off in onCreateLoader; it is "" when the term could not be split.
     */
    private String artist;

    public LoadingMusicBrainz(HomeActivity activity, Handler resultHandler) {
        this.activity = activity;
        this.resultHandler = resultHandler;

    }

    /**
     * Entry point for a new lookup: resets all three loaders, then starts the recording search.
     */
    public void load(String term) {
        resetLoader();
        load(LOADER_RECORDING, term);
    }

    public void load(int loaderId, String term) {
        load(loaderId, term, 0);
    }

    private void loadGroupForTerm() throws Exception {
        String plainTerm = term;
        // load stores the URL-encoded text in term. Restoring plainTerm afterwards keeps term
        // unencoded, so sendCoverUrl reports the original text and a later fallback does not
        // encode it twice.
        load(LOADER_GROUP, URLEncoder.encode(plainTerm, "UTF-8"));
        term = plainTerm;
    }

    private void load(int loaderId, String term, long delay) {
        Message msg = new Message();
        Bundle data = new Bundle();
        // "reid:" terms go to reidTerm, so term keeps the text the user searched for.
        if (term.startsWith("reid:")) {
            reidTerm = term;
        } else {
            this.term = term;
        }
        data.putString("term", term);
        data.putInt("loaderId", loaderId);
        msg.setData(data);
        msg.what = START_LOADER;
        if (delay > 0)
            mHandler.sendMessageDelayed(msg, delay);
        else
            mHandler.sendMessage(msg);


    }

    @Override
    public Loader<AsyncResult<SearchResults>> onCreateLoader(int arg0, Bundle bundle) {
        try {
            // This local variable shadows the term field. For LOADER_GROUP it holds the
            // URL-encoded text from the bundle.
            String term = bundle.getString("term");
            if (term == null) term = "";

            switch (arg0) {
                case LOADER_RECORDING: {
                    // split "artist - title", falling back to the first blank
                    artist = "";
                    String trenner = " - ";
                    // "Queen - Bohemian Rhapsody" splits on " - ". "Queen Bohemian Rhapsody" has
                    // no " - ", so it splits on blanks instead. Both give the artist "Queen" and
                    // the title "Bohemian Rhapsody". The title is everything after the first
                    // separator, so later separators stay inside the title.
                    String[] searchArray = term.split(trenner);
                    if (searchArray.length == 1) {
                        trenner = " ";
                        searchArray = term.split(trenner);
                    }
                    if (searchArray.length > 1) {
                        String title = term.substring(term.indexOf(trenner) + trenner.length());
                        artist = searchArray[0];
                        // URLEncoder turns blanks into "+", which matches the "+AND+" that joins
                        // the two fields of the query.
                        String searchString = "recording:" + URLEncoder.encode(title, "UTF-8") + "+AND+artist:" + URLEncoder.encode(artist, "UTF-8");
                        SearchRecordingLoader loader = new SearchRecordingLoader(searchString, (DaldeMexApplication) activity.getApplication());
                        return loader;
                    } else {
                        // A single-word term creates no loader, and the method returns null after
                        // the break.
                        Helper.log("onCreateLoader ungueltiger loader_recording wert");
                    }
                    break;
                }
                case LOADER_GROUP_MBID:
                    // Uses the reidTerm field, which load fills when the term starts with "reid:".
                    return new SearchReleaseGroupLoader(reidTerm, (DaldeMexApplication) activity.getApplication());

                case LOADER_GROUP:
                    return new SearchReleaseGroupLoader(term, (DaldeMexApplication) activity.getApplication());


            }
        } catch (Exception ex) {
            Helper.sendException(activity, ex);
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<AsyncResult<SearchResults>> arg0) {

    }

    @Override
    public void onLoadFinished(Loader<AsyncResult<SearchResults>> loader, AsyncResult<SearchResults> resultAsync) {
        SearchResults result = resultAsync.getData();
        try {
            if (loader.getId() == LOADER_RECORDING) {
                List<RecordingInfo> recordings = result.getRecordingResults();
                if (recordings != null && recordings.size() > 0) {
                    String firstReleaseMbid = "";
                    // Names are compared only after normalize, so "Beyoncé" and "beyonce" match.
                    String nArtist = normalize(artist);
                    ArrayList<String> relevantMbids = new ArrayList<String>();

                    for (RecordingInfo recordingInfo : recordings) {
                        String riArtist = recordingInfo.getArtist().getName();
                        String nRiArtist = normalize(riArtist);
                        LinkedList<String> mbids = recordingInfo
                                .getReleaseMbids();
                        if (mbids != null) {
                            int counter = 0;
                            // only the first five releases of a matching artist are considered
                            for (String mbid : mbids) {
                                // counter counts every release id of a recording, so at most the
                                // first five ids of each recording whose artist matches are
                                // collected. firstReleaseMbid keeps the first id collected
                                // overall.
                                if (counter < 5 && nRiArtist.equals(nArtist)) {
                                    if ("".equals(firstReleaseMbid)) firstReleaseMbid = mbid;
                                    relevantMbids.add(mbid);
                                }
                                counter++;
                            }

                        }
                    }
                    if (relevantMbids.size() > 0) {
                        String coverUrl = MusicBrainzHelper.getCoverUrl(relevantMbids, false);
                        if (coverUrl != null)
                            sendCoverUrl(coverUrl);
                        else {
                            // When the collected releases give no cover, the next step searches
                            // release groups by the first collected release id.
                            load(LOADER_GROUP_MBID, "reid:" + firstReleaseMbid);
                        }
                    } else {
                        // When no recording artist matched, fall back to the release-group search
                        // by the plain term, unless the term had no artist.
                        if (!"".equals(artist)) {
                            loadGroupForTerm();
                        }
                    }
                } else {
                    loadGroupForTerm();
                }
            } else {

                // Handles both release-group loaders. The results are first filtered to groups
                // whose artist resembles the searched one.
                List<ReleaseGroupInfo> releases = result.getReleaseGroupResults();
                releases = getRelevantReleaseGroups(releases);
                if (releases != null && releases.size() > 0) {

                    String coverUrl = MusicBrainzHelper.getCoverUrl(releases);
                    if (coverUrl != null) sendCoverUrl(coverUrl);
                    else {
                        // A failed release-id search falls back once to the term search. A failed
                        // term search ends the chain and sends "" as the cover URL.
                        if (loader.getId() == LOADER_GROUP_MBID && !"".equals(artist)) {
                            loadGroupForTerm();
                        } else {
                            sendCoverUrl("");
                        }
                    }
                } else {
                    if (loader.getId() == LOADER_GROUP_MBID && !"".equals(artist)) {
                        loadGroupForTerm();
                    } else {
                        sendCoverUrl("");
                    }
                }
            }

        } catch (Exception e) {
            Helper.sendException(activity, e);

        }
    }

    private void sendCoverUrl(String coverurl) {
        try {
            // A failure to persist the timestamp is only logged, and the message is still sent.
            Timestamp timestamp = TimestampHelper.getTimestamp(activity);
            timestamp.setCoverUrl(coverurl);
            TimestampHelper.persistTimestamp(activity, timestamp);
        } catch (Exception e) {
            Log.e("error", "Fehler", e);
        }
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("coverurl", coverurl);
        // term is the unencoded search text, so the receiver can tell which search the cover
        // belongs to.
        data.putString("term", term);
        msg.setData(data);
        msg.what = SET_COVER;
        if (resultHandler != null)
            resultHandler.sendMessage(msg);

    }


    /**
     * Keeps the release groups that have an artist whose normalized name contains, or is contained
     * in, the normalized searched artist. For example, "queen" matches "queenpaulrodgers". An
     * empty artist or a null list is returned unchanged. An exception during filtering returns the
     * groups collected so far.
     */
    private List<ReleaseGroupInfo> getRelevantReleaseGroups(List<ReleaseGroupInfo> releases) {
        List<ReleaseGroupInfo> returnReleases = new ArrayList<ReleaseGroupInfo>();
        Soundex sd = new Soundex();
        if (!"".equals(artist) && releases != null) {
            try {
                String nArtist = normalize(artist);

                for (ReleaseGroupInfo rginfo : releases) {
                    LinkedList<ReleaseArtist> rgArtistList = rginfo.getArtists();
                    for (ReleaseArtist ra : rgArtistList) {
                        String nRgArtist = normalize(ra.getName());
                        if (nRgArtist.contains(nArtist) || nArtist.contains(nRgArtist)) {
                            returnReleases.add(rginfo);
                            break;
                        }
                    }

                }
            } catch (Exception e) {
                Helper.sendException(activity, e);
            }
        } else {
            returnReleases = releases;
        }
        return returnReleases;
    }

    private void resetLoader() {
        LoaderManager lm = activity.getSupportLoaderManager();
        int[] loaderArray = {LOADER_GROUP, LOADER_GROUP_MBID, LOADER_RECORDING};
        for (int loaderId : loaderArray) {
            if (lm.getLoader(loaderId) != null) {
                try {
                    // Loader.reset stops the loader and discards its data, so callbacks from the
                    // previous lookup's loaders no longer arrive.
                    lm.getLoader(loaderId).reset();
                } catch (Exception e) {
                    Helper.sendException(activity, e);
                }
            }
        }
    }

    // lower case, strips accents, punctuation and whitespace
    private String normalize(String inString) {
        String returnString = inString;
        if (inString != null && inString.length() != 0)
            returnString = Normalizer.normalize(inString.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}|[^\\w\\s]", "").replaceAll("[\\s-]+", " ").trim().replaceAll("\\s", "-").replaceAll("-", "");
        return returnString;
    }

}
