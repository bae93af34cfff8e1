/*
 * Performs no lookup of its own. The constructor only stores the artist mbid and wiki page name,
 * and loadInBackground returns whatever is held in the data field inherited from
 * PersistingAsyncTaskLoader, or null if reading it throws IllegalStateException.
 */
package com.daldemex.player.musicbrainz.external;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.musicbrainz.PersistingAsyncTaskLoader;
import com.daldemex.player.musicbrainz.external.result.ArtistBio;

/**
 * Loader that returns the persisted artist biography
 */
public class ArtistBioLoader extends PersistingAsyncTaskLoader<ArtistBio> {
    private String mbid;
    private String wikiPageName;

    public ArtistBioLoader(String mbid, String wikiPageName, DaldeMexApplication application) {
        super(application);

        this.mbid = mbid;
        this.wikiPageName = wikiPageName;
    }

    @Override
    public ArtistBio loadInBackground() {
        ArtistBio result;
        try {
            result = data;
        } catch(IllegalStateException e){
            result = null;
        }
        return result;
    }
}
