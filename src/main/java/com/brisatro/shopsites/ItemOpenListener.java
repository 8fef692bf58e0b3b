/*
 * When a goods item is clicked, copies it into a ShopItem and saves it to the recently browsed
 * list, and also to the stored records when its id is already in categoryMap. It then opens the
 * item's link.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * 商品点击监听函数
 * 
 */
final class ItemOpenListener implements View.OnClickListener
{
	final ExchgGoodsAdapter adapter;
	final GoodsItem item;
	
	/**
	 * 构造函数
	 * @param adapter 父适配器
	 * @param item 商品信息
	 */
	ItemOpenListener(ExchgGoodsAdapter adapter, GoodsItem item)
	{
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v)
	{
		// 商品链接
		String goodsUrl = item.url;
		
		//保存进最近浏览列表
		ShopItem shopItem = new ShopItem();
		shopItem.numIid = item.id;
		shopItem.price = item.oldPrice;
		// The shop name is stored in the promotionPrice field.
		shopItem.promotionPrice = item.shopName;
		shopItem.extraText = item.desc;
		shopItem.detailUrl = goodsUrl;
		shopItem.picUrl = item.picUrl;
		shopItem.title = item.title;
		// The image path is the app directory plus "cache4/img" plus the goods id.
		String imgFile = adapter.activity.app.appDir + "cache4/img" + item.id;
		// Both saves share this one timestamp.
		long divertTime = System.currentTimeMillis();
		adapter.activity.app.startSaveItem(shopItem, imgFile, goodsUrl, false, divertTime);
		//已收藏的商品同时更新收藏记录
		if(adapter.activity.categoryMap.containsKey(item.id))
		{
			adapter.activity.app.startStoreItem(shopItem, imgFile, goodsUrl, false, divertTime);
		}
		
		ShopSitesApp.openUrl(adapter.activity, goodsUrl);
	}
}
