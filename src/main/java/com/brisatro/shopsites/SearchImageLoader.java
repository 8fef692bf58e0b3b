/*
 * Background thread that fetches thumbnails for a whole list of items in order and skips each id
 * whose file already exists. Each missing image is requested first as the 160x160 variant, then at
 * its full picUrl. Every successful write posts message 6, so the list can redraw once per image.
 */
package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class SearchImageLoader extends Thread {
	final List items;
	final TbSearchAct activity;
	
	SearchImageLoader(TbSearchAct searchAct, List itemList) {
		activity = searchAct;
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
			// The list elements must be ShopItem; any other type fails the cast and ends the
			// thread.
			item = (ShopItem) iterator.next();
			id = item.numIid;
			String imgPath = activity.app.appDir + "search/img" + id;
			file = new File(imgPath);
			if (!file.exists()) {
				bytes = activity.fetchBytes(item.picUrl + "_160x160.jpg");
				if (bytes == null) {
					bytes = activity.fetchBytes(item.picUrl);
				}
				if (bytes != null) {
                   Utils.writePathBytes(activity.app.appDir + "search/img" + id, bytes);
                   activity.handler.sendEmptyMessage(6);
				}
			}
		}
	}
}
