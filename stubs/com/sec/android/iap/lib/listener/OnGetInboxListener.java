/*
 * Stand-in for OnGetInboxListener of the Samsung in-app purchase library
 * (com.sec.android.iap.lib), which no registry serves.
 */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public interface OnGetInboxListener {
	void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> inboxList);
}
