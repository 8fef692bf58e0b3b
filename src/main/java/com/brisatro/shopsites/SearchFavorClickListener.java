/*
 * Favorite button handler for search results. An id present in activity.cache means the item is
 * favored: the entry is removed, the stored record is deleted and the add icon is shown. Otherwise
 * the ShopItem is copied into a new ExtendedCartItem, which is cached, stored through the app and
 * shown with the favored icon, and the add is logged under tbsearch. Icons come from the app when
 * it has bitmaps, else from bundled drawables.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

/**
 * Toggles an item's favour state in activity.cache and swaps the icon to match.
 */
final class SearchFavorClickListener implements View.OnClickListener {
	/**
	 * The search result as bound to this row; its numIid is the activity.cache key.
	 */
	final ShopItem item;
	final SearchItemHolder holder;
	final SearchItemAdapter adapter;

	SearchFavorClickListener(SearchItemAdapter searchAdapter, ShopItem item, SearchItemHolder itemHolder) {
		adapter = searchAdapter;
		this.item = item;
		holder = itemHolder;
	}
	
	@Override
	public final void onClick(View v) {
	    // Removal drops the cache entry first, then calls startDeleteItem with the same id.
	    if (adapter.activity.cache.containsKey(item.numIid)) {
	    	adapter.activity.cache.remove(item.numIid);
        	adapter.activity.app.startDeleteItem(item.numIid);
        	Bitmap addFavorBitmap = adapter.activity.app.getAddFavorBitmap();
        	if (addFavorBitmap != null) {
        		holder.favorView.setImageBitmap(addFavorBitmap);
        	} else {
        		holder.favorView.setImageResource(R.drawable.addtofavor);
        	}	    		
    		Toast.makeText(adapter.activity,"取消收藏", Toast.LENGTH_SHORT).show();      
	    } else {
        	// The search item is copied field by field into an ExtendedCartItem marked checked and
        	// stamped with the current time.
        	ExtendedCartItem extendedItem = new ExtendedCartItem();
        	extendedItem.numIid = item.numIid;
        	extendedItem.trackIid = item.trackIid;
        	extendedItem.price = item.price;
        	extendedItem.promotionPrice = item.promotionPrice;
        	extendedItem.extraText = item.extraText;
        	extendedItem.detailUrl = item.detailUrl;
        	extendedItem.picUrl = item.picUrl;
        	extendedItem.title = item.title;
        	// The record is marked checked at once, while the favorites and history handlers only
        	// mark an item checked after reading imageCache; detailUrl is kept as the search
        	// result gave it.
        	extendedItem.checked = true;
        	// Reuses the search thumbnail path, which may not exist yet if that image has not
        	// downloaded.
        	extendedItem.name = adapter.activity.app.appDir + "search/img" +item.numIid;
        	extendedItem.addedTime = System.currentTimeMillis();
        	// The cache entry goes in before startStoreItem, so the next bind already shows the
        	// item as favoured.
        	adapter.activity.cache.put(extendedItem.numIid, extendedItem);
        	// The record is passed along with its name, url, checked flag and time as separate
        	// arguments.
        	adapter.activity.app.startStoreItem(extendedItem, extendedItem.name, extendedItem.detailUrl, extendedItem.checked, extendedItem.addedTime);
        	Bitmap favorBitmap = adapter.activity.app.getFavorBitmap();
        	if (favorBitmap != null) {
        		holder.favorView.setImageBitmap(favorBitmap);
        	} else {
        		holder.favorView.setImageResource(R.drawable.favor);
        	}
        	Toast.makeText(adapter.activity,"加入收藏", Toast.LENGTH_SHORT).show(); 
        	// The event is logged only when an item is added, not when one is removed.
        	ShopSitesApp.recordEvent(adapter.activity, "addfavor", "iid", "tbsearch");       	        	        
	    }	
	}
}
