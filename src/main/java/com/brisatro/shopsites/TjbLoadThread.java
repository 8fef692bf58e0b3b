/*
 * Performs the activity's data load off the UI thread. It runs one-time setup, fetches the current
 * page and reports its item count to the handler as message 2. It then records the fetch time in
 * preferences.
 */
package com.brisatro.shopsites;

import android.content.SharedPreferences;
import android.os.Message;

/**
 * 读取数据的线程
 *
 */
final class TjbLoadThread extends Thread
{
	final TjbItemAct activity;
	
	private TjbLoadThread(TjbItemAct activity)
	{
		this.activity = activity;
	}
	
	/**
	 * The byte argument is unused; this constructor only forwards to the private one.
	 */
	TjbLoadThread(TjbItemAct activity, byte doNothing)
	{
		this(activity);
	}
	@Override
	public final void run() 
	{				
		// First-time setup of patterns, cache and favourites is skipped once the activity is
		// marked loading.
		if(!activity.loading)
		{
			activity.loadRegexKeys();
			activity.cleanCache();

			if(activity.app.itemCache == null)
			{
				activity.categoryMap = activity.app.loadItemMap();
			} else activity.categoryMap = activity.app.itemCache;
		}
		
		// With no category ids the thread returns before loading is set. No message or timestamp
		// is written, and the next run repeats the setup.
		if(activity.categoryIds == null 
				|| activity.categoryIds.length == 0) return;
		
        activity.loading = true;

		int itemCount = activity.fetchPage(
				activity.page);
				    		
		Message msg = activity.handler.obtainMessage(2);
		msg.arg1 = itemCount;
		activity.handler.sendMessage(msg);
		
		SharedPreferences preference = activity.getSharedPreferences("ShopSitesConfig",
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("lasttjbtime", System.currentTimeMillis());
		editor.commit();
	}
}
