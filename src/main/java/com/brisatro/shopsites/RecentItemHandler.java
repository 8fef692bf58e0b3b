/*
 * Handler for RecentItemAct's background work. A loaded list (4) or a single item (2) is appended
 * to items under its lock, and loading is cleared before the adapter refreshes. Message 5 hides
 * the spinner and shows the empty-history text. Message 6 refreshes only while loading is set, 3
 * starts a new RecentListLoader, and 1 just refreshes.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

final class RecentItemHandler extends Handler {

	final RecentItemAct recentAct;

	RecentItemHandler(RecentItemAct act) {
		recentAct = act;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 4:
			List cartList = (List)msg.obj;
			synchronized (recentAct.items) {
				recentAct.items.addAll(cartList);
			}
			recentAct.loading = false;
			recentAct.adapter.notifyDataSetChanged();
			break;
		case 5:
			if (recentAct.emptyProgressView != null) {
				recentAct.emptyProgressView.setVisibility(View.GONE);
			}
			if (recentAct.waitText != null) {
				recentAct.waitText.setText("亲，还没有浏览宝贝记录！");
			}
			break;
		case 6:
			// an image download finished
			if (recentAct.loading) {
				recentAct.adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			ExtendedCartItem favorItem = (ExtendedCartItem)msg.obj;
			synchronized (recentAct.items) {
				recentAct.items.add(favorItem);
			}
			recentAct.loading = false;
			recentAct.adapter.notifyDataSetChanged();
			break;
		case 3:
			(new RecentListLoader(recentAct)).start();
			break;
		case 1:
			recentAct.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
