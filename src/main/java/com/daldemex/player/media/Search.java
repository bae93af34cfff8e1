/*
 * Builds the first-letter search screen for one local media folder. The folder id comes from the
 * launching intent, the media database reports the letters found for that folder, and each of the
 * 27 buttons ("0" and a to z) is either wired to open DirList for its letter or recoloured and
 * left without a click listener. All database work happens inside onCreate: the adapter is opened,
 * the folder and its letter cursor are read, the cursor and adapter are closed, and only then are
 * the buttons prepared from the resulting set. The folder field loaded there is read again by
 * every button click.
 */
package com.daldemex.player.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.HashSet;

/**
 * Search - main screen. First letter search and selection
 * 
 */
public class Search extends Activity {
	/**
	 * Request code passed to startActivityForResult when DirList is launched.
	 */
	private static final int START_ACTIVITY = 0;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1;

	private ObvizoPreferences pref;

	/**
	 * Opened and closed within onCreate only; no connection stays open while the screen is shown.
	 */
	private MediaDbAdapter dbAdapter;
	/**
	 * Set once in onCreate and read later by startMusikDirList, so click handlers depend on
	 * onCreate having loaded it.
	 */
	private Folder folder;

	protected final String prefix = "/mp3/";

	public Search() {
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = ObvizoPreferences.getInstance(this);

		getWindowManager().getDefaultDisplay().getOrientation();
		// Only ROTATION_0 selects the portrait layout; every other rotation gets the landscape
		// layout. Both layouts must hold the same button ids, because the lookups below do not
		// check which layout is active.
		if (getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
			setContentView(R.layout.search_portrait);
		} else {
			setContentView(R.layout.search_landscape);
		}

		final Gallery gal_footer = (Gallery) findViewById(R.id.gallery_footer);
		MenuHelper menuHelper = new MenuHelper(this,
				MenuHelper.EntryType.LASTMEDIA);
		menuHelper.initGallery(gal_footer, MenuHelper.MenuEntries.MEDIA);

		pref.getTexte();

		Intent i = getIntent();
		// Falls back to folder id 0 when the intent carries no "folderid" extra.
		int folderid = i.getIntExtra("folderid", 0);

		dbAdapter = new MediaDbAdapter();
		dbAdapter.open(this);
		folder = dbAdapter.getLocalFolder(folderid);
		// The cursor is consumed by getSearchLetterSet before it is closed, so the set must be
		// built before the close below.
		Cursor searchCursor = dbAdapter.getSearchLetters(folder);
		HashSet<String> searchHash = getSearchLetterSet(searchCursor);
		if (searchCursor != null) {
			searchCursor.close();
		}
		dbAdapter.close();

		// Each value must be one of the strings prepareButton knows. Any other value leaves its
		// button null, and setButtonListener then throws a NullPointerException.
		prepareButton("0", searchHash);
		prepareButton("a", searchHash);
		prepareButton("b", searchHash);
		prepareButton("c", searchHash);
		prepareButton("d", searchHash);
		prepareButton("e", searchHash);
		prepareButton("f", searchHash);
		prepareButton("g", searchHash);
		prepareButton("h", searchHash);
		prepareButton("i", searchHash);
		prepareButton("j", searchHash);
		prepareButton("k", searchHash);
		prepareButton("l", searchHash);
		prepareButton("m", searchHash);
		prepareButton("n", searchHash);
		prepareButton("o", searchHash);
		prepareButton("p", searchHash);
		prepareButton("q", searchHash);
		prepareButton("r", searchHash);
		prepareButton("s", searchHash);
		prepareButton("t", searchHash);
		prepareButton("u", searchHash);
		prepareButton("v", searchHash);
		prepareButton("w", searchHash);
		prepareButton("x", searchHash);
		prepareButton("y", searchHash);
		prepareButton("z", searchHash);
	}

	/**
	 * Opens DirList for one letter with three extras: the letter as "filter", the FIRSTLETTER
	 * search type as a string, and the current folder's id, so the list is limited to the same
	 * folder this screen was built for.
	 */
	private void startMusikDirList(String filter) {
		Intent preferencesActivity = new Intent(this, DirList.class);
		preferencesActivity.putExtra("filter", filter);
		preferencesActivity.putExtra("searchtype",
				MediaDbAdapter.SearchType.FIRSTLETTER.toString());
		preferencesActivity.putExtra("folderid", folder.getId());
		startActivityForResult(preferencesActivity, START_ACTIVITY);
	}

	/**
	 * Diese Methode ermittelt die Suchbuchstaben, die in keinem der vom
	 * Cursor gelieferten Strings vorkommen.
	 * 
	 * @param cursor
	 * @return
	 */
	private HashSet<String> getSearchLetterSet(Cursor cursor) {
		// Starts with all 27 candidates and removes each one that is seen. What remains are the
		// letters that occur in none of the cursor's strings.
		HashSet<String> checkSearchLettersSet = new HashSet<String>();

		// Alle möglichen Suchbuchstaben vorbelegen
		checkSearchLettersSet.add("0");
		checkSearchLettersSet.add("a");
		checkSearchLettersSet.add("b");
		checkSearchLettersSet.add("c");
		checkSearchLettersSet.add("d");
		checkSearchLettersSet.add("e");
		checkSearchLettersSet.add("f");
		checkSearchLettersSet.add("g");
		checkSearchLettersSet.add("h");
		checkSearchLettersSet.add("i");
		checkSearchLettersSet.add("j");
		checkSearchLettersSet.add("k");
		checkSearchLettersSet.add("l");
		checkSearchLettersSet.add("m");
		checkSearchLettersSet.add("n");
		checkSearchLettersSet.add("o");
		checkSearchLettersSet.add("p");
		checkSearchLettersSet.add("q");
		checkSearchLettersSet.add("r");
		checkSearchLettersSet.add("s");
		checkSearchLettersSet.add("t");
		checkSearchLettersSet.add("u");
		checkSearchLettersSet.add("v");
		checkSearchLettersSet.add("w");
		checkSearchLettersSet.add("x");
		checkSearchLettersSet.add("y");
		checkSearchLettersSet.add("z");

		// Vorkommende Buchstaben aus der Menge entfernen
		while (cursor.moveToNext()) {
			char[] textArray = cursor.getString(0).toCharArray();
			for (int i = 0; i < textArray.length; i++) {
				// Characters outside the 27 candidates are skipped; the contains check only
				// decides whether remove is called.
				if (checkSearchLettersSet.contains(Character
						.toString(textArray[i]))) {
					checkSearchLettersSet.remove(Character
							.toString(textArray[i]));
				}
			}
		}

		return checkSearchLettersSet;
	}

	/**
	 * Maps the value to its layout button through a fixed if-chain and hands it on to be wired.
	 * The lookup uses the layout chosen in onCreate, so it must run after setContentView.
	 */
	private Button prepareButton(String value, HashSet<String> searchHash) {
		Button b = null;
		if ("0".equals(value)) {
			b = (Button) findViewById(R.id.button0);
		} else if ("a".equals(value)) {
			b = (Button) findViewById(R.id.buttona);
		} else if ("b".equals(value)) {
			b = (Button) findViewById(R.id.buttonb);
		} else if ("c".equals(value)) {
			b = (Button) findViewById(R.id.buttonc);
		} else if ("d".equals(value)) {
			b = (Button) findViewById(R.id.buttond);
		} else if ("e".equals(value)) {
			b = (Button) findViewById(R.id.buttone);
		} else if ("f".equals(value)) {
			b = (Button) findViewById(R.id.buttonf);
		} else if ("g".equals(value)) {
			b = (Button) findViewById(R.id.buttong);
		} else if ("h".equals(value)) {
			b = (Button) findViewById(R.id.buttonh);
		} else if ("i".equals(value)) {
			b = (Button) findViewById(R.id.buttoni);
		} else if ("j".equals(value)) {
			b = (Button) findViewById(R.id.buttonj);
		} else if ("k".equals(value)) {
			b = (Button) findViewById(R.id.buttonk);
		} else if ("l".equals(value)) {
			b = (Button) findViewById(R.id.buttonl);
		} else if ("m".equals(value)) {
			b = (Button) findViewById(R.id.buttonm);
		} else if ("n".equals(value)) {
			b = (Button) findViewById(R.id.buttonn);
		} else if ("o".equals(value)) {
			b = (Button) findViewById(R.id.buttono);
		} else if ("p".equals(value)) {
			b = (Button) findViewById(R.id.buttonp);
		} else if ("q".equals(value)) {
			b = (Button) findViewById(R.id.buttonq);
		} else if ("r".equals(value)) {
			b = (Button) findViewById(R.id.buttonr);
		} else if ("s".equals(value)) {
			b = (Button) findViewById(R.id.buttons);
		} else if ("t".equals(value)) {
			b = (Button) findViewById(R.id.buttont);
		} else if ("u".equals(value)) {
			b = (Button) findViewById(R.id.buttonu);
		} else if ("v".equals(value)) {
			b = (Button) findViewById(R.id.buttonv);
		} else if ("w".equals(value)) {
			b = (Button) findViewById(R.id.buttonw);
		} else if ("x".equals(value)) {
			b = (Button) findViewById(R.id.buttonx);
		} else if ("y".equals(value)) {
			b = (Button) findViewById(R.id.buttony);
		} else if ("z".equals(value)) {
			b = (Button) findViewById(R.id.buttonz);
		}

		setButtonListener(b, value, searchHash);
		return b;
	}

	@SuppressLint("ResourceAsColor")
	private void setButtonListener(Button b, final String value,
			HashSet<String> searchHash) {
		// Letters left in the set appear in no entry of the folder, so their buttons only get a
		// text colour change and no listener, and tapping them does nothing. Letters that do occur
		// get a listener that opens DirList.
		if (searchHash.contains(value)) {
			b.setTextColor(R.color.solid_yellow);
		} else {
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured final value is the button's own letter and becomes DirList's
					// filter.
					startMusikDirList(value);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu is built by ActionHelper rather than here, so its entries match the
		// other screens that use the helper.
		ActionHelper.createOptionMenu(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item id is passed to ActionHelper, and the method returns true regardless
		// of the id.
		ActionHelper.startMenuActivity(this, item.getItemId());
		return true;
	}

}
