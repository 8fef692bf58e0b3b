/*
 * Deletes the recent-items database file and every file in the recent folder. It reports through
 * the same messages as the cache-clearing thread: 11 at the start, 12 with a percentage per file,
 * then 13 or 14.
 */
package com.brisatro.shopsites;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class RecentClearThread extends Thread {
	final SettingAct activity;
	
	RecentClearThread(SettingAct act) {
		activity= act;
	}
	
	@Override
	public final void run() {
		List<File> files= new ArrayList<File>();
		try {
			File f= new File(activity.app.appDir + "RecentItem.db");
			// The database file is always listed, so totalCount is at least 1 and the percentage
			// never divides by zero.
			files.add(f);
			File[] cache= (new File(activity.app.appDir + "recent")).listFiles();
			if ( (cache != null) ) {
				for (File i : cache) {
					files.add(i);
				}
			}
		} catch (Exception e) {}
		activity.handler.sendEmptyMessage(11);
		
		int totalCount= files.size();
		int deleteCount= 0;
		for (File f : files) {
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
