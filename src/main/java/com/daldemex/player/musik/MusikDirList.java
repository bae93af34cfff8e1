/*
 * Shows the directory names the server returns for the filters received in the intent, and opens
 * MusikFileList for a tapped name. onCreate copies the four extras into fields before starting the
 * background fetch, because both the task and the click handler read them. The list stays empty
 * until onPostExecute sets the adapter.
 */
package com.daldemex.player.musik;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MusikDirList extends ListActivity {
	
	private static final int ACTIVITY_CREATE = 0;
	/**
	 * Equal to ACTIVITY_CREATE; used only as the request code when starting the file list.
	 */
	private static final int ACTIVITY_FILELIST = 0;
	private String url = "";
	private String prefix = "";
	private String filter = "";
	private String extendedFilter = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		filter = i.getStringExtra("filter");
		extendedFilter = i.getStringExtra("extendedfilter");
		url = i.getStringExtra("url");
		prefix = i.getStringExtra("prefix");
		// The server is asked off the UI thread; the list is set when the answer is there.
		new AsyncTask<Object, Object, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Object... params) {
				// getDirlist builds an ArrayList, so the cast holds. It keeps at most the first 60
				// names, and if parsing fails it returns whatever it collected so far, so fileList
				// is not null.
				return (ArrayList<String>) MusikHelper.getDirlist(53, url, prefix, filter, extendedFilter);
			}

			@Override
			protected void onPostExecute(ArrayList<String> fileList) {
				String[] fileArray = fileList.toArray(new String[fileList.size()]);
				// Names are shown exactly as received; unlike the file list, no path trimming is
				// done here.
				setListAdapter(new ArrayAdapter<String>(MusikDirList.this, android.R.layout.simple_list_item_single_choice, fileArray));
			}
		}.execute();
        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        // Rows use the single-choice layout, but the list is set to allow several checked rows at
        // once.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, MusikFileList.class);
		// The tapped row's text becomes the file list's filter and the extended filter is sent
		// empty, so the file list fetches by that name alone.
		i.putExtra("filter", (String)l.getItemAtPosition(position));
		i.putExtra("extendedfilter", "");
		i.putExtra("url", url);
		i.putExtra("prefix", prefix);
		startActivityForResult(i, ACTIVITY_FILELIST);
	}


}
