/*
 * List adapter that draws search rows from the activity's results list, reading it under its lock
 * because handler messages append to it. Each row shows the title, the prices, a favourite toggle
 * and a thumbnail. The thumbnail comes from the bitmap cache, or is decoded with downsampling from
 * its file, or starts a download and shows the shared wait placeholder. Showing the placeholder
 * sets waitingForImages, so the downloader's message 6 redraws the list.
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

final class SearchItemAdapter extends BaseAdapter {

	final TbSearchAct activity;
	
	SearchItemAdapter(TbSearchAct searchAct) {
		activity = searchAct;
	}

	@Override
	public int getCount() {
		int count;
		synchronized (activity.results) {
			count = activity.results.size();
		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		// Returns null for every row, so callers must read results directly.
		return null;
	}

	@Override
	public long getItemId(int id) {
		// The row id is simply the position.
		return id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SearchItemHolder holder;
		if (convertView == null) {
		    // New rows hide goodsitem_other and store their views in a SearchItemHolder tag, so
		    // recycled rows skip findViewById.
		    convertView = activity.inflater.inflate(R.layout.goods_item, null);   
		    (convertView.findViewById(R.id.goodsitem_other)).setVisibility(View.GONE);
		    holder = new SearchItemHolder(activity);
		    holder.picView = (ImageView) convertView.findViewById(R.id.goodsitem_pic);
		    holder.titleView = (TextView) convertView.findViewById(R.id.goodsitem_title);
		    holder.priceView = (TextView) convertView.findViewById(R.id.goodsitem_price);
		    holder.favorView = (ImageView) convertView.findViewById(R.id.goodsitem_favor);
		    holder.container = convertView.findViewById(R.id.goodsfavorlayout);
		    convertView.setTag(holder);
		    // Thumbnail sizing is applied once per inflated view, not on every bind.
		    activity.app.setThumbSize(holder.picView);
		} else {
			holder = (SearchItemHolder) convertView.getTag();
		}
		
		ShopItem item;
		synchronized (activity.results) {
		    item = (ShopItem) activity.results.get(pos);
		}
	    // The title is parsed as HTML, so any markup in it renders as styled text.
	    holder.titleView.setText(Html.fromHtml(item.title));
	    
	    // Without an original price only the promotion price is shown; otherwise the original
	    // price follows in parentheses.
	    if (item.price == null) {
	        holder.priceView.setText("价格:￥" + item.promotionPrice);
	    } else {
	        holder.priceView.setText("价格:￥" + item.promotionPrice + "(原价:￥" + item.price + ")");
	    }
	    
	    // Whether numIid is in the favourites cache picks the icon. Bitmaps supplied by the app
	    // are preferred, and the bundled drawables are the fallback.
	    boolean isFavorite = activity.cache.containsKey(item.numIid);
	    if (isFavorite) {
	        Bitmap favorBitmap = activity.app.getFavorBitmap();
	        if (favorBitmap != null) {
	            holder.favorView.setImageBitmap(favorBitmap);
	        } else {
	            holder.favorView.setImageResource(R.drawable.favor);
	        }
	    } else {
	    	Bitmap addFavorBitmap = activity.app.getAddFavorBitmap();
	    	if (addFavorBitmap != null) {
	    		holder.favorView.setImageBitmap(addFavorBitmap);
	    	} else {
	    		holder.favorView.setImageResource(R.drawable.addtofavor);
	    	}
	    }
	    
	    // A new listener is made on each bind, so a recycled row acts on its current item.
	    SearchFavorClickListener favorListener = new SearchFavorClickListener(this, item, holder);
	    holder.favorView.setOnClickListener(favorListener);
	    holder.container.setOnClickListener(favorListener);
	    
        String imgPath = activity.app.appDir + "search/img" + item.numIid;
	    File imgFile = new File(imgPath);
	    // The key is numIid boxed to Long, matching the Long.valueOf used by put below.
	    Bitmap cachedBitmap = (Bitmap) activity.bitmapCache.get(item.numIid);
	    if (cachedBitmap != null) {
	        holder.picView.setImageBitmap(cachedBitmap);
	    } else {
	    	if (!imgFile.exists()) {
	    		TbSearchAct.startImageDownload(activity, item.numIid, item.picUrl);
	    		// The first placeholder drawable is kept on the activity and reused for later
	    		// rows.
	    		if (activity.drawable == null) {
	    			holder.picView.setImageResource(R.drawable.big_wait_pic);  
	    			activity.drawable = holder.picView.getDrawable();
	    		} else {
	    			holder.picView.setImageDrawable(activity.drawable);
	    		}
	    		activity.waitingForImages = true;
	    	} else {
		        cachedBitmap = null;
		        
		        try {
		            BitmapFactory.Options opts = new BitmapFactory.Options();   
		            // The first decode reads only the bounds; the second decodes pixels at the
		            // chosen sample size.
		            opts.inJustDecodeBounds = true;
		            cachedBitmap = BitmapFactory.decodeFile(imgPath, opts);
		        
		            // downsample to about 200px wide
		            int scale = (opts.outWidth + 199) / 200;
		            // The scale is width over 200, rounded up: a 480-pixel width gives
		            // (480+199)/200 = 3. A width of 200 or less, or bounds that could not be read,
		            // gives at most 1 and decodes at full size.
		            opts.inJustDecodeBounds = false;
		        
		            if (scale <= 1) {
		                opts.inSampleSize = 1;
		            } else {
		                opts.inSampleSize = scale;
		            }
		    
		            cachedBitmap = BitmapFactory.decodeFile(imgPath, opts);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    
		        if (cachedBitmap != null) {
		            activity.bitmapCache.put(Long.valueOf(item.numIid), cachedBitmap);
		            holder.picView.setImageBitmap(cachedBitmap);
		        } else {
		        	// When decoding fails the row shows activity.drawable, which stays empty until
		        	// some row has needed the placeholder.
		        	holder.picView.setImageDrawable(activity.drawable);
		        }
	    	}
	    }
	    
	    // pos is passed so the click can set the activity's targetPos.
	    ItemBrowseClickListener browseListener = new ItemBrowseClickListener(this, pos, item);
	    holder.picView.setOnClickListener(browseListener);
	    
		return convertView;
	}	
}
