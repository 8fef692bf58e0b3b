/*
 * Downloads thumbnails for a list of items one after another, skipping any item whose image file
 * already exists.
 */
package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;
import java.util.List;

final class ImageBatchDownloadThread extends Thread {
	final ShopCartAct activity;
	
	final List<ShopItem> items;
	
	ImageBatchDownloadThread(ShopCartAct act, List<ShopItem> is) {
		activity= act;
		items= is;
	}
	
	@Override
	public final void run() {
		for (ShopItem item : items) {
			long itemId= item.numIid;
			File localImage= new File(activity.app.appDir + "cache/img" + itemId);
			if (localImage.exists()) {
				continue;
			}
	
			// The 160x160 variant is tried first, and the plain URL only if that fetch returns
			// null.
			byte[] data= activity.fetchBytes(item.picUrl + "_160x160.jpg");
			if (data == null) {
				data= activity.fetchBytes(item.picUrl);			
			}
			if (data != null) {
				Utils.writePathBytes(activity.app.appDir + "cache/img" + itemId, data);
				// Message 4 is posted for each file written, so the list can redraw as images
				// arrive.
				activity.handler.sendEmptyMessage(4);
			}
		}
	}
}
