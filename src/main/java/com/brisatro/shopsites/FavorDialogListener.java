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
		// Adds or removes the favourite: the flag read when the dialog opened, inverted.
		SiteListAct.toggleFavor(activity, position, site, !favor);				
	}
}
