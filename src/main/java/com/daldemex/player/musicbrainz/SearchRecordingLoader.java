/*
 * Runs one MusicBrainz recording search for a fixed term in the background and wraps the list, as
 * a RECORDING SearchResults, in an AsyncResult.
 */
package com.daldemex.player.musicbrainz;

import android.util.Log;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.MusicBrainzHelper;
import com.daldemex.player.musicbrainz.result.AsyncResult;
import com.daldemex.player.musicbrainz.result.LoaderStatus;
import com.daldemex.player.musicbrainz.result.SearchResults;

import org.musicbrainz.android.api.MusicBrainz;

/**
 * Loader to search for recordings
 */
public class SearchRecordingLoader extends PersistingAsyncTaskLoader<AsyncResult<SearchResults>> {
    private MusicBrainz client;
    private String term;

    public SearchRecordingLoader(String term, DaldeMexApplication application) {
        super(application);
        // The client is fetched once per loader and reused for every load of this term.
        client = MusicBrainzHelper.getWebClient();
        this.term = term;
    }

    @Override
    public AsyncResult<SearchResults> loadInBackground() {
        AsyncResult<SearchResults> result;
        try {
            SearchResults rv = new SearchResults(SearchResults.SearchType.RECORDING, client.searchRecording(term));
            // Only a successful search is stored in the inherited data field.
            data = new AsyncResult<>(LoaderStatus.SUCCESS, rv);
            result = data;
        } catch (Exception e) {
            Log.e("error", "Fehler", e);
            result = new AsyncResult<>(LoaderStatus.EXCEPTION, e);
        }
        return result;
    }
}
