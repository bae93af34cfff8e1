/*
 * Submits tags for the entity with the given type and mbid, then reads that entity's tags back and
 * delivers the list as a SUCCESS result. An IOException from either call becomes an EXCEPTION
 * result. Loading begins as soon as the loader is started, through forceLoad in onStartLoading.
 */
package com.daldemex.player.musicbrainz;

import android.support.v4.content.AsyncTaskLoader;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.MusicBrainzHelper;
import com.daldemex.player.musicbrainz.result.AsyncResult;
import com.daldemex.player.musicbrainz.result.LoaderStatus;

import java.io.IOException;
import java.util.List;

import org.musicbrainz.android.api.MusicBrainz;
import org.musicbrainz.android.api.data.Tag;
import org.musicbrainz.android.api.util.WebServiceUtils;
import org.musicbrainz.android.api.webservice.Entity;

/**
 * Loader to submit new tags for an object
 */
public class SubmitTagsLoader extends AsyncTaskLoader<AsyncResult<List<Tag>>> {
    private MusicBrainz client;
    private Entity type;
    private String mbid;
    private String tags;

    public SubmitTagsLoader(Entity type, String mbid, String tags, DaldeMexApplication application) {
        super(application);

        client = MusicBrainzHelper.getWebClient();
        this.type = type;
        this.mbid = mbid;
        this.tags = tags;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public AsyncResult<List<Tag>> loadInBackground() {
        // WebServiceUtils turns the single comma separated input string into a list of tags before
        // submission. This runs outside the try, so anything it throws is not wrapped in an
        // EXCEPTION result.
        List<String> tagList = WebServiceUtils.sanitiseCommaSeparatedTags(tags);
        AsyncResult result;

        try {
            client.submitTags(type, mbid, tagList);
            // This local list shadows the tags string field.
            List<Tag> tags = client.lookupTags(type, mbid);
            result = new AsyncResult<>(LoaderStatus.SUCCESS, tags);
        } catch (IOException e) {
            result = new AsyncResult<>(LoaderStatus.EXCEPTION, e);
        }
        return result;
    }
}
