/*
 * Background thread that walks a list of items and downloads each missing image under cache3/,
 * named by the item's id and fetched from its picUrl. Existing files cost no request. A failed
 * fetch is skipped without retrying, and each written file posts message 4.
 */
package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class TemaiImageLoader extends Thread {
	final List items;
	final TemaiAct activity;
	
	TemaiImageLoader(TemaiAct temaiAct, List itemList) {
		activity = temaiAct;
		items = itemList;
	}
	
	@Override
	public final void run() {
		long id;
		File file;
		ShopItem item;
		byte[] bytes = null;
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			// The list elements must be ShopItem, or the cast fails and ends the thread.
			item = (ShopItem) iterator.next();
			id = item.numIid;
			String imgPath = activity.app.appDir + "cache3/img" + id;
			file = new File(imgPath);
			if (!file.exists()) {
				bytes = activity.fetchBytes(item.picUrl);	
				if (bytes != null) {
                   Utils.writePathBytes(activity.app.appDir + "cache3/img" + id, bytes);
                   activity.handler.sendEmptyMessage(4);
				}
			}
		}
	}
}
