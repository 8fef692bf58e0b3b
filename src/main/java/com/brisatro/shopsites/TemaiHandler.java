/*
 * Main-thread handler that applies worker messages to the Temai products list, locking products
 * for each change. Items arrive one at a time (2) or in batches (5) and clear fetching. Message 4
 * follows an image write and redraws only while fetching is true. Message 6 empties products and
 * the loader, redraws, then queues 3, which starts a DataLoadThread. Message 7 drops the load-more
 * footer.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class TemaiHandler extends Handler {
	final TemaiAct activity;
	
	TemaiHandler(TemaiAct temaiAct) {
		activity = temaiAct;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.fetching = false;
			activity.adapter.notifyDataSetChanged();
			break;
			
		case 3:
			(new DataLoadThread(activity)).start();
			break;
			
		case 4:
			if (activity.fetching) {
			    activity.adapter.notifyDataSetChanged();	
			}
			break;
			
		case 5:
			List<ShopItem> splitData = (List<ShopItem>) msg.obj;
			synchronized (activity.products) {
				activity.products.addAll(splitData);
			}
			activity.fetching = false;
			activity.adapter.notifyDataSetChanged();
			break;
			
		case 6:
			synchronized (activity.products) {
				activity.products.clear();
				activity.loader.clear();
			}
			activity.adapter.notifyDataSetChanged();
			// The message is queued, so the reload thread starts only after this one has been
			// handled.
			this.sendEmptyMessage(3);
			break;
			
		case 7:
			if (activity.footerAdded) {	
		        activity.listView.removeFooterView(activity.footerView);
		        activity.removeLoadMore();
			}
			break;
			
		case 2:
			ShopItem newItem = (ShopItem) msg.obj;
			synchronized (activity.products) {
				activity.products.add(newItem);
			}
			activity.fetching =false;
			activity.adapter.notifyDataSetChanged();
			break;
		}
	}
}
