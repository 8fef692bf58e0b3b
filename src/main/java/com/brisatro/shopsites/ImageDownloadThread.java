/*
 * Fetches one item's thumbnail: nothing happens if cache/img plus the id exists. Otherwise it
 * tries the 160x160 suffixed URL, falls back to the plain URL, writes the bytes and posts message
 * 4.
 */
package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;

final class ImageDownloadThread extends Thread {
	final ShopCartAct activity;
	
	final long itemId;
	
	final String imageUrl;
	
	ImageDownloadThread(ShopCartAct act, long id, String url) {
		activity= act;
		itemId= id;
		imageUrl= url;
	}
	
	@Override
	public final void run() {
		File localImage= new File(activity.app.appDir + "cache/img" + itemId);
		if (localImage.exists()) {
			return;
		}

		byte[] data= activity.fetchBytes(imageUrl + "_160x160.jpg");
		if (data == null) {
			data= activity.fetchBytes(imageUrl);			
		}
		if (data != null) {
			Utils.writePathBytes(activity.app.appDir + "cache/img" + itemId, data);
			activity.handler.sendEmptyMessage(4);
		}
	}
}
