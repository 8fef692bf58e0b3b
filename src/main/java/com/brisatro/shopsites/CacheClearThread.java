/*
 * Deletes every file listed directly under the cache, cache3, cache4 and search folders of the app
 * directory on a background thread. It reports to the settings screen's handler: message 11 once
 * the list is built, message 12 after each file with the percentage done in arg1, and message 13
 * or 14 at the end. Which of the last two is sent depends on whether taskFinished was set in the
 * meantime.
 */
package com.brisatro.shopsites;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class CacheClearThread extends Thread {
	final SettingAct activity;
	
	CacheClearThread(SettingAct act) {
		activity= act;
	}
	
	@Override
	public final void run() {
		List<File> files= new ArrayList<File>();
		try {
			// A missing folder makes listFiles return null, which is skipped, so that folder adds
			// nothing to the list.
			File[] cache= (new File(activity.app.appDir + "cache")).listFiles();
			if ( (cache != null) ) {
				for (File f : cache) {
					files.add(f);
				}
			}
			cache= (new File(activity.app.appDir + "cache3")).listFiles();
			if ( (cache != null) ) {
				for (File f : cache) {
					files.add(f);
				}
			}
			cache= (new File(activity.app.appDir + "cache4")).listFiles();
			if ( (cache != null) ) {
				for (File f : cache) {
					files.add(f);
				}
			}
			cache= (new File(activity.app.appDir + "search")).listFiles();
			if ( (cache != null) ) {
				for (File f : cache) {
					files.add(f);
				}
			}
		} catch (Exception e) {}
		activity.handler.sendEmptyMessage(11);
		
		// With no files the loop never runs, so the percentage division never sees a zero count;
		// with 4 files the reported values are 25, 50, 75 and 100.
		int totalCount= files.size();
		int deleteCount= 0;
		for (File f : files) {
			// taskFinished is checked before each file, so deletion stops early and the final
			// message becomes 14.
			if (activity.taskFinished) {
				break;
			}
			
			if (f != null) {
				f.delete();
			}
			deleteCount++;
			Message hm= activity.handler.obtainMessage(12);
			hm.arg1= deleteCount * 100 / totalCount;
			activity.handler.sendMessage(hm);
		}

		if (activity.taskFinished) {
			activity.handler.sendEmptyMessage(14);
		} else {
			activity.handler.sendEmptyMessage(13);
		}
	}
}
