package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.io.File;

final class RecentImageDownloader extends Thread {

	final RecentItemAct recentAct;
	final long id;
	final String imageUrl;
	
	RecentImageDownloader(RecentItemAct act, long id, String imageUrl) {
		recentAct = act;
		this.id = id;
		this.imageUrl = imageUrl;
	}
	
	@Override
	public final void run() {
		File imageFile = new File(recentAct.app.appDir + "recent/img" + id);
		// A file already on disk skips the fetch. Message 6 is sent only when fetchBytes returned
		// bytes and they were written.
		if (!imageFile.exists()){
			byte[] contentBytes = RecentItemAct.fetchBytes(imageUrl);
			if (contentBytes != null) {
				String fileName = recentAct.app.appDir + "recent/img" + id;
				Utils.writePathBytes(fileName, contentBytes);
				recentAct.handler.sendEmptyMessage(6);
			}
		}
	}
}
