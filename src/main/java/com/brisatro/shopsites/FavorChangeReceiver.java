/*
 * Broadcast receiver that reloads the activity's shop list for its current shopType, replacing the
 * sites reference, and then redraws the list.
 */
package com.brisatro.shopsites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FavorChangeReceiver extends BroadcastReceiver {
	final SiteListAct activity;
	
	FavorChangeReceiver(SiteListAct listAct) {
		activity = listAct;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {	
		activity.sites = activity.app.getShopList(activity.shopType);
		activity.adapter.notifyDataSetChanged();
	}
}
