/*
 * Background loader for the favorites screen. It makes sure the favor directory exists, then
 * points the activity's thumbs map at the app's item cache, loading the map when that cache is
 * null. It then reads the stored items and posts the list as message 4, or sends message 5 when
 * loadItems returns null.
 */
package com.brisatro.shopsites;

import android.os.Message;

import java.io.File;
import java.util.List;

final class FavorListLoader extends Thread {

	final FavorItemAct favorAct;
	
	FavorListLoader(FavorItemAct act) {
		favorAct = act;
	}
	
	@Override
	public final void run() {
		File file = new File(favorAct.app.appDir + "favor");
		if (!file.exists()) {
			file.mkdirs();
		}
		if (favorAct.app.itemCache == null) {
			favorAct.thumbs = favorAct.app.loadItemMap();
		} else {
			favorAct.thumbs = favorAct.app.itemCache;
		}
		List list = favorAct.app.loadItems();
		if (list == null) {
			// nothing stored
			favorAct.handler.sendEmptyMessage(5);
			return;
		} else {
			Message msg = favorAct.handler.obtainMessage(4);
			msg.obj = list;
			favorAct.handler.sendMessage(msg);
		}
	}
}
