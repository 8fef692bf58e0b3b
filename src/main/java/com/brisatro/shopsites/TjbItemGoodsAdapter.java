/*
 * Builds the rows of the TjbItem goods list from the activity's itemList. Each bind reads the item
 * under the list's lock and requests a click URL for items near the visible range that have none
 * in extraMap. It fills the title and price texts, picks the favour icon from categoryMap, and
 * attaches a fresh TjbItemFavorClickListener and GoodsItemClickListener. The thumbnail comes from
 * the helper's memory cache, or else from the cache4 file decoded with downsampling. Failing both,
 * a download starts and a shared placeholder is shown until TjbItemImageDownloadThread saves the
 * file.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * 商品列表的apater
 *
 */
final class TjbItemGoodsAdapter extends BaseAdapter
{
	final TjbItemAct activity;
	
	TjbItemGoodsAdapter(TjbItemAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final int getCount() 
	{
		// itemList is read under its own lock because other threads may change it.
		synchronized(activity.itemList)
		{
			return activity.itemList.size();
		}
	}

	@Override
	public final Object getItem(int position) {return null;}

	@Override
	public final long getItemId(int position) {return (long)position;}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		View view;
		TjbItemGoodsViewHolder viewHolder;
		if(convertView == null)
		{
			view = activity.inflater.inflate(R.layout.goods_item, null);
			viewHolder = new TjbItemGoodsViewHolder(activity);
			viewHolder.picture = (ImageView)view.findViewById(R.id.goodsitem_pic);
			viewHolder.title = (TextView)view.findViewById(R.id.goodsitem_title);
			viewHolder.price = (TextView)view.findViewById(R.id.goodsitem_price);
			viewHolder.otherInfo = (TextView)view.findViewById(R.id.goodsitem_other);
			viewHolder.favorIcon = (ImageView)view.findViewById(R.id.goodsitem_favor);
			viewHolder.favorLayout = view.findViewById(R.id.goodsfavorlayout);
			view.setTag(viewHolder);

			// The thumbnail size is applied once per inflated view, not on every bind.
			activity.app.setThumbSize(viewHolder.picture);
		} else
		{
			view = convertView;
			viewHolder = (TjbItemGoodsViewHolder)view.getTag();
		}
		
		ShopItem item;
		synchronized(activity.itemList)
		{
			// The list can shrink between getCount and getView; a stale position returns the
			// recycled view as it is.
			if(position >= activity.itemList.size())
			{
				return view;
			}
			item = (ShopItem)activity.itemList.get(position);
		}
		
		// The window is 10 rows past each edge: with rows 20 to 30 visible, positions 11 to 39 may
		// request a click URL.
		final int boundBegin = activity.listView.getFirstVisiblePosition();
		final int boundEnd = activity.listView.getLastVisiblePosition();
		// 只为可见范围附近、尚未获取推广链接的商品发起请求
		synchronized(activity.extraMap)
		{
			// The check and the request happen inside extraMap's lock, the same lock
			// TjbItemClickUrlLoader takes when storing, so that loader cannot add the key between
			// the two.
			if(!activity.extraMap.containsKey(item.numIid)
				&& position > (boundBegin - 10) && position < (boundEnd + 10))
				activity.loadClickUrl(item.numIid);
		}
		
		viewHolder.title.setText(item.title);
		// Price strings are shown as stored, with no number formatting.
		viewHolder.price.setText("原价：￥" + item.price);
		// A missing promotion price or extra text is replaced by a fixed not-fetched marker, so
		// the line still reads as one complete text.
		String promoString = item.promotionPrice != null ? item.promotionPrice
				: "(未获取)";
		String extraString = item.extraText != null ? item.extraText 
				: "+(未获取)";
		viewHolder.otherInfo.setText("淘金币价："
			+ "￥" + promoString + extraString + "淘金币");
		
		Bitmap tempBmp;
		// categoryMap holds the favourites keyed by numIid; the drawable is the fallback when the
		// app has no bitmap.
		if(activity.categoryMap.containsKey(item.numIid))
		{
			tempBmp = activity.app.getFavorBitmap();
			if(tempBmp != null) viewHolder.favorIcon.setImageBitmap(tempBmp);
			else viewHolder.favorIcon.setImageResource(R.drawable.favor);
		} else
		{
			tempBmp = activity.app.getAddFavorBitmap();
			if(tempBmp != null) viewHolder.favorIcon.setImageBitmap(tempBmp);
			else viewHolder.favorIcon.setImageResource(R.drawable.addtofavor);
		}
		
		// A new listener is set on each bind because recycled rows change item.
		TjbItemFavorClickListener favorListener = new TjbItemFavorClickListener(this, 
				item, viewHolder);

		viewHolder.favorIcon.setOnClickListener(favorListener);
		viewHolder.favorLayout.setOnClickListener(favorListener);

		// This is the same path format that TjbItemImageDownloadThread writes to and that
		// TjbItemFavorClickListener stores as the item name.
		String imgPath = activity.app.appDir + "cache4/img" + item.numIid;
		File tempFile = new File(imgPath);
		// Images are looked up in the memory cache first, then on disk; with no disk file a
		// download starts and the placeholder is shown.
		Bitmap bmpCache = (Bitmap)activity.helper.get(item.numIid);
		if(bmpCache != null) viewHolder.picture.setImageBitmap(bmpCache);
		else if(!tempFile.exists())
		{
			activity.downloadImage(item.numIid, item.picUrl);
			// The placeholder drawable is created once and shared by all rows.
			if(activity.placeholder == null)
			{
				viewHolder.picture.setImageResource(R.drawable.big_wait_pic);
				activity.placeholder = viewHolder.picture.getDrawable();
			} else viewHolder.picture.setImageDrawable(activity.placeholder);
			// ended is set to true whenever a row has to wait for a download.
			activity.ended = true;
		} else
		{
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, decodeFile only fills the size fields of options
				// and returns null, so tempBmp holds no image here.
				tempBmp = BitmapFactory.decodeFile(imgPath, options);
				int bmpWidth = options.outWidth;
				// inSampleSize is the width divided by 200 and rounded up: 450 px gives (450 +
				// 199) / 200 = 3; 200 px or less, or an unread width of 0, gives 1.
				final int preferredSize = 200;
				bmpWidth += 199;
				bmpWidth /= preferredSize;
				options.inJustDecodeBounds = false;
				if(bmpWidth <= 1) options.inSampleSize = 1;
				else options.inSampleSize = bmpWidth;
				bmpCache = BitmapFactory.decodeFile(imgPath, options);
			} catch(Exception e){e.printStackTrace();}
		
			if(bmpCache != null)
			{
				// Only a successful decode is cached, keyed by numIid, so later binds of this item
				// skip the file read.
				activity.helper.put(item.numIid, bmpCache);
				viewHolder.picture.setImageBitmap(bmpCache);
			} else viewHolder.picture.setImageDrawable(activity.placeholder);
		}

		// Tapping the picture opens the item through GoodsItemClickListener, with this bind's
		// position and item.
		GoodsItemClickListener itemListener = new GoodsItemClickListener(this, 
				position, item);
		viewHolder.picture.setOnClickListener(itemListener);

		return view;
	}
}
