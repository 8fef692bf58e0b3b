/*
 * Applies results from worker threads to the cart list on the UI thread, locking the items list
 * while it changes. Message 6 clears items and cached thumbnails and then posts 3, which starts a
 * CartCacheLoader to refill the list. Messages 5 and 2 append a batch or a single item, and 1
 * clears loadFlag.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class CartHandler extends Handler {
	final ShopCartAct activity;
	
	CartHandler(ShopCartAct act) {
		activity= act;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			(new CartCacheLoader(activity, (byte) 0)).start();
			break;
		case 4:
			// Message 4 comes from image downloads and only redraws while loadFlag says images are
			// pending.
			if (activity.loadFlag) {
				activity.listAdapter.notifyDataSetChanged();
			}
			break;
		case 5:
			List<ShopItem> sis= (List<ShopItem>)msg.obj;
			synchronized (activity.items) {
				activity.items.addAll(sis);
			}
			activity.loadFlag= false;
			activity.listAdapter.notifyDataSetChanged();
			break;
		case 2:
			ShopItem si= (ShopItem)msg.obj;
			synchronized (activity.items) {
				activity.items.add(si);
			}
			activity.loadFlag= false;
			activity.listAdapter.notifyDataSetChanged();
			break;
		case 6:
			synchronized (activity.items) {
				activity.items.clear();
				activity.bitmapCache.evictAll();
			}
			activity.listAdapter.notifyDataSetChanged();
			this.sendEmptyMessage(3);
			break;
		case 1:
			activity.loadFlag= false;
			activity.listAdapter.notifyDataSetChanged();
			break;
		case 7:
			// footerAdded guards against removing the footer twice if 7 arrives more than once.
			if (activity.footerAdded) {
				activity.cartList.removeFooterView(activity.footerView);
				activity.markFooterRemoved();
			}
			break;
		default:
			/* do nothing */
		}		
	}
}
