/*
 * Gives loaders a cache in the protected data field that survives stop and start and is cleared
 * only on reset.
 */
package com.daldemex.player.musicbrainz;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader that keeps its last result in data: a start delivers the kept result at once
 * and loads again only when there is none or the content changed. Subclasses decide what they
 * store in data.
 */
public abstract class PersistingAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    protected T data;

    public PersistingAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        // takeContentChanged runs first, so the change flag is cleared on every start. A kept
        // result is delivered first, and a fresh load follows only if the content changed.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
