/*
 * Searches MusicBrainz for releases matching a term in the background. The list of ReleaseInfo
 * comes back as a SUCCESS AsyncResult, or an IOException comes back as an EXCEPTION result.
 */
package com.daldemex.player.musicbrainz;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.MusicBrainzHelper;
import com.daldemex.player.musicbrainz.result.AsyncResult;
import com.daldemex.player.musicbrainz.result.LoaderStatus;

import java.io.IOException;
import java.util.List;

import org.musicbrainz.android.api.MusicBrainz;
import org.musicbrainz.android.api.data.ReleaseInfo;

/**
 * Loader to search for releases
 */
public class SearchReleaseLoader extends PersistingAsyncTaskLoader<AsyncResult<List<ReleaseInfo>>> {

    private MusicBrainz client;
    private String term;

    public SearchReleaseLoader(String term, DaldeMexApplication application) {
        super(application);
        client = MusicBrainzHelper.getWebClient();
        this.term = term;
    }

    @Override
    public AsyncResult<List<ReleaseInfo>> loadInBackground() {
        AsyncResult<List<ReleaseInfo>> result;
        try {
                data = new AsyncResult<>(LoaderStatus.SUCCESS, client.searchRelease(term));
                result = (AsyncResult)data;
        } catch (IOException e) {
            result = new AsyncResult<>(LoaderStatus.EXCEPTION, e);
        }
        return result;
    }
}
