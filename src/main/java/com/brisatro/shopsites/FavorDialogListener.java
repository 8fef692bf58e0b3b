package com.brisatro.shopsites;

import android.content.DialogInterface;

final class FavorDialogListener implements DialogInterface.OnClickListener {
	final boolean favor;
	final int position;
	final ShopEntry site;
	final SiteListAct activity;
	
	FavorDialogListener(SiteListAct listAct, int position, ShopEntry entry, boolean favor) {
		activity = listAct;
		this.position = position;
		this.site = entry;
		this.favor = favor;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// Reopens the site dialog for the same position and entry, with favor inverted.
		activity.showSiteDialog(position, site, !favor);				
	}
}
