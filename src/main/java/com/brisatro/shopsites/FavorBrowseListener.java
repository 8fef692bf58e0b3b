/*
 * Handles a tap on a favorite item's picture. It stores the row position in pendingScroll, settles
 * the detail URL from the image cache, and saves the item with a fresh timestamp. It then opens
 * the browse page with tracking parameters and records a "browse" event.
 */
package com.brisatro.shopsites;

import android.view.View;

final class FavorBrowseListener implements View.OnClickListener {
    final FavorItemAdapter owner;
    final int position;
    final ExtendedCartItem favorItem;

    FavorBrowseListener(FavorItemAdapter owner, int position, ExtendedCartItem favorItem) {
       this.owner = owner;
       this.position = position;
       this.favorItem = favorItem;
    }

    @Override
    public final void onClick(View view) {
       this.owner.act.pendingScroll = this.position;

        // The cache is checked until it has an entry for numIid. At that point checked becomes
        // true even if the stored URL is null, and a null URL leaves the old detailUrl in place.
        if(!this.favorItem.checked) {
           synchronized(this.owner.act.imageCache) {
              if(this.owner.act.imageCache.containsKey(this.favorItem.numIid)) {
                 String cachedUrl = (String)this.owner.act.imageCache.get(this.favorItem.numIid);
                 if(cachedUrl != null) {
                    this.favorItem.detailUrl = cachedUrl;
                 }

                 this.favorItem.checked = true;
              }
           }
        }


       String itemUrl = this.favorItem.detailUrl;
       // Both save calls below receive this same new timestamp.
       this.favorItem.addedTime = System.currentTimeMillis();
       this.owner.act.app.startSaveItem(this.favorItem, this.favorItem.name, itemUrl, this.favorItem.checked, this.favorItem.addedTime);
       // Only items present in thumbs, which the adapter shows with the favor icon, are also
       // passed to startStoreItem.
       if(this.owner.act.thumbs.containsKey(this.favorItem.numIid)) {
          this.owner.act.app.startStoreItem(this.favorItem, this.favorItem.name, itemUrl, this.favorItem.checked, this.favorItem.addedTime);
       }

       String browseUrl = itemUrl + "&ttid=YOUR_TTID&sid=" + this.owner.act.app.clientId;
       ShopSitesApp.openUrl(this.owner.act, browseUrl);
       ShopSitesApp.recordEvent(this.owner.act, "browse", "iid", "favoritem");
    }
}
