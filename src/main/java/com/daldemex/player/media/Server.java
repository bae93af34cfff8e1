/*
 * Shows the letter buttons plus a free-text search field and launches remote music lists from
 * them. A letter button opens MusikDirList with that letter as "filter" and an empty
 * "extendedfilter". The search button opens MusikFileList with an empty "filter" and the typed
 * text as "extendedfilter". Both kinds of launch also pass the fixed url and prefix extras. A
 * small options menu can open the main screen.
 */
package com.daldemex.player.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.main;
import com.daldemex.player.musik.MusikDirList;
import com.daldemex.player.musik.MusikFileList;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * Server - main screen. First letter search and selection
 * 
 */
public class Server extends Activity {
	/**
	 * Menu item ids, counted up from Menu.FIRST. They are matched in onOptionsItemSelected.
	 */
	private static final int MENU_PROPERTIES = Menu.FIRST;
	private static final int MENU_MOUNTPOINTS = Menu.FIRST + 1;
	private static final int MENU_DUMMY = Menu.FIRST + 2;
	/**
	 * Single request code shared by every activity this screen starts.
	 */
	private static final int ACTIVITY_CREATE = 0;

	private ObvizoPreferences pref;

	private EditText searchText;

	/**
	 * Passed unchanged as the "url" extra to both list screens.
	 */
	protected final String url = "http://music.example/apps/controller/start.jsp";

	/**
	 * Passed as the "prefix" extra alongside url on every launch.
	 */
	protected final String prefix = "/mp3/";

	public Server() {
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = ObvizoPreferences.getInstance(this);

		// Always uses the portrait search layout, whatever the device orientation.
		setContentView(R.layout.search_portrait);

		// Kept as a field so the search button's listener can read the text at click time.
		searchText = (EditText) findViewById(R.id.searchtext);
		Button buttonSearch = (Button) findViewById(R.id.buttonSearch);

		Button buttonNumbers = (Button) findViewById(R.id.button0);
		Button buttona = (Button) findViewById(R.id.buttona);
		Button buttonb = (Button) findViewById(R.id.buttonb);
		Button buttonc = (Button) findViewById(R.id.buttonc);
		Button buttond = (Button) findViewById(R.id.buttond);
		Button buttone = (Button) findViewById(R.id.buttone);
		Button buttonf = (Button) findViewById(R.id.buttonf);
		Button buttong = (Button) findViewById(R.id.buttong);
		Button buttonh = (Button) findViewById(R.id.buttonh);
		Button buttoni = (Button) findViewById(R.id.buttoni);
		Button buttonj = (Button) findViewById(R.id.buttonj);
		Button buttonk = (Button) findViewById(R.id.buttonk);
		Button buttonl = (Button) findViewById(R.id.buttonl);
		Button buttonm = (Button) findViewById(R.id.buttonm);
		Button buttonn = (Button) findViewById(R.id.buttonn);
		Button buttono = (Button) findViewById(R.id.buttono);
		Button buttonp = (Button) findViewById(R.id.buttonp);
		Button buttonq = (Button) findViewById(R.id.buttonq);
		Button buttonr = (Button) findViewById(R.id.buttonr);
		Button buttons = (Button) findViewById(R.id.buttons);
		Button buttont = (Button) findViewById(R.id.buttont);
		Button buttonu = (Button) findViewById(R.id.buttonu);
		Button buttonv = (Button) findViewById(R.id.buttonv);
		Button buttonw = (Button) findViewById(R.id.buttonw);
		Button buttonz = (Button) findViewById(R.id.buttonz);

		// Each letter listener calls the one-argument overload, which selects the first-letter
		// branch with extendedfilter false.
		buttonNumbers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("0");
			}
		});

		buttona.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("a");
			}
		});

		buttonb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("b");
			}
		});

		buttonc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("c");
			}
		});

		buttond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("d");
			}
		});

		buttone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("e");
			}
		});

		buttonf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("f");
			}
		});

		buttong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("g");
			}
		});

		buttonh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("h");
			}
		});

		buttoni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("i");
			}
		});

		buttonj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("j");
			}
		});

		buttonk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("k");
			}
		});

		buttonl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("l");
			}
		});

		buttonm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("m");
			}
		});

		buttonn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("n");
			}
		});

		buttono.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("o");
			}
		});

		buttonp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("p");
			}
		});

		buttonq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("q");
			}
		});

		buttonr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("r");
			}
		});

		buttons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("s");
			}
		});

		buttont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("t");
			}
		});

		buttonu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("u");
			}
		});

		buttonv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("v");
			}
		});

		buttonw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("w");
			}
		});

		buttonz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMusikDirList("z");
			}
		});

		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read when the button is pressed, so the current contents of the
				// field are sent, including an empty string if nothing was typed.
				startMusikDirList(searchText.getText().toString(), true);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item sits in its own group (0, 1, 2). Only the first title is localised through
		// pref; the other two are fixed strings.
		menu.add(0, MENU_PROPERTIES, 0, pref.getText(T.PREFERENCES));
		menu.add(1, MENU_MOUNTPOINTS, 0, "Übersicht");
		menu.add(2, MENU_DUMMY, 0, "Dummy");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Preferences and Dummy consume the selection without doing anything. Overview opens main.
		// Unknown ids return false so the framework's default menu handling continues.
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_PROPERTIES:
			break;
		case MENU_MOUNTPOINTS:
			Intent preferencesActivity = new Intent(this, main.class);
			startActivityForResult(preferencesActivity, ACTIVITY_CREATE);
			break;
		case MENU_DUMMY:
			break;
		default:
			result = false;
		}

		return result;
	}

	/**
	 * Letter mode: delegates with extendedfilter false.
	 */
	private void startMusikDirList(String filterchar) {
		startMusikDirList(filterchar, false);
	}

	/**
	 * Chooses the target by mode. Pressing "b" starts MusikDirList with filter "b" and
	 * extendedfilter "". Typing "rock" and searching starts MusikFileList with filter "" and
	 * extendedfilter "rock". Both intents carry url and prefix.
	 */
	private void startMusikDirList(String filterchar, boolean extendedfilter) {
		if (extendedfilter) {
			Intent i = new Intent(this, MusikFileList.class);
			i.putExtra("filter", "");
			i.putExtra("extendedfilter", filterchar);

			i.putExtra("url", url);
			i.putExtra("prefix", prefix);

			startActivityForResult(i, ACTIVITY_CREATE);
		} else {
			Intent i = new Intent(this, MusikDirList.class);
			i.putExtra("filter", filterchar);
			i.putExtra("extendedfilter", "");

			i.putExtra("url", url);
			i.putExtra("prefix", prefix);

			startActivityForResult(i, ACTIVITY_CREATE);
		}
	}
}
