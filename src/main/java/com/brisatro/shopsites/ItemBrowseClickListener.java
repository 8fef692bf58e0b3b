/*
 * Click handler for a search result's picture that records the item as browsed, remembers the
 * clicked row and opens the item's detail page. The save and store calls share one timestamp and
 * the thumbnail path under search/.
 */
package com.brisatro.shopsites;

import android.view.View;

final class ItemBrowseClickListener implements View.OnClickListener {
	final int position;
	final ShopItem item;
	final SearchItemAdapter adapter;
	
	ItemBrowseClickListener(SearchItemAdapter searchAdapter, int pos, ShopItem searchItem) {
		adapter = searchAdapter;
		position = pos;
		item = searchItem;
	}
	
	@Override
	public final void onClick(View v) {	    
		String itemUrl = item.detailUrl;
		
		String imgPath = adapter.activity.app.appDir + "search/img" + item.numIid;
		long now = System.currentTimeMillis();
		adapter.activity.targetPos = position;
		adapter.activity.app.startSaveItem(item, imgPath, itemUrl, true, now);										
		// startStoreItem runs only for items whose numIid is in the favourites cache.
		if (adapter.activity.cache.containsKey(item.numIid)) {
			adapter.activity.app.startStoreItem(item, imgPath, itemUrl, true, now);
		}
		// The parameters are added after the save calls, so the URL stored with the item does not
		// include them.
		itemUrl = itemUrl + "&ttid=YOUR_TTID" + "_sa&sid=" + adapter.activity.app.clientId;											        
		ShopSitesApp.openUrl(adapter.activity, itemUrl);
		ShopSitesApp.recordEvent(adapter.activity, "browse", "iid", "tbsearch");
	}	
}
