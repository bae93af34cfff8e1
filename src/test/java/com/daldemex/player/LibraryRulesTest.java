/*
 * Checks two rules through the program's own classes: the text lookup of ObvizoPreferences after
 * Language's German button, and how FmDbAdapter stores and finds a station's stream address. Both
 * tests use the Robolectric application alone, without PhoneStart's device setup.
 */
package com.daldemex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.preferences.Language;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.google.gson.Gson;
import com.obvizo.library.i18n.T;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the maker's library and of the station store, through the program's code that uses
 * them: the German texts with their English fallback, and the stored form of a stream address.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	@Test
	public void germanTextsFallBackToEnglish() {
		Context app = RuntimeEnvironment.getApplication();
		// The language is set by clicking Language's real German button, so it is stored the way
		// the app stores it before ObvizoPreferences reads it.
		Robolectric.buildActivity(Language.class).setup().get().findViewById(R.id.button_german).performClick();

		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		assertEquals("Sprache", pref.getText(T.LANGUAGE));
		// no German text: the English one
		assertEquals("Shortlist", pref.getText(T.SHORTLIST));
	}

	@Test
	public void stationUrlIsStoredEncodedAndReadBack() {
		Context app = RuntimeEnvironment.getApplication();
		// The address holds an apostrophe, query characters and a non-ASCII letter, the characters
		// a quoted SQL string or an encoding is most likely to alter.
		String url = "http://127.0.0.1:8000/radio/1.m3u?name=O'Neil&genre=\u00fcber";
		FmDbAdapter db = new FmDbAdapter();
		db.open(app);
		db.initObvizoFM("");
		// a station as the sync brings it, then its address as the radio service corrects it
		FMStation station = new Gson().fromJson("{\"syncid\":501,\"syncState\":\"ACTIVE\",\"name\":\"Radio Eins\","
				+ "\"url\":\"AA\",\"country\":\"DEU\",\"format\":\"MP3\"}", FMStation.class);
		db.persistStationFromSync(station);
		station.setUrl(url);
		db.updateFMStationUrl(station);

		// The lookup takes the plain address, so getFMStation must bring it into the stored form
		// before matching.
		FMStation found = db.getFMStation(url);
		db.close();
		assertEquals(501, found.getId());
		// The stored url must start as the sync's did and show neither the plain address nor its
		// apostrophe; getDecrUrl must give the plain address back exactly.
		assertTrue(found.getUrl().startsWith("AA"));
		assertFalse(found.getUrl().contains(url));
		assertFalse(found.getUrl().contains("'"));
		assertEquals(url, found.getDecrUrl());
	}
}
