/*
 * Advances the activity's itemOffset, loads that page and posts message 2 with the item count.
 * Only then does it clear the listener's loading flag so a new tap is accepted.
 */
package com.brisatro.shopsites;

import android.os.Message;

/**
 * 载入更多"加载结果"时的动作
 *
 */
final class PageLoader extends Thread
{
	final PageLoadClickListener owner;
	
	PageLoader(PageLoadClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.activity.itemOffset ++;
		int itemCount = owner.activity.loadItems(owner.activity.itemOffset);
		Message msg = owner.activity.handler.obtainMessage(2);
		msg.arg1 = itemCount;
		owner.activity.handler.sendMessage(msg);
		owner.loading = false;
	}
}
