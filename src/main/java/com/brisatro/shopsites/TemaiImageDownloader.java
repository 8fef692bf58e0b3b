/*
 * Background thread that downloads one Temai image to appDir + "cache3/img" + id, but only when no
 * file is there yet. It makes one request with the URL unchanged and posts message 4 after a
 * successful write.
 */
package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;

final class TemaiImageDownloader extends Thread {
	final String imageUrl;
	final long goodsId;
	final TemaiAct activity;
	
	TemaiImageDownloader(TemaiAct temaiAct, long id, String url) {
		activity = temaiAct;
		goodsId = id;
		imageUrl = url;
	}
	
	@Override
	public final void run() {
		File file;
		byte[] bytes;
		String imgPath = activity.app.appDir + "cache3/img" + goodsId;
		
		file = new File(imgPath);
		if (!file.exists()) {
			bytes = activity.fetchBytes(imageUrl);
			if (bytes != null) {
				Utils.writePathBytes(activity.app.appDir + "cache3/img" + goodsId, bytes);
				activity.handler.sendEmptyMessage(4);
			}
		}
	}
}
