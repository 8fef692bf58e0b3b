/*
 * Handles a tap on a goods row's favour icon. If the item's numIid is already in favorMap, the
 * entry is removed, deleted from storage through the app and the icon reset. Otherwise an
 * ExtendedCartItem copy is built, put in favorMap and stored through the app, the icon is set and
 * an event is recorded. The icon uses the app's bitmap and falls back to a bundled drawable when
 * that bitmap is null. TjbItemFavorClickListener follows the same toggle with a different map and
 * cache folder.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

/**
 * Toggles the favourite state of one goods row: favorMap membership, the stored record and the
 * row's icon.
 */
final class TemaiFavorClickListener implements View.OnClickListener {

	final GoodsAdapter adapter;
	final ShopItem item;
	final GoodsHolder holder;
	
	TemaiFavorClickListener(GoodsAdapter adapter, ShopItem item, GoodsHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
        // Membership of numIid in favorMap decides the direction of the toggle; the icon currently
        // shown is not consulted.
        if (adapter.activity.favorMap.containsKey(item.numIid)) {
        	Bitmap favoricon = null;
        	// The key is boxed to Long to match how entries are put into favorMap.
        	adapter.activity.favorMap.remove(Long.valueOf(item.numIid));
            // The stored record is removed by numIid through the app after the in-memory entry has
            // been dropped.
            adapter.activity.app.startDeleteItem(item.numIid);
            favoricon = adapter.activity.app.getAddFavorBitmap();
            if (favoricon != null) {
                holder.favorIcon.setImageBitmap(favoricon);
            } else {
            	holder.favorIcon.setImageResource(R.drawable.addtofavor);
            }
            Toast.makeText(adapter.activity, "取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            // The favourite is a copy, so later changes to the ShopItem do not affect it.
            ExtendedCartItem item2 = new ExtendedCartItem();
            item2.numIid = item.numIid;
            item2.trackIid = item.trackIid;
            item2.price = item.price;
            item2.promotionPrice = item.promotionPrice;
            item2.extraText = item.extraText;
            item2.detailUrl = item.detailUrl;
            item2.picUrl = item.picUrl;
            item2.title = item.title;
            // A fetched detail URL replaces the listed one only when it is non-null. Any fetched
            // entry marks the copy as checked.
            if (adapter.activity.itemMap.containsKey(item.numIid)) {
                String detailurl = adapter.activity.itemMap.get(item.numIid);
                if (detailurl != null) {
                    item2.detailUrl = detailurl;
                }
                item2.checked = true;        		
            }
            // The name is the thumbnail cache path that GoodsAdapter decodes from.
            item2.name = adapter.activity.app.appDir + "cache3/img" + item.numIid;
            // addedTime is the moment of adding, in milliseconds since the epoch, and is passed
            // along to storage.
            item2.addedTime = System.currentTimeMillis();
            // favorMap is updated before storing, so a rebind during the store already shows the
            // row as a favourite.
            adapter.activity.favorMap.put(item2.numIid, item2);
            adapter.activity.app.startStoreItem(item2, item2.name, item2.detailUrl, item2.checked, item2.addedTime);
            Bitmap favoricon = adapter.activity.app.getFavorBitmap();
            if (favoricon != null) {
                holder.favorIcon.setImageBitmap(favoricon);
            } else {
            	holder.favorIcon.setImageResource(R.drawable.favor);
            }
            Toast.makeText(adapter.activity, "加入收藏", Toast.LENGTH_SHORT).show();
            // Only additions are recorded as events; the removal branch records none.
            ShopSitesApp.recordEvent(adapter.activity, "addfavor", "iid", "temai");
        }
    }
	
}
