/*
 * Builds the rows of a settings navigation menu and turns a tap on a row into an action. The
 * constructor fills menuList once from the preference texts and sync settings, adding optional
 * entries depending on the market and Helper.isHomeplace. getView and getDropDownView both render
 * rows through createViewFromResource, which tags each row with its position for a click switch
 * that starts an activity or shows a dialog. The local media scan runs in a fixed order: the
 * handler starts and binds MediaInsertService, the connection calls startLokal once bound, and a
 * delayed message later opens HomeActivity.
 */
package com.daldemex.player.preferences.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.MenuEntry;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.IMediaInsertService;
import com.daldemex.player.helper.MediaInsertService;
import com.daldemex.player.preferences.Activate;
import com.daldemex.player.preferences.AmpacheServer;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.Feedback;
import com.daldemex.player.preferences.Language;
import com.daldemex.player.preferences.LinkCheck;
import com.daldemex.player.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends BaseAdapter {
	private View.OnClickListener onClickRechts;
	private IMediaInsertService insertService = null;
	protected Context mContext;
	protected LayoutInflater layoutInflater;
	protected MenuEntry menuEntry;
	protected List<MenuEntry> menuList;
	/**
	 * Message codes for mHandler: START_SERVICE runs the service sequence, and any other what
	 * value, START_HOME included, opens HomeActivity.
	 */
	private final int START_HOME=1;
	private final int START_SERVICE=2;

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the adapter.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
            if (msg.what == START_SERVICE){
				Intent insertIntent=new Intent(mContext, MediaInsertService.class);
				// The intent returned by Helper replaces the original, so the action has to be set
				// on the returned one.
				insertIntent=Helper.createExplicitFromImplicitIntent(mContext, insertIntent);
				insertIntent.setAction("com.daldemex.player.helper.MEDIAINSERT_SERVICE");
				mContext.startService(insertIntent);
				// Because the service is also started, it keeps running after this binding is
				// released.
				mContext.bindService(insertIntent, mConnection,Context.BIND_AUTO_CREATE);
				// HomeActivity opens three seconds later whether or not the binding has connected
				// by then.
				mHandler.sendEmptyMessageDelayed(START_HOME, 3000);
            }else{
            	Intent i=new Intent(mContext, HomeActivity.class);
            	mContext.startActivity(i);
            }			
		}		
	};	
	
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try{
            	// insertService is non-null only between this callback and onServiceDisconnected.
            	insertService=IMediaInsertService.Stub.asInterface(service);
            	insertService.startLokal();
            	Helper.showMessage(NavigationAdapter.this.mContext, ObvizoPreferences.getInstance(NavigationAdapter.this.mContext).getText(T.MESSAGE_BACKGROUND_SYNC));
            }catch (Exception e1){
            	Helper.sendException(mContext, e1);
            	Log.e("error", "Fehler", e1);
			}
        }
        public void onServiceDisconnected(ComponentName className) {
        	insertService=null;
        }
	};	
	
	/**
	 * List constructor.
	 * 
	 * @param context
	 *            Context.
	 * @param layoutInflater
	 *            Inflater for the menu rows.
	 */
	public NavigationAdapter(Context context, LayoutInflater layoutInflater) {
		this.mContext = context;
		this.layoutInflater = layoutInflater;
		ObvizoPreferences pref=ObvizoPreferences.getInstance(mContext);
		SyncPreference syncPref=pref.getSyncPreference();
		this.menuList = new ArrayList<MenuEntry>();
		// The order of these adds fixes each entry's position, and the position switch in
		// createViewFromResource relies on it, so inserting an entry shifts every later case.
		menuList.add(new MenuEntry(R.drawable.transparent_background, pref.getText(T.LANGUAGE)));
		menuList.add(new MenuEntry(R.drawable.transparent_background, "Feedback"));
		menuList.add(new MenuEntry(R.drawable.transparent_background, pref.getText(T.SEARCH_FILTER)));
		menuList.add(new MenuEntry(R.drawable.transparent_background, pref.getText(T.LOCAL_MEDIA_FILES)));
		menuList.add(new MenuEntry(R.drawable.transparent_background, "Ampache Server"));
		
		// GOOGLE is used when getMarket throws, so the more-apps entry is shown unless the market
		// reads as AMAZON or YANDEX.
		SyncPreference.Market market=SyncPreference.Market.GOOGLE;
		try{
			market=syncPref.getMarket();
		}catch(Exception e){
			market=SyncPreference.Market.GOOGLE;
		}
		
		if (market!=SyncPreference.Market.AMAZON && market!=SyncPreference.Market.YANDEX)
			menuList.add(new MenuEntry(R.drawable.transparent_background, pref.getText(T.MORE_APPS)));
		
		// The coverart label is built from the setting at construction time; the case 8 handlers
		// finish the activity and open HomeActivity, so the menu is rebuilt with the new label.
		if (Helper.isHomeplace(mContext)) {
			menuList.add(new MenuEntry(R.drawable.transparent_background, "Linkchecker"));
			menuList.add(new MenuEntry(R.drawable.transparent_background, "Wear"));
			if (syncPref.isCoverart()){
				menuList.add(new MenuEntry(R.drawable.transparent_background, pref.getText(T.COVERART)+": "+pref.getText(T.ACTIVE)));
			}else {
				menuList.add(new MenuEntry(R.drawable.transparent_background, pref.getText(T.COVERART)+": "+pref.getText(T.DEACTIVE)));
			}			
		}			
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the MenuEntry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	private class ViewHolder {
		TextView text1;
		View layoutMain;
	}

	/**
	 * A new view is inflated only when convertView is null, and its ViewHolder is kept in the
	 * view's tag for reuse; a fresh click listener is attached on every call.
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// The menuEntry field is overwritten on each render and ends up holding the last row
		// drawn.
		menuEntry = menuList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_navigation, parent, false);
			holder.layoutMain = convertView.findViewById(R.id.layout_main);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is wrapped in bold tags and parsed by Html.fromHtml, so any markup inside a
		// name is interpreted as well.
		String text = "<b>" + menuEntry.getName() + "</b>";
		holder.text1.setTypeface(Helper.getTypeFace(mContext, Helper.TypeSize.LIGHT));
		holder.text1.setText(Html.fromHtml(text));
		// The tag is reset on every bind, so a recycled view reports its current position on
		// click, not the one it was first built for.
		holder.layoutMain.setTag(position);
		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				ObvizoPreferences pref=ObvizoPreferences.getInstance(mContext);
				switch (position) {
				case 0:
					Intent i=new Intent(mContext, Language.class);
					mContext.startActivity(i);
					break;
				case 1:
					i=new Intent(mContext, Feedback.class);
					mContext.startActivity(i);
					break;
				case 2:
					i=new Intent(mContext, Activate.class);
					mContext.startActivity(i);
					break;
				case 3:
					// The theme is set before the builder is created, and pref.resetTheme runs
					// right after show(), which returns without waiting for a button press.
					Helper.setDialogTheme( mContext);
					new AlertDialog.Builder(mContext)
			        .setIcon(R.drawable.alert_dialog_icon)
			        .setTitle(pref.getText(T.START_SCAN))
			        .setPositiveButton("Start", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			                // The handler is used instead of starting the service here, so the
			                // start, bind and delayed home steps always run together.
			                mHandler.sendEmptyMessage(START_SERVICE);
			            }
			        })
			        .setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	Intent i=new Intent(mContext, HomeActivity.class);
			            	mContext.startActivity(i);			            	
			            }
			        }).show();
					pref.resetTheme();
					break;
				case 4:
					i=new Intent(mContext, AmpacheServer.class);
					mContext.startActivity(i);
					break;
				case 5:
					i=new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
					mContext.startActivity(i);
					break;
				case 6:
					i=new Intent(mContext, LinkCheck.class);
					mContext.startActivity(i);
					break;
				// Both buttons save the coverart flag by reading, changing and writing back the
				// SyncPreference, then cast mContext to Activity, which requires the adapter to
				// have been built with an Activity.
				case 8:
					Helper.setDialogTheme( mContext);
					new AlertDialog.Builder(mContext)
			        .setIcon(R.drawable.alert_dialog_icon)
			        .setTitle(pref.getText(T.QUESTION_SHOW_COVERART))
			        .setPositiveButton(pref.getText(T.ACTIVATE), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	ObvizoPreferences pref=ObvizoPreferences.getInstance(mContext);
			        		SyncPreference syncPref=pref.getSyncPreference();
			        		syncPref.setCoverart(true);
			        		pref.setSyncPreference(syncPref);
			        		
			        		Activity activity=(Activity) mContext;
			        		activity.finish();
			        		
			        		Intent i=new Intent(mContext, HomeActivity.class);
			        		mContext.startActivity(i);
			        		        		
			            }
			        })
			        .setNegativeButton(pref.getText(T.DEACTIVATE), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	ObvizoPreferences pref=ObvizoPreferences.getInstance(mContext);
			        		SyncPreference syncPref=pref.getSyncPreference();
			        		syncPref.setCoverart(false);
			        		pref.setSyncPreference(syncPref);
			        		
			        		Activity activity=(Activity) mContext;
			        		activity.finish();
			        		
			        		Intent i=new Intent(mContext, HomeActivity.class);
			        		mContext.startActivity(i);
			        		
			            }
			        }).show();
					pref.resetTheme();
					break;
					
				// Any position without a case is ignored.
				default:
					break;
				}
			}
		});
		return convertView;
	}
}
