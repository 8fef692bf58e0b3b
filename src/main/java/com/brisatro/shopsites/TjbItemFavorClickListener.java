/*
 * Handles a tap on a goods row's favour icon or favour area in the TjbItem list. When categoryMap
 * already has the item's numIid, the entry is dropped from the map and deleted through the app.
 * Otherwise the ShopItem's fields are copied into a new ExtendedCartItem, which is put in
 * categoryMap and stored through the app with its image path, detail URL, checked flag and time.
 * The icon and toast follow each branch, and only additions record an event.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

/**
 * 加入收藏夹的具体操作
 *
 */
final class TjbItemFavorClickListener implements View.OnClickListener
{
	final TjbItemGoodsAdapter adapter;
	final ShopItem item;
	final TjbItemGoodsViewHolder holder;
	
	TjbItemFavorClickListener(TjbItemGoodsAdapter adapter, ShopItem item, TjbItemGoodsViewHolder holder)
	{
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}
	@Override
	public final void onClick(View v)
	{
		Bitmap tempBmp;
		// A second tap on a favourite removes it; otherwise the item is copied into a new cart
		// entry.
		if(adapter.activity.categoryMap.containsKey(item.numIid))
		{
			// The entry leaves the map before the storage delete starts, so a rebind right after
			// the tap already shows the add icon.
			adapter.activity.categoryMap.remove(item.numIid);
			adapter.activity.app.startDeleteItem(item.numIid);
			tempBmp = adapter.activity.app.getAddFavorBitmap();
			if(tempBmp != null) holder.favorIcon.setImageBitmap(tempBmp);
			else holder.favorIcon.setImageResource(R.drawable.addtofavor);
			Toast.makeText(adapter.activity, "取消收藏", Toast.LENGTH_SHORT).show();
		} else
		{
			ExtendedCartItem cartItem = new ExtendedCartItem();
			cartItem.numIid = item.numIid;
			cartItem.trackIid = item.trackIid;
			cartItem.price = item.price;
			cartItem.promotionPrice = item.promotionPrice;
			cartItem.extraText = item.extraText;
			cartItem.detailUrl = item.detailUrl;
			cartItem.picUrl = item.picUrl;
			cartItem.title = item.title;
			// checked stays false when extraMap has no entry yet for this id, meaning no click URL
			// lookup has been stored.
			cartItem.checked = false;
			// checked is set whenever extraMap has the key, even with a null value; the detail URL
			// is replaced only when a click URL was found.
			if(adapter.activity.extraMap.containsKey(item.numIid))
			{
				final String extraUrl = (String)adapter.activity.
					extraMap.get(item.numIid);
				if(extraUrl != null) cartItem.detailUrl = extraUrl;
				cartItem.checked = true;
			}
			// name is the cached image path, built the same way as in TjbItemGoodsAdapter.
			cartItem.name = adapter.activity.app.appDir + "cache4/img" + item.numIid;
			cartItem.addedTime = System.currentTimeMillis();
			// The map is updated at once so rebound rows show the favourite icon.
			adapter.activity.categoryMap.put(cartItem.numIid, cartItem);
			adapter.activity.app.startStoreItem(cartItem, cartItem.name, 
				cartItem.detailUrl, cartItem.checked, cartItem.addedTime);
			tempBmp = adapter.activity.app.getFavorBitmap();
			if(tempBmp != null) holder.favorIcon.setImageBitmap(tempBmp);
			else holder.favorIcon.setImageResource(R.drawable.favor);

			Toast.makeText(adapter.activity, "加入收藏", Toast.LENGTH_SHORT).show();
			// The "tjbitem" tag tells these additions apart from the "temai" ones recorded by
			// TemaiFavorClickListener.
			com.brisatro.shopsites.ShopSitesApp.recordEvent(adapter.activity,
					"addfavor", "iid", "tjbitem");
		}
	}
}
