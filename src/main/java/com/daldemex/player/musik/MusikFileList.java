/*
 * Fetches full paths from the server for the filters received in the intent and shows only the
 * part after the last slash of each path. Tapping a row starts MusikPlayer with that row's full
 * path appended to a fixed resource base. fileList keeps the full paths in the same order as the
 * rows, so a row position maps straight back to its path.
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

public class MusikFileList extends ListActivity {
	
	private static final int ACTIVITY_PLAY = 0;
	private String url = "";
	private String prefix = "";
	private String filter = "";
	private String extendedFilter = "";
	/**
	 * Full paths backing the rows; replaced by the fetched list in onPostExecute.
	 */
	ArrayList<String> fileList = new ArrayList<String>();

	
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
				// getFileAndDirlist keeps the paths whole, with at most 60 entries, so that the
				// full path is still available on click; trimming for display happens below.
				return (ArrayList<String>) MusikHelper.getFileAndDirlist(52, url, prefix, filter, extendedFilter);
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				fileList = result;
		        String[] fileArray = new String[fileList.size()];
		        for (int j=0 ; j < fileList.size(); j++) {
		        	try {
		        		// For example "/mp3/a/song.mp3" shows as "song.mp3"; with no slash,
		        		// lastIndexOf gives -1, so substring starts at 0 and the whole string is
		        		// kept.
		        		fileArray[j] = fileList.get(j).substring(fileList.get(j).lastIndexOf("/") + 1);
		        	} catch (Exception e) {}
		        }
		        setListAdapter(new ArrayAdapter<String>(MusikFileList.this, android.R.layout.simple_list_item_single_choice, fileArray));
			}
		}.execute();
        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, MusikPlayer.class);
		// The position indexes fileList directly, which is valid because the rows were built from
		// it in the same order; the full path is appended to the base.
		i.putExtra("mediaurl", "http://musik.example/apps/resources" + fileList.get(position));
		startActivityForResult(i, ACTIVITY_PLAY);
	}
	

}
