/*
 * Holds one shop-list row's views: favourite icon, name, info text and container, with the owning
 * SiteListAct.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SiteViewHolder {
	ImageView favorView;
	TextView nameView;
	TextView infoView;
	View container;

	final SiteListAct activity;
	
	public SiteViewHolder(SiteListAct listAct) {
		activity = listAct;
	}
}
