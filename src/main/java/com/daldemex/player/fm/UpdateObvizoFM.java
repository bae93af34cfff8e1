/*
 * Shows an explanatory HTML text with a single Start button. Pressing the button opens a progress
 * dialog and runs UpdateTask. The task refreshes the FM station data from a location built from
 * two preference values, closes this activity, opens FMSearch and dismisses the dialog. The dialog
 * lives in a field shared by the click handler and the task. Menu creation and menu selection are
 * both delegated to ActionHelper.
 */
package com.daldemex.player.fm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;

public class UpdateObvizoFM extends Activity {

	private static final int START_ACTIVITY=0;
	
	private Folder folder;
	private boolean isFirstrun=false;
	@SuppressWarnings("unused")	
	private FolderDbAdapter dbAdapter;
	private ObvizoPreferences pref;
	private Texte t;
	private EditText titleEdit;
	private TextView directory;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    pref= ObvizoPreferences.getInstance(this);
	    setContentView(R.layout.text_1button);
	    
	    // t must be set here because the click handler later reads the dialog texts from it.
	    t=pref.getTexte();
	    Spanned text=Html.fromHtml(t.get(T.TEXT_REFRESH_OBVIZO));
	    TextView textBody=(TextView)findViewById(R.id.text_body);
	    textBody.setText(text);
	    
	    findViewById(R.id.layout_header).setVisibility(View.GONE);
	    
	   
	    Button buttonStart=(Button)findViewById(R.id.button1);
	    // The button label is a fixed literal and is not taken from Texte.
	    buttonStart.setText("Start");	    
	    buttonStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog theme is applied only while the progress dialog is created, and
				// pref.resetTheme restores it afterwards.
				Helper.setDialogTheme(UpdateObvizoFM.this);
				// The final arguments make the dialog indeterminate and not cancelable, so it
				// stays until the task dismisses it.
				pd = ProgressDialog.show(UpdateObvizoFM.this, t.get(T.MESSAGE_PLEASE_WAIT),t.get(T.MESSAGE_REFRESH_FM), true,false);
				pref.resetTheme();
				// The update runs through AsyncTask rather than inside the click handler.
				new UpdateTask().execute();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		ActionHelper.createOptionMenu(this, menu);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		ActionHelper.startMenuActivity(this, item.getItemId());			
		return true;
	}
	
	/**
	 * The click handler assigns pd before starting the task, so the task can dismiss it.
	 */
	private ProgressDialog pd;
	private class UpdateTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			FmDbAdapter fmAdapter = new FmDbAdapter();
			fmAdapter.open(UpdateObvizoFM.this);
			// The source location is the concatenation of the home value and its extension from
			// the preferences.
			fmAdapter.updateObvizoFM(pref.getObvizoHome()+pref.getObvizoHomeExt());
			fmAdapter.close();
			
			// FMSearch is started with request code START_ACTIVITY, and this activity is finished
			// both before and after that call.
			finish();
			Intent i=new Intent(UpdateObvizoFM.this,FMSearch.class);		
			startActivityForResult(i, START_ACTIVITY);
			pd.dismiss();
			finish();
			return null;
		}
		
	}
}
