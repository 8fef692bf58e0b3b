/*
 * Opens a cart item's detail page when its thumbnail is tapped, first recording the row position
 * and saving the item.
 */
package com.brisatro.shopsites;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	final CartAdapter adapter;
	
	final int position;
	
	final ShopItem item;
	
	ItemClickListener(CartAdapter ca, int pos, ShopItem si) {
		adapter= ca;
		position= pos;
		item= si;
	}
	
	@Override
	public final void onClick(View v){
		adapter.activity.scrollThreshold= position;
		
		boolean found;
		synchronized (adapter.activity.cartIndex) {
			found= adapter.activity.cartIndex.containsKey(item.numIid);
		}
		// A non-null URL from cartIndex overwrites the item's detailUrl, so the change stays on
		// the shared ShopItem.
		if (found) {
			String itemUrl= adapter.activity.cartIndex.get(item.numIid);
			if (itemUrl != null) {
				item.detailUrl= itemUrl;
			}
		}
		
		String detailUrl= item.detailUrl;
		
		String localImage= adapter.activity.app.appDir + "cache/img" + item.numIid;
		long ts= System.currentTimeMillis();
		// Every tap saves the item with a timestamp, while the favourites copy is updated, with
		// the same timestamp, only if the item is in itemMap.
		adapter.activity.app.startSaveItem(item, localImage, detailUrl, found, ts);
		
		if (adapter.activity.itemMap.containsKey(item.numIid)) {
			adapter.activity.app.startStoreItem(item, localImage, detailUrl, found, ts);
		}
		
		// The tracking and client id parameters are appended with '&', joining them to the URL's
		// existing query.
		detailUrl= detailUrl + "&ttid=TTID_PLACEHOLDER&sid=" + adapter.activity.app.clientId;
		ShopSitesApp.openUrl(adapter.activity, detailUrl);
		ShopSitesApp.recordEvent(adapter.activity, "browse", "iid", "tmsel");
	}
}
