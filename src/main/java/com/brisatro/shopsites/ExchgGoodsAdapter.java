/*
 * List adapter for the exchange goods screen. Each row's item is read under a lock on
 * activity.itemList and shown with its title, member level, remaining count and coin price, and
 * its favorite icon follows activity.categoryMap. The picture comes from the helper memory cache,
 * from the cache4 file written by the download thread, or from a shared placeholder, and a decoded
 * file is put into the helper cache. Taps on the favorite icon go to ExchgFavorClickListener and
 * taps on the picture go to ItemOpenListener.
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
 * 商品列表适配器
 * 
 */
final class ExchgGoodsAdapter extends BaseAdapter
{
	/**
	 * 父Activity
	 */
	final TjbExchgAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	ExchgGoodsAdapter(TjbExchgAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public int getCount()
	{
		// itemList is shared with the handler that adds and clears items, so every read locks on
		// the list itself.
		synchronized(activity.itemList)
		{
			return activity.itemList.size();
		}
	}

	@Override
	public Object getItem(int position)
	{
		// Always null; getView reads activity.itemList itself.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		GoodsViewHolder holder;
		if(convertView == null)
		{
			convertView = activity.inflater.inflate(R.layout.goods_item, null);
			holder = new GoodsViewHolder(activity);
			holder.pic = (ImageView)convertView.findViewById(R.id.goodsitem_pic);
			holder.title = (TextView)convertView.findViewById(R.id.goodsitem_title);
			holder.price = (TextView)convertView.findViewById(R.id.goodsitem_price);
			holder.other = (TextView)convertView.findViewById(R.id.goodsitem_other);
			holder.favor = (ImageView)convertView.findViewById(R.id.goodsitem_favor);
			holder.favorLayout = convertView.findViewById(R.id.goodsfavorlayout);
			convertView.setTag(holder);
			
			// The thumbnail size is applied only once, when the row is inflated. Recycled rows
			// keep that size.
			activity.app.setThumbSize(holder.pic);
		}
		else
		{
			holder = (GoodsViewHolder)convertView.getTag();
		}
		
		final GoodsItem item;
		synchronized(activity.itemList)
		{
			// The list can shrink between getCount and this call. The row is then returned without
			// being rebound.
			if(position >= activity.itemList.size())
			{
				return convertView;
			}
			item = (GoodsItem)activity.itemList.get(position);
		}
		
		holder.title.setText(item.title);
		// For example, level 2 with 5 left shows 会员：V2（剩余5件）.
		holder.price.setText("会员：" + "V" + item.level + "（剩余" + item.remaining + "件）");
		holder.other.setText("淘金币：" + item.coinPrice + "（原价：￥" + item.oldPrice + "）");
		
		// The icon follows categoryMap membership of this id, and the click listener flips that
		// same membership.
		if(activity.categoryMap.containsKey(item.id))
		{
			Bitmap bitmap = activity.app.getFavorBitmap();
			if(bitmap != null)
			{
				holder.favor.setImageBitmap(bitmap);
			}
			else
			{
				holder.favor.setImageResource(R.drawable.favor);
			}
		}
		else
		{
			Bitmap bitmap = activity.app.getAddFavorBitmap();
			if(bitmap != null)
			{
				holder.favor.setImageBitmap(bitmap);
			}
			else
			{
				holder.favor.setImageResource(R.drawable.addtofavor);
			}
		}
		
		// 设置收藏按钮监听函数
		final ExchgFavorClickListener listener4 = new ExchgFavorClickListener(this, item, holder);
		// A new listener is made on every bind, so a recycled row always acts on its current item.
		holder.favor.setOnClickListener(listener4);
		// The surrounding layout gets the same listener, so a tap anywhere in that area toggles
		// too.
		holder.favorLayout.setOnClickListener(listener4);
		
		// This is the same path format used by the image download thread and by favorite records.
		// Keep them in sync.
		final String cachePath = activity.app.appDir + "cache4/img" + item.id;
		File cacheFile = new File(cachePath);
		// Images are looked up in this order: memory cache, then downloaded file, then
		// placeholder.
		Bitmap bitmap = (Bitmap)activity.helper.get(item.id);
		if(bitmap != null)
		{
			//有管理器缓存，直接显示
			holder.pic.setImageBitmap(bitmap);
		}
		else if(!cacheFile.exists())
		{
			//没有已下载文件，显示等待图片
			if(activity.placeholder == null)
			{
				holder.pic.setImageResource(R.drawable.big_wait_pic);
				// The first placeholder drawable is kept and reused by later rows.
				activity.placeholder = holder.pic.getDrawable();
			}
			else
			{
				holder.pic.setImageDrawable(activity.placeholder);
			}
		}
		else
		{
			//加载缓存图片进管理器，并显示
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// A bounds-only decode returns null and fills only outWidth. bitmap is reassigned
				// by the second decode.
				bitmap = BitmapFactory.decodeFile(cachePath, options);
				// Width is rounded up to 200-pixel steps. For example, 450 wide gives
				// (450+199)/200 = 3. A width of 200 or less, or a failed bounds read (-1), gives
				// 1.
				int sampleSize = (options.outWidth + 199) / 200;
				options.inJustDecodeBounds = false;
				// A sample size of 1 or less is passed on as 1, which decodes the file at full
				// size.
				if(sampleSize <= 1)
				{
					options.inSampleSize = 1;
				}
				else
				{
					options.inSampleSize = sampleSize;
				}
				// An inSampleSize above 1 makes the decoder return a bitmap smaller than the file.
				bitmap = BitmapFactory.decodeFile(cachePath, options);
			}
			catch(Exception e)
			{
				// A decode error is only logged, and bitmap may still be null afterwards.
				e.printStackTrace();
			}
			if(bitmap != null)
			{
				// The bitmap is cached so the next bind of this item skips the file decode.
				activity.helper.put(item.id, bitmap);
				holder.pic.setImageBitmap(bitmap);
			}
			else
			{
				// If no row has set a placeholder yet, placeholder is null here and the picture is
				// cleared.
				holder.pic.setImageDrawable(activity.placeholder);
			}
		}
		
		// 设置浏览商品详情监听函数
		holder.pic.setOnClickListener(new ItemOpenListener(this, item));
		
		return convertView;
	}
}
