/*
 * Loads the browse history off the UI thread after making sure the recent directory exists. A null
 * history sends message 5 and leaves thumbs untouched. Otherwise thumbs is pointed at the app's
 * item cache, loaded when that cache is null, before the list is posted as message 4.
 */
package com.brisatro.shopsites;

import android.os.Message;

import java.io.File;
import java.util.List;

final class RecentListLoader extends Thread {

	final RecentItemAct recentAct;

	RecentListLoader(RecentItemAct act) {
		recentAct = act;
	}

	@Override
	public final void run() {
		File file = new File(recentAct.app.appDir + "recent");
		if (!file.exists()) {
			file.mkdirs();
		}
		List list = recentAct.app.loadBrowseHistory();
		if (list == null) {
			recentAct.handler.sendEmptyMessage(5);
			return;
		} else {
			if (recentAct.app.itemCache == null) {
				recentAct.thumbs = recentAct.app.loadItemMap();
			} else {
				recentAct.thumbs = recentAct.app.itemCache;
			}

			Message msg = recentAct.handler.obtainMessage(4);
			msg.obj = list;
			recentAct.handler.sendMessage(msg);
		}
	}
}
