/*
 * Presents a filterable list of media, radio stations and playlists, and refreshes it as the user
 * types or taps search. Text from the auto-complete provider or the search button has its dots
 * stripped, is put in a Message and is posted to handler. The handler stores it in listFilter and
 * calls fillList. fillList chooses its database query from searchResultType, which is read on
 * every refill, while selectedMenuEntry and isFMInsert are read only in onCreate. Returning from
 * another activity also refills the list.
 */
package com.daldemex.player;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.entities.SearchResultType;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.helper.MenuHelper.EntryType;
import com.daldemex.player.helper.MenuHelper.MenuEntries;
import com.daldemex.player.helper.TraceTime;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.AutoCompleteAdapter;
import com.daldemex.player.radio.player.adapter.SearchListAdapter;

import java.util.List;

public class SearchList extends ListActivity {

	/**
	 * Sets the gallery's entry type in onCreate. MEDIA gives LASTMEDIA, and any other value,
	 * including the default HOME, gives LASTRADIO.
	 */
	protected MenuEntries selectedMenuEntry = MenuEntries.HOME;

	private TextView directory;
	protected ObvizoPreferences pref;

	private List<FMStation> stationlist;
	private String rotateCountry = "USA";
	
	protected SearchResultType searchResultType = SearchResultType.ALL;
	

	private ImageButton buttonSearch;
	private ImageButton buttonClear;
	/**
	 * The current filter. It starts empty, and a non-empty value at onCreate is copied into the
	 * search box.
	 */
	private String listFilter = "";
	protected boolean isFMInsert = false;
	

	private AutoCompleteTextView searchText;

	private MediaDbAdapter dbAdapter;

	protected TraceTime trace = new TraceTime();

	private EditText titleEdit;
	private Texte t;
	
	private static final int ACTIVITY_START = 1;
	
	/**
	 * UPDATE_ONLY refills the list. UPDATE_AND_HIDE refills it too, then hides the soft keyboard
	 * and closes the suggestion drop-down.
	 */
	private static final int UPDATE_ONLY = 1;
	
	private static final int UPDATE_AND_HIDE = 2;

	/**
	 * This Handler is created as a field, so it is bound to the looper of the thread that builds
	 * the activity, and fillList runs there whichever thread posts the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A message without a "filter" entry sets listFilter to null.
			listFilter = msg.getData().getString("filter");
			fillList();

			if (msg.what == UPDATE_AND_HIDE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}

				searchText.dismissDropDown();
			}
			super.handleMessage(msg);
		}

	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		trace.log("start on Create");

		t = pref.getTexte();

		buttonClear = (ImageButton) findViewById(R.id.buttonClear);
		buttonClear.setVisibility(View.VISIBLE);
		buttonClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchText.setText("");
			}
		});
		searchText = (AutoCompleteTextView) findViewById(R.id.searchtext);

		searchText.setHint(t.get(T.HINT_MEDIA_SEARCHTEXT));
		if (listFilter != null && listFilter.length() > 0) {
			searchText.setText(listFilter);
		}
		
		AutoCompleteAdapter completeAdapter = new AutoCompleteAdapter(this);
		completeAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence input) {

				if (input != null) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					// Dots are first turned into '!' and then every '!' is removed, so both
					// characters vanish. For example, "a.b!c" becomes "abc".
					bundle.putString("filter", String.valueOf(input).replace(
							'.', '!').replaceAll("!", ""));
					message.setData(bundle);

					message.what = UPDATE_ONLY;
					handler.sendMessage(message);
				}

				// No cursor is returned. The provider only posts the typed text to handler, which
				// refills the list.
				return null;
			}

		});
		searchText.setAdapter(completeAdapter);
		searchText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {

					// Pressing Done on the keyboard runs the same search as the button. Returning
					// false lets the editor's default handling of the action continue.
					buttonSearch.performClick();

				}
				return false;
			}
		});
		searchText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				// The clear button is shown only while the search box has focus.
				if (arg1) {
					buttonClear.setVisibility(View.VISIBLE);

				} else {
					buttonClear.setVisibility(View.GONE);

				}

			}
		});
				
		EntryType type;
		
		switch (selectedMenuEntry){
		case MEDIA:
			type = EntryType.LASTMEDIA;
			break;
		default:
			type = EntryType.LASTRADIO;
				
		}			
		
		// The footer gallery is built only when isFMInsert is false.
		if (!isFMInsert){
			Gallery gallery = (Gallery) findViewById(R.id.gallery_footer);
			trace.log("before gallery");
			MenuHelper helper = new MenuHelper(this, type);
			
			helper.initGallery(gallery, selectedMenuEntry);
			trace.log("after gallery");
		}
		buttonSearch = (ImageButton) findViewById(R.id.buttonSearch);

		buttonSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InputMethodManager imm = (InputMethodManager) arg0.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}

				// An empty search box sends nothing, so the list keeps its previous filter.
				if (searchText.getText() != null && searchText.length() > 0) {

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("filter", String.valueOf(
							searchText.getText()).replace('.', '!').replaceAll(
							"!", ""));
					message.setData(bundle);

					message.what = UPDATE_ONLY;
					handler.sendMessage(message);

				}

			}
		});

		getListView().setClickable(true);
		// This hides any keyboard and suggestion list that are open once setup is done.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
					.getWindowToken(), 0);
		}

		searchText.dismissDropDown();

		trace.log("end searchlist on  Create");

	}

	/**
	 * Uses its own local MediaDbAdapter, not the field of the same name, and closes it right after
	 * the query. A searchResultType that matches no case leaves notes null, and
	 * setListAdapter(null) then clears the list.
	 */
	private void fillList() {
		MediaDbAdapter dbAdapter = new MediaDbAdapter();
		dbAdapter.open(this);

		SearchListAdapter notes = null;
		
		switch (searchResultType) {
		case ALL:
			notes = new SearchListAdapter(this, dbAdapter.getDirNameStationPlayList(listFilter, t), pref,
					listFilter);
			break;
		case MEDIA:
			notes = new SearchListAdapter(this, dbAdapter.getDirNameList(listFilter, t), pref,
					listFilter);
			break;		
		case RADIO:
			notes = new SearchListAdapter(this, dbAdapter.getStationList(listFilter, t), pref,
					listFilter);
			break;
		case PLAYLIST:
			notes = new SearchListAdapter(this, dbAdapter.getPlaylistList(listFilter, t), pref,
					listFilter);
			break;
			
		default:
			break;
		}
		dbAdapter.close();
		setListAdapter(notes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// The list is refilled for every activity that returns, whatever the request and result
		// codes.
		super.onActivityResult(requestCode, resultCode, intent);

		fillList();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Creating and handling the menu are both left to ActionHelper, and every selection is
		// reported as handled.
		ActionHelper.createOptionMenu(this, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		ActionHelper.startMenuActivity(this, item.getItemId());

	    return true;
	}
}
