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

/**
 * Builds rows of the cart list from the activity's shared items list, reading it under that list's
 * lock. Each row shows a title, a price, a favourite toggle and a thumbnail. The thumbnail comes
 * from the activity's bitmap cache, from a decoded local file, or from a download that later
 * triggers a refresh through message 4. Rows near the visible range also start a click-URL lookup
 * when cartIndex has no entry for the item.
 */
final class CartAdapter extends BaseAdapter {
	final ShopCartAct activity;
	
	CartAdapter(ShopCartAct act) {
		activity= act;
	}

	@Override
	public final int getCount() {
		synchronized (activity.items) {
			return activity.items.size();
		}
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, final ViewGroup parent) {
		CartItemViewHolder cv;
		if (convertView == null) {
			// Only new rows are inflated and wired up; recycled rows reuse the holder stored in
			// the view's tag.
			convertView= activity.inflater.inflate(R.layout.goods_item, null);
			convertView.findViewById(R.id.goodsitem_other).setVisibility(View.GONE);
			cv= new CartItemViewHolder(activity);
			cv.iconView= (ImageView)convertView.findViewById(R.id.goodsitem_pic);
			cv.nameView= (TextView)convertView.findViewById(R.id.goodsitem_title);
			cv.priceView= (TextView)convertView.findViewById(R.id.goodsitem_price);
			cv.favorView= (ImageView)convertView.findViewById(R.id.goodsitem_favor);
			cv.rowView= convertView.findViewById(R.id.goodsfavorlayout);
			convertView.setTag(cv);
			
			activity.app.setThumbSize(cv.iconView);
		} else {
			cv= (CartItemViewHolder)convertView.getTag();
		}

		ShopItem item;
		synchronized (activity.items) {
			item= activity.items.get(position);
		}
		int firstVisible= activity.cartList.getFirstVisiblePosition();
		int lastVisible= activity.cartList.getLastVisiblePosition();
		
		boolean found;
		synchronized (activity.cartIndex) {
			found= activity.cartIndex.containsKey(item.numIid);
		}
		// Lookups start only within ten rows of what is on screen: with first visible 20 and last
		// visible 25, positions 11 to 34 qualify.
		if ( (! found) && (position > (firstVisible - 10)) && (position < (lastVisible + 10)) ) {
			activity.startClickUrlLoad(item.numIid);
		}
		
		cv.nameView.setText(Html.fromHtml(item.title));
		cv.priceView.setText("价格:￥" + item.promotionPrice);
		
		// The icon reflects whether the item is in itemMap, and the bundled drawable is used when
		// the app supplies no bitmap.
		if (activity.itemMap.containsKey(item.numIid)) {
			Bitmap bmp= activity.app.getFavorBitmap();
			if (bmp != null) {
				cv.favorView.setImageBitmap(bmp);
			} else {
				cv.favorView.setImageResource(R.drawable.favor);
			}
		} else {
			Bitmap bmp= activity.app.getAddFavorBitmap();
			if (bmp != null) {
				cv.favorView.setImageBitmap(bmp);
			} else {
				cv.favorView.setImageResource(R.drawable.addtofavor);
			}
		}
		
		// A new listener is bound each time, because a recycled view would otherwise act on the
		// item it showed earlier.
		FavorClickListener fcl= new FavorClickListener(this, item, cv);
		cv.favorView.setOnClickListener(fcl);
		cv.rowView.setOnClickListener(fcl);
		
		String local= activity.app.appDir + "cache/img" + item.numIid;
		File localFile= new File(local);
		Bitmap bmp= (Bitmap)activity.bitmapCache.get(item.numIid);
		if (bmp != null) {
			cv.iconView.setImageBitmap(bmp);
		} else if (! localFile.exists()) {
			activity.startImageDownload(item.numIid, item.picUrl);
			
			// The first placeholder drawable is kept on the activity and shared by later rows.
			if (activity.placeholderImage == null) {
				cv.iconView.setImageResource(R.drawable.big_wait_pic);
				activity.placeholderImage= cv.iconView.getDrawable();
			} else {
				cv.iconView.setImageDrawable(activity.placeholderImage);
			}
			
			// loadFlag lets message 4 from the download thread refresh the list once the file
			// arrives.
			activity.loadFlag= true;
		} else {
			try {
				BitmapFactory.Options opt= new BitmapFactory.Options();
				// The first decode reads only the bounds. The sample size is the width divided by
				// 200, rounded up, so 450 px gives 3 and anything up to 200 px gives 1.
				opt.inJustDecodeBounds= true;
				bmp= BitmapFactory.decodeFile(local, opt);
				
				int wDim= (opt.outWidth + 199) / 200;
			
				opt.inJustDecodeBounds= false;
				if (wDim <= 1) {
					opt.inSampleSize= 1;
				} else {
					opt.inSampleSize= wDim;
				}
				
				bmp= BitmapFactory.decodeFile(local, opt);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bmp != null) {
				// Decoded thumbnails are cached under the item id so later binds skip the file
				// decode.
				activity.bitmapCache.put(Long.valueOf(item.numIid), bmp);
				cv.iconView.setImageBitmap(bmp);
			} else {
				cv.iconView.setImageDrawable(activity.placeholderImage);
			}
		}
		
		cv.iconView.setOnClickListener(new ItemClickListener(this, position, item));
		
		return convertView;
	}
}
