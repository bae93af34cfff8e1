/*
 * Start screen of the music browser, with one button per starting character and a free-text
 * search. A character button opens MusikDirList with that character as its filter. The search
 * button opens MusikFileList with the typed text as the extended filter. Both routes hand over the
 * same fixed server address and "/mp3/" prefix as intent extras, which the child screens copy out
 * and pass on to MusikHelper. The options menu adds a Properties item that opens DirectoryPicker.
 */
package com.daldemex.player.musik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldemex.player.R;
import com.daldemex.player.preferences.DirectoryPicker;

public class Musik extends Activity {
	
	/**
	 * Server endpoint handed to the list screens as the "url" extra; their MusikHelper requests
	 * are sent to this address.
	 */
	protected final String url = "http://musik.example/apps/controller/start.jsp";
	/**
	 * Path prefix sent with every request as the "prefix" field, passed along through each child
	 * screen unchanged.
	 */
	protected final String prefix = "/mp3/";
	
    private EditText searchText;

	/**
	 * Request code for every activity this screen starts, so the codes cannot tell the child
	 * screens apart.
	 */
	private static final int ACTIVITY_CREATE = 0;
	/**
	 * Menu item ids built from Menu.FIRST upward, so the two items get distinct ids that
	 * onOptionsItemSelected switches on.
	 */
	private static final int MENU_PROPERTIES = Menu.FIRST;
	private static final int MENU_MOUNTPOINTS = Menu.FIRST + 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain searchtext, buttonSearch and every button id looked up below; a
		// missing id makes findViewById return null and the matching setOnClickListener call throw
		// a NullPointerException.
		setContentView(R.layout.search_portrait);
		
		searchText= (EditText) findViewById(R.id.searchtext);
		Button buttonSearch = (Button) findViewById(R.id.buttonSearch);

		// Each button below gets a listener that passes its own fixed one-character filter, for
		// example buttonb passes "b" and button0 passes "0".
		final Button button0 = (Button) findViewById(R.id.button0);
		final Button buttona = (Button) findViewById(R.id.buttona);
		final Button buttonb = (Button) findViewById(R.id.buttonb);
		final Button buttonc = (Button) findViewById(R.id.buttonc);
		final Button buttond = (Button) findViewById(R.id.buttond);
		final Button buttone = (Button) findViewById(R.id.buttone);
		final Button buttonf = (Button) findViewById(R.id.buttonf);
		final Button buttong = (Button) findViewById(R.id.buttong);
		final Button buttonh = (Button) findViewById(R.id.buttonh);
		final Button buttoni = (Button) findViewById(R.id.buttoni);
		final Button buttonj = (Button) findViewById(R.id.buttonj);
		final Button buttonk = (Button) findViewById(R.id.buttonk);
		final Button buttonl = (Button) findViewById(R.id.buttonl);
		final Button buttonm = (Button) findViewById(R.id.buttonm);
		final Button buttonn = (Button) findViewById(R.id.buttonn);
		final Button buttono = (Button) findViewById(R.id.buttono);
		final Button buttonp = (Button) findViewById(R.id.buttonp);
		final Button buttonq = (Button) findViewById(R.id.buttonq);
		final Button buttonr = (Button) findViewById(R.id.buttonr);
		final Button buttons = (Button) findViewById(R.id.buttons);
		final Button buttont = (Button) findViewById(R.id.buttont);
		final Button buttonu = (Button) findViewById(R.id.buttonu);
		final Button buttonv = (Button) findViewById(R.id.buttonv);
		final Button buttonw = (Button) findViewById(R.id.buttonw);
		final Button buttonz = (Button) findViewById(R.id.buttonz);
		
        // Character buttons use the one-argument overload, so extendedFilter is false and
        // MusikDirList is the screen opened.
        button0.setOnClickListener(new View.OnClickListener() {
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
        // The search button takes the other route, opening MusikFileList instead of the directory
        // list.
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The text is read at click time, not when the screen is built, so whatever is
            	// typed just before the tap is sent; an empty field sends "".
            	startMusikDirList(searchText.getText().toString(), true);
            }
        });            
        
	}

	/**
	 * Adds both items to group 0 in insertion order; returning true lets the menu be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_PROPERTIES, 0, "Properties");
        menu.add(0, MENU_MOUNTPOINTS, 0, "Mountpoints");
        return true;
    }	
	
	/**
	 * Returns true only for the two known ids, which tells the framework the selection was
	 * handled; any other id leaves bRet false so default handling can run.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
        	case MENU_PROPERTIES:
        		bRet = true;
        		startPreferences();
        		break;
	        case MENU_MOUNTPOINTS:
	        	bRet = true;
	        	break;
		}
		return bRet;
    }	
	
	/**
	 * Shorthand for the plain-filter route used by every character button.
	 */
	private void startMusikDirList(String filter) {
		startMusikDirList(filter, false);
	}
	
	/**
	 * Chooses the target screen and fills in all four extras, because both MusikDirList and
	 * MusikFileList read filter, extendedfilter, url and prefix from their intent. Exactly one of
	 * the two filter extras is non-empty: pressing b sends filter "b" with extendedfilter "",
	 * while searching for "abba" sends filter "" with extendedfilter "abba".
	 */
	private void startMusikDirList(String filter, boolean extendedFilter) {
		if (extendedFilter) {
			// Extended route: the typed text goes straight to the file list, skipping the
			// directory step.
			Intent i = new Intent(this, MusikFileList.class);
			i.putExtra("filter", "");
			i.putExtra("extendedfilter", filter);
			i.putExtra("url", url);
			i.putExtra("prefix", prefix);
			startActivityForResult(i, ACTIVITY_CREATE);
		} else {
			// Plain route: the filter goes to the directory list, where the user picks a directory
			// before any files are shown.
			Intent i = new Intent(this, MusikDirList.class);
			i.putExtra("filter", filter);
			i.putExtra("extendedfilter", "");
			i.putExtra("url", url);
			i.putExtra("prefix", prefix);
			startActivityForResult(i, ACTIVITY_CREATE);
		}
	}	
	
	/**
	 * Opens DirectoryPicker without extras, reusing the same request code as the list screens.
	 */
	private void startPreferences() {
		Intent i = new Intent(this, DirectoryPicker.class);
		startActivityForResult(i, ACTIVITY_CREATE);
	}

}
