/*
 * Click handler for the favorite icon in the exchange goods list. It flips an item between
 * favorited and not favorited by checking the activity's categoryMap, updates that map and the
 * stored record through the app, swaps the icon and shows a toast. The adapter, item and holder
 * are captured at bind time, so a click acts on the item the row showed when it was last bound.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

/**
 * 收藏事件监听函数
 * 
 */
final class ExchgFavorClickListener implements View.OnClickListener
{
	final ExchgGoodsAdapter adapter;
	/**
	 * The listing shown when the row was bound; its id is the categoryMap key.
	 */
	final GoodsItem item;
	/**
	 * Views of the bound row; only the favor icon is changed here.
	 */
	final GoodsViewHolder holder;
	
	/**
	 * 构造函数
	 * @param adapter 父适配器
	 * @param item 商品信息
	 * @param holder 视图
	 */
	ExchgFavorClickListener(ExchgGoodsAdapter adapter, GoodsItem item, GoodsViewHolder holder)
	{
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v)
	{
		// Each click toggles between favorited and not favorited; categoryMap decides which.
		if(adapter.activity.categoryMap.containsKey(item.id))
		{
			// 已收藏
			adapter.activity.categoryMap.remove(item.id);
			// The map entry is removed before the stored record is deleted, so a redraw of the
			// list already shows the item as not favorited.
			adapter.activity.app.startDeleteItem(item.id);
			// The app's bitmap is used when it has one, else the bundled addtofavor drawable.
			Bitmap bitmap = adapter.activity.app.getAddFavorBitmap();
			if(bitmap != null)
			{
				holder.favor.setImageBitmap(bitmap);
			}
			else
			{
				holder.favor.setImageResource(R.drawable.addtofavor);
			}
			
			Toast.makeText(adapter.activity, "取消收藏", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// 未收藏
			ExtendedCartItem shopItem = new ExtendedCartItem();
			// Copies the listing fields into a favorite record. GoodsItem.coinPrice, remaining and
			// level are not carried over.
			shopItem.numIid = item.id;
			shopItem.price = item.oldPrice;
			shopItem.promotionPrice = item.shopName;
			shopItem.extraText = item.desc;
			shopItem.detailUrl = item.url;
			shopItem.picUrl = item.picUrl;
			shopItem.title = item.title;
			shopItem.checked = false;
			// The record points at the thumbnail file that the list downloads for this id.
			shopItem.name = adapter.activity.app.appDir + "cache4/img" + item.id;
			shopItem.addedTime = System.currentTimeMillis();
			// The item is put in the map before storing, so a rebind right away already shows it
			// as favorited.
			adapter.activity.categoryMap.put(shopItem.numIid, shopItem);
			// The record is passed along with its name, url, checked flag and time as separate
			// arguments.
			adapter.activity.app.startStoreItem(shopItem, shopItem.name, shopItem.detailUrl, shopItem.checked, shopItem.addedTime);
			// The app's favor bitmap is used when it has one, else the bundled favor drawable.
			Bitmap bitmap = adapter.activity.app.getFavorBitmap();
			if(bitmap != null)
			{
				holder.favor.setImageBitmap(bitmap);
			}
			else
			{
				holder.favor.setImageResource(R.drawable.favor);
			}
			
			Toast.makeText(adapter.activity, "加入收藏", Toast.LENGTH_SHORT).show();
			// The event is logged only when a favorite is added, not when one is removed.
			ShopSitesApp.recordEvent(adapter.activity, "addfavor", "iid", "tjbexchg");
		}
	}
}
