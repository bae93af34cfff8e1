/*
 * Supplies MusicBrainz web clients and finds cover art. getCoverUrl turns MusicBrainz IDs into
 * cover-art URLs through CoverArt, probes them over HTTP and returns the first one that answers
 * with status 200.
 */
package com.daldemex.player.helper;

import android.app.Application;
import android.util.Log;

import com.daldemex.player.musicbrainz.util.CoverArt;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.musicbrainz.android.api.MusicBrainz;
import org.musicbrainz.android.api.data.ReleaseGroupInfo;
import org.musicbrainz.android.api.webservice.MusicBrainzWebClient;

public class MusicBrainzHelper extends Application {

	private static final String USER_AGENT = "MBAndroid";

	/**
	 * Builds a new client on each call, identified by USER_AGENT.
	 */
	public static MusicBrainz getWebClient() {
		return new MusicBrainzWebClient(USER_AGENT);
	}

	public static String getUserAgent() {
		return USER_AGENT;
	}

	/**
	 * Collects the IDs of the given release groups and probes their release-group front covers. An
	 * empty list yields null.
	 */
	public static String getCoverUrl(List<ReleaseGroupInfo> releases) {
		List<String> mbids = new ArrayList<String>();
		for (ReleaseGroupInfo releaseGroupInfo : releases) {
			mbids.add(releaseGroupInfo.getMbid());
		}
		return getCoverUrl(mbids, true);
	}

	public static String getCoverUrl(List<String> mbids, boolean releaseGroup) {
		String mbidUrl;
		int counter = 0;
		String returnUrl = null;
		// A fresh client with 1.5 second connect and read timeouts is built for each ID. Setting
		// http.keepAlive changes a process-wide system property.
		for (String mbid : mbids) {

			Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
			Scheme ftp = new Scheme("ftp", PlainSocketFactory.getSocketFactory(), 21);

			SchemeRegistry sr = new SchemeRegistry();
			sr.register(http);
			sr.register(ftp);

			System.setProperty("http.keepAlive", "false");

			HttpParams httpParams = new BasicHttpParams();
			HttpContext httpContext = new BasicHttpContext();

			HttpConnectionParams.setConnectionTimeout(httpParams, 1500);
			HttpConnectionParams.setSoTimeout(httpParams, 1500);

			HttpClient httpclient = new DefaultHttpClient(new IcyClientConnManager(httpParams, sr), httpParams);

			if (releaseGroup == true) {
				mbidUrl = CoverArt.getGroupFront(mbid);
			} else {
				mbidUrl = CoverArt.getReleaseFront(mbid);
			}

			// At most five URLs are requested. A 200 sets counter to 1000 so later IDs are
			// skipped: with seven IDs and a hit on the third, the fourth to seventh are never
			// fetched. A failed request is logged and the next ID is tried.
			if (counter < 5) {
				counter++;
				try {

					HttpGet httpget = new HttpGet(mbidUrl);

					HttpResponse res = httpclient.execute(httpget, httpContext);

					int result = res.getStatusLine().getStatusCode();

					if (result == 200) {
						returnUrl = mbidUrl;
						counter = 1000;
					}

				} catch (Exception ex) {
					Log.e("error", "Fehler", ex);
				}
			}

		}

		// Stays null when no probed URL returned 200.
		return returnUrl;
	}
}
