/*
 * List adapter for the sale activity's product rows, which reads products under that list's lock
 * and binds each row's title, price, favourite icon and thumbnail. Binding also starts side work:
 * it requests click URLs for rows near the visible range and downloads for thumbnails not yet on
 * disk. Decoded thumbnails are kept in the activity's loader cache. Each bind attaches fresh click
 * listeners that capture the row's item and position.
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

final class GoodsAdapter extends BaseAdapter {

    final TemaiAct activity;

    GoodsAdapter(TemaiAct activity) {
    	this.activity = activity;
    }

    @Override
    public final int getCount() {
        synchronized (activity.products) {
            return activity.products.size();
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
    public final View getView(int position, View convertView, ViewGroup parent) {
        GoodsHolder holder;
        // Only new rows are inflated and set up. Recycled rows reuse the holder stored in their
        // tag, so setup done here, such as hiding goodsitem_other and sizing the thumbnail,
        // carries over to later binds.
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.goods_item, null);
            convertView.findViewById(R.id.goodsitem_other).setVisibility(View.GONE);
            holder = new GoodsHolder(activity);
            holder.image = (ImageView)convertView.findViewById(R.id.goodsitem_pic);
            holder.title = (TextView)convertView.findViewById(R.id.goodsitem_title);
            holder.price = (TextView)convertView.findViewById(R.id.goodsitem_price);
            holder.favorIcon = (ImageView)convertView.findViewById(R.id.goodsitem_favor);
            holder.favorLayout = convertView.findViewById(R.id.goodsfavorlayout);
            convertView.setTag(holder);
          	activity.app.setThumbSize(holder.image);
        } else {
        	holder = (GoodsHolder)convertView.getTag();
        }

        ShopItem item;
        synchronized (activity.products) {
        	item = activity.products.get(position);
        }
        int start = activity.listView.getFirstVisiblePosition(),
        	end = activity.listView.getLastVisiblePosition();
        synchronized (activity.itemMap) {
        	// Requests the click URL only for items not yet in itemMap and within 9 rows of the
        	// visible range. For example, with rows 20 to 27 visible, positions 11 to 36 qualify.
        	if (!activity.itemMap.containsKey(item.numIid) && position > start - 10 && position < end + 10) {
        		TemaiAct.loadClickUrl(activity, item.numIid);
        	}
        }
        holder.title.setText(Html.fromHtml(item.title));
        // Without an original price only the promotion price is shown; otherwise both prices
        // appear.
        if (item.price == null) {
        	holder.price.setText("特卖价:￥" + item.promotionPrice);
        } else {
        	holder.price.setText("特卖价:￥" + item.promotionPrice + "(原价:￥" + item.price + ")");
        }

        // A favourite is any numIid present in favorMap. The app-supplied bitmaps fall back to
        // bundled drawables when null.
        Bitmap favoricon = null;
        if (activity.favorMap.containsKey(item.numIid)) {
        	favoricon = activity.app.getFavorBitmap();
        	if (favoricon != null) {
                holder.favorIcon.setImageBitmap(favoricon);
            } else {
            	holder.favorIcon.setImageResource(R.drawable.favor);
            }
        } else {
        	favoricon = activity.app.getAddFavorBitmap();
        	if (favoricon != null) {
                holder.favorIcon.setImageBitmap(favoricon);
            } else {
            	holder.favorIcon.setImageResource(R.drawable.addtofavor);
            }
        }
        // New listeners are made on each bind so a recycled row acts on the item it now shows.
        TemaiFavorClickListener favorClickListener = new TemaiFavorClickListener(this, item, holder);
        holder.favorIcon.setOnClickListener(favorClickListener);
        holder.favorLayout.setOnClickListener(favorClickListener);

        // Same path pattern that TemaiFavorClickListener and GoodsClickListener store as the item
        // name.
        String icon = activity.app.appDir + "cache3/img" + item.numIid;
        File f = new File(icon);
        // Thumbnail lookup checks the memory cache first. If the file is missing it starts a
        // download and shows a placeholder; otherwise it decodes the file from disk.
        Bitmap bm = (Bitmap) activity.loader.get(item.numIid);
        if (bm != null) {
        	holder.image.setImageBitmap(bm);
        } else if (!f.exists()) {
        	TemaiAct.startImageDownload(activity, item.numIid, item.picUrl);
            // The placeholder drawable is created once from big_wait_pic and then reused for every
            // row waiting on an image.
            if (activity.drawable == null) {
            	holder.image.setImageResource(R.drawable.big_wait_pic);
            	activity.drawable = holder.image.getDrawable();
            } else {
            	holder.image.setImageDrawable(activity.drawable);
            }
            activity.fetching = true;
        } else {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the bounds. The sample size is the width divided by
                // 200, rounded up: width 450 gives (450+199)/200 = 3, while widths up to 200, or a
                // width of 0, give 1.
                opts.inJustDecodeBounds = true;
                bm = BitmapFactory.decodeFile(icon, opts);
                opts.inJustDecodeBounds = false;
                int bpx = ((opts.outWidth + 199) / 200);
                if (bpx <= 1) {
                    opts.inSampleSize = 1;
                } else {
                    opts.inSampleSize = bpx;;
                }
                bm = BitmapFactory.decodeFile(icon, opts);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A successful decode is cached by numIid so later binds skip the disk; a failed one
            // shows the shared placeholder.
            if (bm != null) {
            	activity.loader.put(Long.valueOf(item.numIid), bm);
            	holder.image.setImageBitmap(bm);
            } else {
            	holder.image.setImageDrawable(activity.drawable);
            }
        }
        GoodsClickListener clickListener = new GoodsClickListener(this, position, item);
        holder.image.setOnClickListener(clickListener);

        return convertView;
    }

}
