/*
 * Favorite button handler for the history list. Membership of the item's id in thumbs picks the
 * branch. Removal deletes the map entry and the stored record. Adding first copies a resolved
 * click URL from imageCache, then puts the item in thumbs and stores it through the app. The icon
 * uses the app's bitmaps with bundled drawables as a fallback, and only adds are logged.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

/**
 * Toggles one history row's favorite state, updating thumbs, storage, the heart icon and a toast
 * together.
 */
final class RecentFavorToggleListener implements View.OnClickListener {

	final RecentItemAdapter adapter;
	final ExtendedCartItem recentInfo;
	final RecentItemViewHolder holder;

	RecentFavorToggleListener(RecentItemAdapter adp, ExtendedCartItem recent, RecentItemViewHolder holder) {
		adapter = adp;
		recentInfo = recent;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		// The id is boxed to Long, so the lookup, remove and put all use the same key type.
		if (adapter.recentAct.thumbs.containsKey((Long)recentInfo.numIid)) {
			// remove from favorite
			adapter.recentAct.thumbs.remove(recentInfo.numIid);
			adapter.recentAct.app.startDeleteItem(recentInfo.numIid);
			// change ui
			Bitmap unfavorBitmap = adapter.recentAct.app.getAddFavorBitmap();
			if (unfavorBitmap != null) {
				holder.favorIcon.setImageBitmap(unfavorBitmap);
			} else {
				holder.favorIcon.setImageResource(R.drawable.addtofavor);
			}
			Toast.makeText(adapter.recentAct, "取消收藏", Toast.LENGTH_SHORT).show();
		} else {
			// Before storing, take a resolved click URL from imageCache if one has arrived. A null
			// entry still marks the item checked and keeps the old detailUrl.
			if (!recentInfo.checked && adapter.recentAct.imageCache.containsKey(recentInfo.numIid)) {
				String url = (String)adapter.recentAct.imageCache.get(recentInfo.numIid);
				if (url != null) {
					recentInfo.detailUrl = url;
				}
				// checked stays true afterwards, so later adds of this item skip the imageCache
				// lookup.
				recentInfo.checked = true;
			}
			adapter.recentAct.thumbs.put((Long)recentInfo.numIid, recentInfo);
			// The values after the imageCache update are passed, so a checked item is stored with
			// the resolved url.
			adapter.recentAct.app.startStoreItem(recentInfo, recentInfo.name, recentInfo.detailUrl, recentInfo.checked, recentInfo.addedTime);
			Bitmap favorBitmap = adapter.recentAct.app.getFavorBitmap();
			if (favorBitmap != null) {
				holder.favorIcon.setImageBitmap(favorBitmap);
			} else {
				holder.favorIcon.setImageResource(R.drawable.favor);
			}
			Toast.makeText(adapter.recentAct, "加入收藏", Toast.LENGTH_SHORT).show();
			ShopSitesApp.recordEvent(adapter.recentAct, "addfavor", "iid", "recentitem");
		}
	}
}
