/*
 * Records whether a purchase has been seen in the Samsung in-app purchase inbox, keeping the flag
 * in the "sampref" shared preferences. checkFullVersion throttles inbox queries with a stored
 * "lastcheck" time and, when the IAP package is installed, asks SamsungIapHelper for the inbox
 * with this object as the listener. onGetItemInbox then stores the purchase flag, and
 * isFullVersion reads it back, defaulting to false.
 */
package com.daldemex.player.provider;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.daldemex.player.helper.Helper;

import java.util.ArrayList;
import java.util.Calendar;

public class Samsung implements OnGetInboxListener {
	private final Activity baseActivity;
	
	public Samsung(Activity baseActivity) {
		this.baseActivity=baseActivity;
	}
	
	private SharedPreferences getSharedPreference(){
		SharedPreferences settings = baseActivity.getSharedPreferences("sampref", 0);
		return settings;
	}
	
	private SharedPreferences.Editor getSharedPreferencesEditor (){
		return getSharedPreference().edit();
	}
	
	public void setPurchase(boolean isPurchase){
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putBoolean("purchase", isPurchase);
		// commit writes synchronously, so a following isFullVersion sees the new value.
		editor.commit();
	}
	
	public boolean isFullVersion(){
		SharedPreferences pref = getSharedPreference();
		Helper.log("isFullVersion "+pref.getBoolean("purchase", false));
		return pref.getBoolean("purchase", false);
	}
	
	/**
	 * Fragt die Käufe im Samsung-Inbox ab, höchstens alle zehn Sekunden.
	 */
	public void checkFullVersion(){
		try{
			SharedPreferences pref = getSharedPreference();
			long lastCheck= pref.getLong("lastcheck", 0);
			Helper.log("isFullVersion "+pref.getBoolean("purchase", false));
			Helper.log("checkFullVersion");
			// Queries at most once per 10000 ms: on the first run lastCheck is 0, so the check
			// passes, and a call 4 s after the previous one is skipped.
			if (Calendar.getInstance().getTimeInMillis()-lastCheck>1000*10){
				SharedPreferences.Editor editor = getSharedPreferencesEditor();
				// The time is saved before the query, so even a failing query blocks another one
				// for ten seconds.
				editor.putLong("lastcheck", Calendar.getInstance().getTimeInMillis());
				editor.commit();
					
				String id="YOUR_ITEM_GROUP_ID";
				SamsungIapHelper mIapHelper = SamsungIapHelper.getInstance(baseActivity, 0);
				if (mIapHelper.isInstalledIapPackage(baseActivity)){
					mIapHelper.getItemInboxList(id, 1, 15,"20140101","30140101", this);
				}
			}
		}catch(Exception e){
			Helper.sendException(baseActivity, e);
		}
	}
	
	@Override
	public void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> inboxList) {
		Helper.log("onGetItemInbox");
		try{
			// Any non-empty list sets the flag to true, and an empty list leaves it unchanged;
			// errorVo is not read, nothing here sets the flag to false, and a null list throws and
			// is reported.
			for(InboxVo vo:inboxList){
				setPurchase(true);
			}
		}catch(Exception e){
			Helper.sendException(baseActivity, e);
		}
	}	
	
}
