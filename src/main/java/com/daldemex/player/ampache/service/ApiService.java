/*
 * Retrofit builds an implementation of these methods. Each method returns a Call that the caller
 * runs, and the converter fills the typed reply class. getAuth comes first, and its token is sent
 * as auth in the other three calls.
 */
package com.daldemex.player.ampache.service;

import com.daldemex.player.ampache.entities.Albums;
import com.daldemex.player.ampache.entities.Artists;
import com.daldemex.player.ampache.entities.AuthResult;
import com.daldemex.player.ampache.entities.Songs;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The Ampache XML API. The base url is the server's ".../server/" directory (AmpacheServer adds
 * "/server" when the first handshake fails).
 */
public interface ApiService {

	/**
	 * passphrase = sha256(timestamp + sha256(password)); the answer carries the session token.
	 */
	@GET("xml.server.php?action=handshake")
	Call<AuthResult> getAuth(@Query("timestamp") String timestamp, @Query("user") String user, @Query("auth") String passphrase);

	/**
	 * offset and limit page the song list; for example, offset 0 with limit 100, then offset 100.
	 * lastUpdate is sent as the update parameter.
	 */
	@GET("xml.server.php?action=songs")
	Call<Songs> getSongs(@Query("auth") String auth, @Query("update") String lastUpdate, @Query("offset") int offset, @Query("limit") int limit);

	@GET("xml.server.php?action=albums")
	Call<Albums> getAlbums(@Query("auth") String auth, @Query("update") String lastUpdate);

	@GET("xml.server.php?action=artists")
	Call<Artists> getArtists(@Query("auth") String auth, @Query("update") String lastUpdate);
}
