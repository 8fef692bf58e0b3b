/*
 * Handles a tap on a recent item's picture. It records the row in pendingScroll, takes any
 * resolved click URL from imageCache, and stamps the browse time. It then saves the item to
 * history, and also to favorites when thumbs holds it. Finally it opens the URL with ttid and sid
 * appended and logs a browse event.
 */
package com.brisatro.shopsites;

import android.view.View;

final class RecentItemClickListener implements View.OnClickListener {

	final RecentItemAdapter adapter;
	final int position;
	final ExtendedCartItem recentInfo;

	RecentItemClickListener(RecentItemAdapter recentAdapter, int index, ExtendedCartItem cinfo) {
		adapter = recentAdapter;
		position = index;
		recentInfo = cinfo;
	}

	@Override
	public final void onClick(View v) {
		adapter.recentAct.pendingScroll = position;
		// Copies a resolved click URL once, under the lock the loader threads write with. A null
		// entry keeps detailUrl but still marks the item checked.
		if (!recentInfo.checked) {
			synchronized (adapter.recentAct.imageCache) {
				if (adapter.recentAct.imageCache.containsKey(recentInfo.numIid)) {
					String url = (String)adapter.recentAct.imageCache.get(recentInfo.numIid);
					if (url != null) {
						recentInfo.detailUrl = url;
					}
					recentInfo.checked = true;
				}
			}
		}

		String clickUrl = recentInfo.detailUrl;
		// The new time is passed to both saves, so history and favorites record the same moment.
		recentInfo.addedTime = System.currentTimeMillis();
		adapter.recentAct.app.startSaveItem(recentInfo, recentInfo.name, clickUrl, recentInfo.checked, recentInfo.addedTime);
		// Only items whose numIid is in thumbs are also written to the favorites store.
		if (adapter.recentAct.thumbs.containsKey((Long)recentInfo.numIid)) {
			adapter.recentAct.app.startStoreItem(recentInfo, recentInfo.name, clickUrl, recentInfo.checked, recentInfo.addedTime);
		}

		String ttid = "&ttid=YOUR_TTID&sid=";
		String urlWithSid = clickUrl + (new StringBuilder()).append(ttid).append(adapter.recentAct.app.clientId).toString();
		ShopSitesApp.openUrl(adapter.recentAct, urlWithSid);
		ShopSitesApp.recordEvent(adapter.recentAct, "browse", "iid", "recentitem");
	}
}
