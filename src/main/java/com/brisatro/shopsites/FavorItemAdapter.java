/*
 * List adapter for the favorite items screen. getView reuses inflated rows through
 * FavorItemViewHolder, reads the item by position under the favorItems lock, asks for loadItem on
 * unchecked items, and fills in the text, the favor icon and the picture. The picture comes first
 * from the loader, then from one of two files on disk, downsampled and handed to loader.put. When
 * neither file exists it calls FavorItemAct.loadImage and shows a shared wait placeholder.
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

final class FavorItemAdapter extends BaseAdapter {
    final FavorItemAct act;

    FavorItemAdapter(FavorItemAct act) {
       this.act = act;
    }

    @Override
    public final int getCount() {
       return this.act.favorItems.size();
    }

    @Override
    public final Object getItem(int position) {
       // getItem and getItemId return no data; getView reads favorItems by position directly.
       return null;
    }

    @Override
    public final long getItemId(int position) {
       return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
       FavorItemViewHolder holder;
        // A new row is inflated once and its child views are cached in the tag holder.
        // setThumbSize runs only for newly inflated pictures.
        if(convertView == null) {
            convertView = this.act.inflater.inflate(R.layout.goods_item, null);
            holder = new FavorItemViewHolder(this.act);
            holder.picture = (ImageView)convertView.findViewById(R.id.goodsitem_pic);
            holder.titleText = (TextView)convertView.findViewById(R.id.goodsitem_title);
            holder.priceText = (TextView)convertView.findViewById(R.id.goodsitem_price);
            holder.typeText = (TextView)convertView.findViewById(R.id.goodsitem_other);
            holder.favorIcon = (ImageView)convertView.findViewById(R.id.goodsitem_favor);
            holder.favorLayout = convertView.findViewById(R.id.goodsfavorlayout);
            convertView.setTag(holder);
            this.act.app.setThumbSize(holder.picture);
        } else {
            holder = (FavorItemViewHolder)convertView.getTag();
        }

        ExtendedCartItem item;
        // FavorItemHandler also locks favorItems when it adds to it, so reads here take the same
        // lock.
        synchronized(this.act.favorItems) {
           item = (ExtendedCartItem)this.act.favorItems.get(position);
        }

        synchronized(this.act.imageCache) {
         // Every bind of an unchecked item calls loadItem with its id, holding the imageCache
         // lock.
         if(!item.checked) {
            FavorItemAct.loadItem(this.act, item.numIid);
         }

        }

        holder.titleText.setText(Html.fromHtml(item.title));
        holder.typeText.setText("浏览时间:" + this.act.dateFormat.format(Long.valueOf(item.addedTime)));
        // With no original price, only the promotion price is shown. With promotionPrice 59 and
        // price 99 the text reads 价格:￥59(原价:￥99).
        if(item.price == null) {
           holder.priceText.setText("价格:￥" + item.promotionPrice);
        } else {
           holder.priceText.setText("价格:￥" + item.promotionPrice + "(原价:￥" + item.price + ")");
        }

        // Items in thumbs get the favor icon and all others get the add-to-favor icon. The app's
        // bitmaps are used first, and the drawable resources stand in when a bitmap is null.
        if(this.act.thumbs.containsKey(item.numIid)) {
           Bitmap favorBitmap = this.act.app.getFavorBitmap();
           if(favorBitmap != null) {
              holder.favorIcon.setImageBitmap(favorBitmap);
           } else {
              holder.favorIcon.setImageResource(R.drawable.favor);
           }
        } else {
           Bitmap addFavorBitmap = this.act.app.getAddFavorBitmap();
           if(addFavorBitmap != null) {
              holder.favorIcon.setImageBitmap(addFavorBitmap);
           } else {
              holder.favorIcon.setImageResource(R.drawable.addtofavor);
           }
        }

        // A new listener on each bind keeps a recycled row from acting on the item it showed
        // before. One instance serves both the icon and its surrounding layout.
        FavorItemToggleListener toggleListener = new FavorItemToggleListener(this, item, holder);
        holder.favorIcon.setOnClickListener(toggleListener);
        holder.favorLayout.setOnClickListener(toggleListener);
        // When item.name is null it is set to this same path, so both File objects then point at
        // one file.
        String imagePath = this.act.app.appDir + "favor/img" + item.numIid;
        if(item.name == null) {
           item.name = this.act.app.appDir + "favor/img" + item.numIid;
        }

        File namedFile = new File(item.name);
        File imageFile = new File(imagePath);
        // A non-null result from loader.get for the item id is shown directly and skips the disk.
        Bitmap bitmap = (Bitmap)this.act.loader.get(item.numIid);
        if(bitmap != null) {
           holder.picture.setImageBitmap(bitmap);
        } else if(!namedFile.exists() && !imageFile.exists()) {
           FavorItemAct.loadImage(this.act, item.numIid, item.picUrl);
           if(this.act.placeholder == null) {
              holder.picture.setImageResource(R.drawable.big_wait_pic);
              this.act.placeholder = holder.picture.getDrawable();
           } else {
              holder.picture.setImageDrawable(this.act.placeholder);
           }

           this.act.loading = true;
        } else {
                int targetWidth = 200;

                try {
                    // The fixed path is preferred; item.name is read only when that file is
                    // missing.
                    if(!imageFile.exists()) {
                        imagePath = item.name;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    int width = options.outWidth;
                    // downsample so the decoded image is about 200 pixels wide
                    int sampleSize = (width + targetWidth - 1) / targetWidth;
                    options.inJustDecodeBounds = false;
                    // A 650-pixel-wide image gives (650 + 199) / 200 = 4. A width of 200 or less,
                    // or an unreadable file whose outWidth is -1, gives 1 or less, and the image
                    // is decoded at full scale.
                    if(sampleSize <= 1) {
                        options.inSampleSize = 1;
                    } else {
                        options.inSampleSize = sampleSize;
                    }

                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                 // A decoded bitmap is passed to loader.put under the item id before it is shown.
                 if(bitmap != null) {
                    this.act.loader.put(Long.valueOf(item.numIid), bitmap);
                    holder.picture.setImageBitmap(bitmap);
                 } else {
                    // If decoding fails, the shared placeholder is shown. It stays null until some
                    // row has taken the download branch, and a null placeholder leaves the picture
                    // empty.
                    holder.picture.setImageDrawable(this.act.placeholder);
                 }
              }

              // The browse listener is rebuilt on each bind with the current position and item.
              FavorBrowseListener browseListener = new FavorBrowseListener(this, position, item);
              holder.picture.setOnClickListener(browseListener);
              return convertView;
   }
}
