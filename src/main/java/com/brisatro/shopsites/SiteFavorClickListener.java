/*
 * Handles a tap on a site row's favour icon by asking SiteListAct.toggleFavor to set the opposite
 * of the entry's current favored flag. It then redraws that row's icon through the captured view
 * holder and shows a toast. The icon uses the bitmap the app supplies and falls back to a bundled
 * drawable when that bitmap is null.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

/**
 * Click handler for a site row's favour icon, holding the row position, entry and view holder
 * captured when the row was bound.
 */
final class SiteFavorClickListener implements View.OnClickListener {
	final int position;
	final ShopEntry site;
	final SiteViewHolder holder;
	final SiteListAdapter adapter;
	
	SiteFavorClickListener(SiteListAdapter adapter, int position, ShopEntry entry, SiteViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.site = entry;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {	
		// toggleFavor runs before site.favored is read, so the icon and toast below follow the value
		// site.favored holds after that call.
		SiteListAct.toggleFavor(adapter.activity, position, site, !site.favored);
		if (site.favored) {
			Bitmap favorBitmap = adapter.activity.app.getFavorBitmap();
			if (favorBitmap != null) {
				holder.favorView.setImageBitmap(favorBitmap);
			} else {
				holder.favorView.setImageResource(R.drawable.favor);
			}
			
			Toast.makeText(adapter.activity,"加入收藏", Toast.LENGTH_SHORT).show();		
		} else {
			// When the site is not a favourite, the add-to-favour image is shown, with the same
			// bitmap-or-drawable choice as the branch above.
			Bitmap addFavorBitmap = adapter.activity.app.getAddFavorBitmap();
			if (addFavorBitmap != null) {
				holder.favorView.setImageBitmap(addFavorBitmap);
			} else {
				holder.favorView.setImageResource(R.drawable.addtofavor);
			}
			
			Toast.makeText(adapter.activity,"取消收藏", Toast.LENGTH_SHORT).show();	
		}
	}
}
