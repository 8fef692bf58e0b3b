/*
 * Toggles the favourite state of a cart row's item, keeping the activity's itemMap, the app's
 * stored favourites and the row's icon in step. A short toast is shown either way.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

final class FavorClickListener implements View.OnClickListener {
	final CartAdapter adapter;
	
	final ShopItem item;
	
	final CartItemViewHolder holder;
	
	FavorClickListener(CartAdapter ca, ShopItem si, CartItemViewHolder cv) {
		adapter= ca;
		item= si;
		holder= cv;
	}
	
	@Override
	public final void onClick(View v) {
		// Removing a favourite drops it from itemMap before calling startDeleteItem for that item.
		if (adapter.activity.itemMap.containsKey(item.numIid)) {
			adapter.activity.itemMap.remove(item.numIid);
			adapter.activity.app.startDeleteItem(item.numIid);
			
			Bitmap bmp= adapter.activity.app.getAddFavorBitmap();
			if (bmp != null) {
				holder.favorView.setImageBitmap(bmp);
			} else {
				holder.favorView.setImageResource(R.drawable.addtofavor);
			}
			Toast.makeText(adapter.activity, "取消收藏", Toast.LENGTH_SHORT).show();
		} else {
			// Adding copies the row's fields into a new ExtendedCartItem instead of storing the
			// ShopItem itself.
			ExtendedCartItem ci= new ExtendedCartItem();
			
			ci.numIid= item.numIid;
			ci.trackIid= item.trackIid;
			ci.price= item.price;
			ci.promotionPrice= item.promotionPrice;
			ci.extraText= item.extraText;
			ci.detailUrl= item.detailUrl;
			ci.picUrl= item.picUrl;
			ci.title= item.title;
			
			// An item already in cartIndex is marked checked, and its looked-up URL replaces the
			// detail URL when that URL is not null.
			if (adapter.activity.cartIndex.containsKey(item.numIid)) {
				String itemUrl= adapter.activity.cartIndex.get(item.numIid);
				if (itemUrl != null) {
					ci.detailUrl= itemUrl;
				}
				ci.checked= true;
			}
			
			// name holds the local thumbnail path, the same path CartAdapter and the download
			// threads use.
			ci.name= adapter.activity.app.appDir + "cache/img" + item.numIid;
			ci.addedTime= System.currentTimeMillis();
			
			// The map is updated before storing, so a second tap on the row already sees the item
			// as a favourite.
			adapter.activity.itemMap.put(ci.numIid, ci);
			adapter.activity.app.startStoreItem(ci, ci.name, ci.detailUrl, ci.checked, ci.addedTime);
			
			Bitmap bmp= adapter.activity.app.getFavorBitmap();
			if (bmp != null) {
				holder.favorView.setImageBitmap(bmp);
			} else {
				holder.favorView.setImageResource(R.drawable.favor);
			}
			Toast.makeText(adapter.activity, "加入收藏", Toast.LENGTH_SHORT).show();
			ShopSitesApp.recordEvent(adapter.activity, "addfavor", "iid", "tmsel");
		}
	}
}
