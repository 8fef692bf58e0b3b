/*
 * Caches one recent-item row's views. RecentItemAdapter sets it as the row's tag so recycled rows
 * skip view lookups.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RecentItemViewHolder {

	ImageView picture;
	TextView titleText;
	TextView priceText;
	TextView otherText;
	ImageView favorIcon;
	View favorLayout;

	final RecentItemAct recentAct;

	public RecentItemViewHolder(RecentItemAct act) {
		recentAct = act;
	}

}
