/*
 * Main-thread handler that applies worker messages to the search screen. Results arrive as one
 * item (2) or as a batch (4). Message 6 follows a thumbnail write. Message 3 starts a
 * SearchLoadThread, 5 hides the progress view and clears the wait text, 7 removes the load-more
 * footer, and 1 only redraws the list.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

final class SearchHandler extends Handler {
	final TbSearchAct activity;
	
	SearchHandler(TbSearchAct searchAct) {
		activity = searchAct;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			if (activity.progressView != null) {
				activity.progressView.setVisibility(View.GONE);
			}
			
			if (activity.waitText != null) {
				activity.waitText.setText("");
			}
			break;
			
		case 6:
			// Image arrivals redraw only while waitingForImages is true; getView sets it when showing a
			// placeholder, and appends clear it.
			if (activity.waitingForImages) {
				activity.adapter.notifyDataSetChanged();
			}
			break;
			
		case 3:
        	(new SearchLoadThread(activity)).start();
        	break;
        	
		case 4:
			List<ShopItem> splitData = (List<ShopItem>) msg.obj;
			// The lock is needed because the adapter reads results while holding the same monitor.
			synchronized (activity.results) {
				activity.results.addAll(splitData);
			}
			activity.waitingForImages = false;
			activity.adapter.notifyDataSetChanged();
			break;
			
		case 2:
			ShopItem item = (ShopItem) msg.obj;
			synchronized (activity.results) {
				activity.results.add(item);
			}
			activity.waitingForImages = false;
			activity.adapter.notifyDataSetChanged();
			break;
			
		case 7:
			if (activity.footerAdded) {
				activity.listView.removeFooterView(activity.footerView);
				activity.removeLoadMore();
			}
			break;
			
		case 1:
			activity.adapter.notifyDataSetChanged();
			break;
		}
	}
}
