/*
 * Favorite button handler for the favorites list. Removing an item takes it out of thumbs, deletes
 * its stored record and marks it true in tempImageFlags. Adding it first picks up a click URL
 * resolved into imageCache, then puts it back in thumbs, stores it and marks it false. Icon
 * bitmaps come from the app, with bundled drawables when the app has none.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

/**
 * Toggles favorite state. Membership in thumbs picks the branch, and the icon and toast follow.
 */
final class FavorItemToggleListener implements View.OnClickListener {
    final FavorItemAdapter owner;
    final ExtendedCartItem favorItem;
    final FavorItemViewHolder holder;

    FavorItemToggleListener(FavorItemAdapter owner, ExtendedCartItem favorItem, FavorItemViewHolder holder) {
       this.owner = owner;
       this.favorItem = favorItem;
       this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
       // Removing drops the item from thumbs, calls startDeleteItem with its id, and sets tempImageFlags
       // to true.
       if(this.owner.act.thumbs.containsKey(this.favorItem.numIid)) {
          // The key is boxed as Long here, the same key that containsKey and put use.
          this.owner.act.thumbs.remove(Long.valueOf(this.favorItem.numIid));
          this.owner.act.app.startDeleteItem(this.favorItem.numIid);
          this.owner.act.tempImageFlags.put(this.favorItem.numIid, true);
          Bitmap addFavorBitmap = this.owner.act.app.getAddFavorBitmap();
          if(addFavorBitmap != null) {
             this.holder.favorIcon.setImageBitmap(addFavorBitmap);
          } else {
             this.holder.favorIcon.setImageResource(R.drawable.addtofavor);
          }

          // The toast says the item will be gone the next time the list is opened; this handler
          // does not remove the row from the list.
          Toast.makeText(this.owner.act, "取消收藏,下次打开就没有了哦", Toast.LENGTH_SHORT).show();
       } else {
          // An unchecked item first takes its url from imageCache when an entry exists. A null
          // entry still marks it checked but keeps the old url.
          if(!this.favorItem.checked && this.owner.act.imageCache.containsKey(this.favorItem.numIid)) {
             String cachedUrl = (String)this.owner.act.imageCache.get(this.favorItem.numIid);
             if(cachedUrl != null) {
                this.favorItem.detailUrl = cachedUrl;
             }

             // checked stays true afterwards, so later adds of this item skip the imageCache
             // lookup.
             this.favorItem.checked = true;
          }

          // The same object goes back into thumbs, so the updated detailUrl and checked values are
          // kept there too.
          this.owner.act.thumbs.put(this.favorItem.numIid, this.favorItem);
          // startStoreItem receives the values after that update, so a checked item is stored with
          // the cached url.
          this.owner.act.app.startStoreItem(this.favorItem, this.favorItem.name, this.favorItem.detailUrl, this.favorItem.checked, this.favorItem.addedTime);
          // tempImageFlags is false for added items and true for removed ones.
          this.owner.act.tempImageFlags.put(this.favorItem.numIid, false);
          Bitmap favorBitmap = this.owner.act.app.getFavorBitmap();
          if(favorBitmap != null) {
             this.holder.favorIcon.setImageBitmap(favorBitmap);
          } else {
             this.holder.favorIcon.setImageResource(R.drawable.favor);
          }

          Toast.makeText(this.owner.act, "加入收藏", Toast.LENGTH_SHORT).show();
          // The event is logged only when an item is added, not when one is removed.
          ShopSitesApp.recordEvent(this.owner.act, "addfavor", "iid", "favoritem");
       }
    }
}
