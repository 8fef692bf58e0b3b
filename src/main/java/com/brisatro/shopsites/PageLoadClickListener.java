package com.brisatro.shopsites;

import android.view.View;

/** 
 * 用户点击"加载更多结果"的响应
 *
 */
final class PageLoadClickListener implements View.OnClickListener
{
	final TjbItemAct activity;
	volatile boolean loading;
	
	PageLoadClickListener(TjbItemAct activity)
	{
		this.activity = activity;
		loading = false;
	}

	@Override
	public final void onClick(View v)
	{
		// Taps are ignored while a load runs; the flag is set here and the PageLoader thread
		// clears it.
		if(!loading)
		{
			loading = true;
			(new PageLoader(this)).start();
		}
	}
}
