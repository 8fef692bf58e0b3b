/*
 * Binds browse-history entries from RecentItemAct.items to list rows, reusing holders stored as
 * view tags. Each bind reads its item under the items lock, may start a click-URL lookup, and sets
 * the text and the favorite icon. It then takes the thumbnail from the memory cache, from a file
 * on disk, or else starts a download and shows a shared placeholder.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

final class RecentItemAdapter extends BaseAdapter {

	final RecentItemAct recentAct;

	RecentItemAdapter(RecentItemAct act) {
		recentAct = act;
	}

	@Override
	public final int getCount() {
		return recentAct.items.size();
	}

	@Override
	public final Object getItem(int index) {
		return null;
	}

	@Override
	public final long getItemId(int index) {
		return 0;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		RecentItemViewHolder holder;
		// A new row is inflated once and its child views are cached in a holder set as its tag, so
		// recycled rows skip findViewById. setThumbSize also runs only for new rows.
		if (convertView == null) {
			convertView = recentAct.inflater.inflate(R.layout.goods_item, null);
			holder = new RecentItemViewHolder(recentAct);
			holder.picture = (ImageView)convertView.findViewById(R.id.goodsitem_pic);
			holder.titleText = (TextView)convertView.findViewById(R.id.goodsitem_title);
			holder.priceText = (TextView)convertView.findViewById(R.id.goodsitem_price);
			holder.otherText = (TextView)convertView.findViewById(R.id.goodsitem_other);
			holder.favorIcon = (ImageView)convertView.findViewById(R.id.goodsitem_favor);
			holder.favorLayout = convertView.findViewById(R.id.goodsfavorlayout);
			convertView.setTag(holder);
			recentAct.app.setThumbSize(holder.picture);
		} else {
			holder = (RecentItemViewHolder)convertView.getTag();
		}
		ExtendedCartItem item;
		synchronized (recentAct.items) {
			item = (ExtendedCartItem)recentAct.items.get(index);
		}
		
		// An unchecked item has not taken a URL from imageCache yet, so each bind may start a
		// lookup. RecentClickUrlLoader skips ids already cached.
		synchronized (recentAct.imageCache) {
			if (!item.checked) {
				RecentItemAct.loadItem(recentAct, item.numIid);
			}
		}
		
		holder.titleText.setText(Html.fromHtml(item.title));
		holder.otherText.setText("浏览时间:" + recentAct.dateFormat.format(Long.valueOf(item.addedTime)));
		// Without an original price only the promotion price shows, for example 价格:￥9.9, and
		// otherwise both prices show.
		if (item.price == null) {
			holder.priceText.setText("价格:￥" + item.promotionPrice);
		} else {
			holder.priceText.setText("价格:￥" + item.promotionPrice + "(原价:￥" + item.price + ")");
		}
		// A numIid present in thumbs marks a favorite. The app's cached bitmap is preferred, and
		// the drawable resource is used when that bitmap is null.
		if (recentAct.thumbs.containsKey((Long)item.numIid)) {
			Bitmap favorBitmap = recentAct.app.getFavorBitmap();
			if (favorBitmap != null) {
				holder.favorIcon.setImageBitmap(favorBitmap);
			} else {
				holder.favorIcon.setImageResource(R.drawable.favor);
			}
		} else {
			Bitmap unfavorBitmap = recentAct.app.getAddFavorBitmap();
			if (unfavorBitmap != null) {
				holder.favorIcon.setImageBitmap(unfavorBitmap);
			} else {
				holder.favorIcon.setImageResource(R.drawable.addtofavor);
			}
		}
		// Listeners are rebuilt on every bind, so a recycled row acts on its current item and
		// holder.
		RecentFavorToggleListener favorListener = new RecentFavorToggleListener(this, item, holder);
		holder.favorIcon.setOnClickListener(favorListener);
		holder.favorLayout.setOnClickListener(favorListener);
		
		String fileName = recentAct.app.appDir + "recent/img" + item.numIid;
		String shopFileName = item.name;
		// item.name doubles as the shop image path. When it is unset it defaults to the recent
		// image path and is stored back, and the click listener later saves it.
		if (shopFileName == null) {
			shopFileName = fileName;
			item.name = shopFileName;
		}
		File shopFile = new File(shopFileName);
		File favorFile = new File(fileName);
		Bitmap bitmap = (Bitmap)recentAct.loader.get(item.numIid);
		
		int zoom;
		if (bitmap != null) {
			holder.picture.setImageBitmap(bitmap);
		}else if (!shopFile.exists() && !favorFile.exists()) {
			RecentItemAct.loadImage(recentAct, item.numIid, item.picUrl);
			if (recentAct.placeholder == null) {
				holder.picture.setImageResource(R.drawable.big_wait_pic);
				recentAct.placeholder = holder.picture.getDrawable();
			} else {
				holder.picture.setImageDrawable(recentAct.placeholder);
			}
			recentAct.loading = true;
		} else {
			try {
				if (!favorFile.exists()) {
					fileName = shopFileName;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// The recent file wins when it exists. The first pass reads only the bounds, and
				// inSampleSize is the width divided by 200 rounded up, so 450 px gives
				// (450+199)/200 = 3 and 200 px or less gives 1.
				bitmap = BitmapFactory.decodeFile(fileName, options);
				// Calculate inSampleSize
				zoom = (options.outWidth + 199) / 200;
				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				if (zoom <= 1) {
					options.inSampleSize = 1;
				} else {
					options.inSampleSize = zoom;
				}
				bitmap = BitmapFactory.decodeFile(fileName, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A decoded bitmap is cached under numIid, and a failed decode shows the shared
			// placeholder.
			if (bitmap != null) {
				recentAct.loader.put((Long)item.numIid, bitmap);
				holder.picture.setImageBitmap(bitmap);
			} else {
				holder.picture.setImageDrawable(recentAct.placeholder);
			}
		}
		RecentItemClickListener listener = new RecentItemClickListener(this, index, item);
		holder.picture.setOnClickListener(listener);
		return convertView;
	}
}
