/*
 * Dialog button handler that removes a shop from the app's saved shops and refreshes the list.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;

final class ConfirmRemoveListener implements DialogInterface.OnClickListener {
	final int position;
	final ShopEntry site;
	final SiteListAct activity;

	ConfirmRemoveListener(SiteListAct listAct, ShopEntry entry, int position) {
		activity = listAct;
		this.site = entry;
		this.position = position;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.app.removeShop(site);
		if (activity.shopType.equals("favor")) {
			// Only the favourites list loses the row; other lists keep it and show it as
			// unfavoured.
			activity.sites.remove(position);
		}
		site.favored = false;
		activity.adapter.notifyDataSetChanged();
	}
}
