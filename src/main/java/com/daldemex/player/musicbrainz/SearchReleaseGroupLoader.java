/*
 * Searches MusicBrainz for release groups matching a text term on a background thread. The outcome
 * is wrapped in an AsyncResult: either SUCCESS holding SearchResults of type RELEASE_GROUP, or
 * EXCEPTION holding whatever was thrown.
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
 * Loader to search for release groups
 */
public class SearchReleaseGroupLoader extends PersistingAsyncTaskLoader<AsyncResult<SearchResults>> {
    private MusicBrainz client;
    private String term;

    public SearchReleaseGroupLoader(String term, DaldeMexApplication application) {
        super(application);
        client = MusicBrainzHelper.getWebClient();
        this.term = term;
    }

    @Override
    public AsyncResult<SearchResults> loadInBackground() {
        AsyncResult<SearchResults> result;
        try {
            SearchResults rv = new SearchResults(SearchResults.SearchType.RELEASE_GROUP, client.searchReleaseGroup(term));
            // The success result is kept in the inherited data field before being returned.
            // Failures, caught below as any Exception, are returned without being stored there.
            data = new AsyncResult<>(LoaderStatus.SUCCESS, rv);
            result = (AsyncResult)data;
        } catch (Exception e) {
            Log.e("error", "Fehler", e);
            result = new AsyncResult<>(LoaderStatus.EXCEPTION, e);
        }
        return result;
    }
}
