/*
 * Stand-in for MusicBrainzWebClient of the MusicBrainz Android API library
 * (org.musicbrainz.android.api), which no registry serves. A small client of the MusicBrainz web
 * service (version 2, JSON): a search sends GET <base><entity>/?query=<query>&fmt=json with the
 * client's User-Agent and reads from the answer
 *   release-group: "release-groups"[] { "id", "artist-credit"[] }
 *   recording:     "recordings"[] { "artist-credit"[], "releases"[] { "id" } }
 *   release:       "releases"[]
 * where an artist credit is { "name", "joinphrase", "artist" { "name" } }.
 * The base address, ending in "/", is https://musicbrainz.org/ws/2/ unless the system property
 * musicbrainz.baseurl names another (a run points it at a server on 127.0.0.1).
 * Submitting and looking up ratings, tags and barcodes is not supported (nothing in the running
 * program calls it): those methods throw IOException.
 */
package org.musicbrainz.android.api.webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.musicbrainz.android.api.MusicBrainz;
import org.musicbrainz.android.api.data.RecordingInfo;
import org.musicbrainz.android.api.data.ReleaseArtist;
import org.musicbrainz.android.api.data.ReleaseGroupInfo;
import org.musicbrainz.android.api.data.ReleaseInfo;
import org.musicbrainz.android.api.data.Tag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Each search makes one blocking GET in search(), reads the whole body as UTF-8 in read() and
 * walks the parsed object with objects(), which yields nothing for an absent array and skips
 * entries that are not objects, so a short answer gives empty lists rather than errors. A non-200
 * status or a body that is not JSON becomes an IOException, and the connection is disconnected
 * either way.
 */
public class MusicBrainzWebClient implements MusicBrainz {

	public static final String BASE_URL_PROPERTY = "musicbrainz.baseurl";

	private static final int TIMEOUT = 10000;

	private final String userAgent;

	public MusicBrainzWebClient(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public List<ReleaseGroupInfo> searchReleaseGroup(String query) throws IOException {
		List<ReleaseGroupInfo> result = new ArrayList<ReleaseGroupInfo>();
		for (JSONObject group : objects(search("release-group", query), "release-groups")) {
			result.add(new ReleaseGroupInfo(group.optString("id"), getArtists(group)));
		}
		return result;
	}

	@Override
	public List<RecordingInfo> searchRecording(String query) throws IOException {
		List<RecordingInfo> result = new ArrayList<RecordingInfo>();
		for (JSONObject recording : objects(search("recording", query), "recordings")) {
			LinkedList<String> releaseMbids = new LinkedList<String>();
			for (JSONObject release : objects(recording, "releases")) {
				releaseMbids.add(release.optString("id"));
			}
			// The artist is the printed credit: credits A with join " & " and then B give "A & B".
			result.add(new RecordingInfo(new ReleaseArtist(getCreditedName(recording)), releaseMbids));
		}
		return result;
	}

	@Override
	public List<ReleaseInfo> searchRelease(String query) throws IOException {
		List<ReleaseInfo> result = new ArrayList<ReleaseInfo>();
		for (JSONObject release : objects(search("release", query), "releases")) {
			// Each hit gives an empty ReleaseInfo, so callers learn only how many releases
			// matched.
			result.add(new ReleaseInfo());
		}
		return result;
	}

	@Override
	public void submitBarcode(String releaseMbid, String barcode) throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public void submitRating(Entity type, String mbid, int rating) throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public float lookupRating(Entity type, String mbid) throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public void submitTags(Entity type, String mbid, Collection<String> tags) throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public List<Tag> lookupTags(Entity type, String mbid) throws IOException {
		throw new IOException("not supported");
	}

	/**
	 * Each artist of the entity's credit, by the artist's own name (the credited name if the
	 * answer has none).
	 */
	private LinkedList<ReleaseArtist> getArtists(JSONObject entity) {
		LinkedList<ReleaseArtist> artists = new LinkedList<ReleaseArtist>();
		for (JSONObject credit : objects(entity, "artist-credit")) {
			JSONObject artist = credit.optJSONObject("artist");
			String name = artist != null ? artist.optString("name") : "";
			artists.add(new ReleaseArtist(name.length() > 0 ? name : credit.optString("name")));
		}
		return artists;
	}

	/**
	 * The whole credit as printed: each credited name followed by its join phrase.
	 */
	private String getCreditedName(JSONObject entity) {
		StringBuilder name = new StringBuilder();
		for (JSONObject credit : objects(entity, "artist-credit")) {
			String creditName = credit.optString("name");
			JSONObject artist = credit.optJSONObject("artist");
			if (creditName.length() == 0 && artist != null) {
				creditName = artist.optString("name");
			}
			name.append(creditName).append(credit.optString("joinphrase"));
		}
		return name.toString();
	}

	/**
	 * The objects of the array under key; none when there is no such array.
	 */
	private static List<JSONObject> objects(JSONObject parent, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = parent.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				list.add(array.optJSONObject(i));
			}
		}
		return list;
	}

	private JSONObject search(String entity, String query) throws IOException {
		URL url = new URL(System.getProperty(BASE_URL_PROPERTY, "https://musicbrainz.org/ws/2/") + entity + "/?query=" + query + "&fmt=json");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("User-Agent", userAgent);
			connection.setRequestProperty("Accept", "application/json");
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("MusicBrainz answered " + status + " for " + url);
			}
			return new JSONObject(read(connection.getInputStream()));
		} catch (JSONException e) {
			throw new IOException("MusicBrainz answer for " + url + " is not JSON", e);
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
