/*
 * Submits an integer rating for the entity with the given type and mbid, then reads the rating
 * back from MusicBrainz and delivers it as a SUCCESS Float. An IOException from either call
 * becomes an EXCEPTION result. As with the other submit loaders, forceLoad in onStartLoading runs
 * the work as soon as the loader starts.
 */
package com.daldemex.player.musicbrainz;

import android.support.v4.content.AsyncTaskLoader;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.MusicBrainzHelper;
import com.daldemex.player.musicbrainz.result.AsyncResult;
import com.daldemex.player.musicbrainz.result.LoaderStatus;

import java.io.IOException;

import org.musicbrainz.android.api.MusicBrainz;
import org.musicbrainz.android.api.webservice.Entity;

/**
 * Loader to submit a new rating for an object.
 *
 */
public class SubmitRatingLoader extends AsyncTaskLoader<AsyncResult<Float>> {
    private MusicBrainz client;
    private Entity type;
    private String mbid;
    private int rating;

    public SubmitRatingLoader(Entity type, String mbid, int rating, DaldeMexApplication application) {
        super(application);

        client = MusicBrainzHelper.getWebClient();
        this.type = type;
        this.mbid = mbid;
        this.rating = rating;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public AsyncResult<Float> loadInBackground() {
        AsyncResult result;
        try {
            client.submitRating(type, mbid, rating);
            // The lookup runs only after submitRating returned without throwing, so the delivered
            // value is read after the submission. This local shadows the int rating field.
            Float rating = client.lookupRating(type, mbid);
            result = new AsyncResult<>(LoaderStatus.SUCCESS, rating);
        } catch (IOException e) {
            result = new AsyncResult<>(LoaderStatus.EXCEPTION, e);
        }
        return result;
    }
}
