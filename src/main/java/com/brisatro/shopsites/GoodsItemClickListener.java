/*
 * Handles a tap on a goods row. It uses the promotion URL in extraMap if one was fetched and
 * passes the item to app.startSaveItem. It also passes the item to startStoreItem when categoryMap
 * holds it. Finally it opens the URL with tracking parameters added and logs a browse event.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * 商品列表中点击一个商品的动作
 *
 */
final class GoodsItemClickListener implements View.OnClickListener
{
	final TjbItemGoodsAdapter adapter;
	final int position;
	final ShopItem item;
	
	GoodsItemClickListener(TjbItemGoodsAdapter adapter, int position,
			ShopItem item)
	{
		this.adapter = adapter;
		this.position = position;
		this.item = item;
	}

	@Override
	public final void onClick(View v)
	{
		adapter.activity.clickedPosition = position;
		boolean rebatesEnabled = false;
		synchronized(adapter.activity.extraMap)
		{
			// The key alone sets rebatesEnabled, even when the stored URL is null. Only a non-null
			// URL overwrites item.detailUrl, and that change stays on the item object for later
			// taps.
			if(adapter.activity.extraMap.containsKey(item.numIid))
			{
				final String extraUrl = (String)adapter.activity.extraMap.get(item.numIid);
				if(extraUrl != null) item.detailUrl = extraUrl;
				rebatesEnabled = true;
			}
		}
		String detailUrl = item.detailUrl;
		// For example, numIid 123 gives appDir + "cache4/img123". The same path and timestamp go
		// to both save calls.
		String picRoute = adapter.activity.app.appDir 
			+ "cache4/img" + item.numIid;
		long tempTime = System.currentTimeMillis();
		adapter.activity.app.startSaveItem(item, picRoute, 
			detailUrl, rebatesEnabled, tempTime);
		if(adapter.activity.categoryMap.containsKey(item.numIid))
		{
		adapter.activity.app.startStoreItem(item, picRoute, 
			detailUrl, rebatesEnabled, tempTime);
		}
		
		// These parameters are added after the save calls received detailUrl, so the saved copies
		// lack them.
		detailUrl += "&ttid=YOUR_TTID@ShopSites_Android_2.0.0_sa&sid="
			+ adapter.activity.app.clientId;
		com.brisatro.shopsites.ShopSitesApp.openUrl(adapter.activity, 
			detailUrl);
		com.brisatro.shopsites.ShopSitesApp.recordEvent(adapter.activity,
				"browse", "iid", "tjbitem");
	}
}
