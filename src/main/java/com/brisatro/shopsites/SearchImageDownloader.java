/*
 * Background thread that fetches one search thumbnail into appDir + "search/img" + id, but only
 * when that file does not exist yet. It first tries the URL with the 160x160 suffix and falls back
 * to the plain URL. After a successful write it posts message 6.
 */
package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;

final class SearchImageDownloader extends Thread {
	final String imageUrl;
	final long goodsId;
	final TbSearchAct activity;
	
	SearchImageDownloader(TbSearchAct searchAct, long id, String url) {
		activity = searchAct;
		goodsId = id;
		imageUrl = url;
	}
	
	@Override
	public final void run() {
		File file;
		byte[] bytes;
		String imgPath = activity.app.appDir + "search/img" + goodsId;
		
		file = new File(imgPath);
		if (!file.exists()) {
			bytes = activity.fetchBytes(imageUrl + "_160x160.jpg");
			if (bytes == null) {
				bytes = activity.fetchBytes(imageUrl);
			}
			if (bytes != null) {
				Utils.writePathBytes(activity.app.appDir + "search/img" + goodsId, bytes);
				activity.handler.sendEmptyMessage(6);
			}
		}
	}
}
