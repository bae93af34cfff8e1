/*
 * Submits one barcode for the release identified by mbid to MusicBrainz as soon as the loader
 * starts. It reports SUCCESS with no value, or EXCEPTION carrying the IOException.
 */
package com.daldemex.player.musicbrainz;

import android.support.v4.content.AsyncTaskLoader;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.MusicBrainzHelper;
import com.daldemex.player.musicbrainz.result.AsyncResult;
import com.daldemex.player.musicbrainz.result.LoaderStatus;

import java.io.IOException;

import org.musicbrainz.android.api.MusicBrainz;

/**
 * Adds a barcode to a release on MusicBrainz
 */
public class SubmitBarcodeLoader extends AsyncTaskLoader<AsyncResult<Void>> {
    private MusicBrainz client;
    private String mbid;
    private String barcode;

    public SubmitBarcodeLoader(String mbid, String barcode, DaldeMexApplication application) {
        super(application);
        client = MusicBrainzHelper.getWebClient();
        this.mbid = mbid;
        this.barcode = barcode;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // The base onStartLoading does not itself trigger a load, so forceLoad is what actually
        // runs loadInBackground. No earlier result is checked here, so every start sends the
        // submission again.
        forceLoad();
    }

    @Override
    public AsyncResult<Void> loadInBackground() {
        AsyncResult<Void> result;
        try {
            client.submitBarcode(mbid, barcode);
            result = new AsyncResult<>(LoaderStatus.SUCCESS);
        } catch (IOException e) {
            result = new AsyncResult<>(LoaderStatus.EXCEPTION, e);
        }
        return result;
    }
}
