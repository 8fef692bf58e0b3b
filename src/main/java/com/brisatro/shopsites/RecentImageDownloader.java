package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;

final class RecentImageDownloader extends Thread {

	final RecentItemAct recentAct;
	final long id;
	final String imageUrl;
	
	RecentImageDownloader(RecentItemAct act, long i, String u) {
		recentAct = act;
		id = i;
		imageUrl = u;
	}
	
	@Override
	public final void run() {
		File item = new File(recentAct.app.appDir + "recent/img" + id);
		// A file already on disk skips the fetch. Message 6 is sent only when decodeData returned
		// bytes and they were written.
		if (!item.exists()){
			byte[] contentBytes = RecentItemAct.decodeData(imageUrl);
			if (contentBytes != null) {
				String fileName = recentAct.app.appDir + "recent/img" + id;
				Utils.writePathBytes(fileName, contentBytes);
				recentAct.handler.sendEmptyMessage(6);
			}
		}
	}
}
