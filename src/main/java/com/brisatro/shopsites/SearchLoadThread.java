/*
 * Background thread that prepares and starts a search. The first run clears the old search cache
 * and attaches the favourites map. It then posts up to two stored items for the current
 * keywordIndex, resets paging and requests the first page. Results reach the screen only as
 * handler messages.
 */
package com.brisatro.shopsites;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.util.List;

final class SearchLoadThread extends Thread {
	
	final TbSearchAct activity;
	
	SearchLoadThread(TbSearchAct searchAct) {
		activity = searchAct;	
	}
	
	@Override
	public final void run() {
		long now = System.currentTimeMillis();
	        
	    if (!activity.loaded) {
	        // This runs before markLoaded, so only the first load clears the cache, using the
	        // start time.
	        TbSearchAct.clearSearchCache(activity, now);	            
	        // Reuses the app's item map when one exists; otherwise it is built with loadItemMap.
	        if (activity.app.itemCache == null) {
	            activity.cache = activity.app.loadItemMap();	                
	        } else {
	            activity.cache = activity.app.itemCache;
	        }
	            
	        activity.markLoaded();	            
	    }
	        
	    if (activity.app.keysLoaded) {
	        // With index 0, no stored items are posted.
	        if (activity.keywordIndex != 0) {
	            List items = activity.app.getItemsByType(activity.keywordIndex);
		        if (items != null) {
		            int size = items.size();
		            switch (size) {
		            case 0:
		                break;
		                    
		            case 1:
						Message msg = activity.handler.obtainMessage(2);
						msg.obj = items.get(0);
						activity.handler.sendMessage(msg);
		                break;
		                    
		            default:
		                // two consecutive items, rotating once per day
		                long days = System.currentTimeMillis() / 86400000;
		                // Example: on day 19000 with 7 items the positions are 19000 % 7 = 2 and
		                // then 3. With 2 items both are shown, swapping order each day.
		                int pos = (int)(days % (long)size);
		                Message msg1 = activity.handler.obtainMessage(2);
		                msg1.obj = items.get(pos);
		                activity.handler.sendMessage(msg1);
		                        
		                // Wraps to index 0 when the first pick was the last item.
		                pos = (int) ((days + 1) % size);
		                Message msg2 = activity.handler.obtainMessage(2);
		                msg2.obj = items.get(pos);
		                activity.handler.sendMessage(msg2);
		                break;
		            }
		        }
	        }	            
	    }
	        
	    activity.resetPage();
	        
	    // A false return posts message 5, which hides the progress view and clears the wait text.
	    if (!TbSearchAct.searchPage(activity, activity.keyword, activity.page)) {
	        activity.handler.sendEmptyMessage(5);
	    }
	        
	    // lastsearchtime stores the start time, and is written even when searchPage returns false.
	    SharedPreferences.Editor editor = activity.getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE).edit();
	    editor.putLong("lastsearchtime", now);
	    editor.commit();
	}
}
