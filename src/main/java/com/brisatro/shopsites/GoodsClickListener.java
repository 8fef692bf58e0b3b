/*
 * Opens a sale item's detail page when its image is tapped. It records the row position, prefers a
 * detail URL already loaded into itemMap, starts saving the item, and also stores it when it is a
 * favourite. It then opens the URL with ttid and sid parameters and logs a browse event.
 */
package com.brisatro.shopsites;

import android.view.View;

final class GoodsClickListener implements View.OnClickListener {

	final GoodsAdapter adapter;
	final int position;
	final ShopItem item;

	GoodsClickListener(GoodsAdapter adapter, int position, ShopItem item) {
		this.adapter = adapter;
		this.position = position;
		this.item = item;
	}

	@Override
	  public final void onClick(View v) {
	    adapter.activity.targetPos = position;
	    boolean checked = false;
	    synchronized (adapter.activity.itemMap) {
	    	if (adapter.activity.itemMap.containsKey(item.numIid)) {
	    		String detailurl = adapter.activity.itemMap.get(item.numIid);
	    		if (detailurl != null) {
	    			item.detailUrl = detailurl;
	    		}
	    		// checked becomes true whenever itemMap has the key, even if the mapped URL is
	    		// null and item.detailUrl is kept.
	    		checked = true;
	    	}
	    }
	    String detailUrl = item.detailUrl;
	    String name = adapter.activity.app.appDir + "cache3/img" + item.numIid;
	    // One timestamp is shared by both save calls, so the saved and stored records carry the
	    // same time.
	    long stime = System.currentTimeMillis();
	    adapter.activity.app.startSaveItem(item, name, detailUrl, checked, stime);
	    if (adapter.activity.favorMap.containsKey(item.numIid)) {
	    	adapter.activity.app.startStoreItem(item, name, detailUrl, checked, stime);
	    }

	    String url = detailUrl + "&ttid=YOUR_TTID&sid=" + adapter.activity.app.clientId;
	    ShopSitesApp.openUrl(adapter.activity, url);
	    ShopSitesApp.recordEvent(adapter.activity, "browse", "iid", "temai");
	  }
	
}
