/*
 * Plain holder for one favorites row's picture, title, price, type and favorite views, tied to its
 * FavorItemAct, with no behaviour of its own.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class FavorItemViewHolder {
	
	ImageView picture;
	TextView titleText;
	TextView priceText;
	TextView typeText;
	ImageView favorIcon;
	View favorLayout;
	
	final FavorItemAct favorAct;
	
	public FavorItemViewHolder(FavorItemAct act) {
		favorAct = act;
	}
}
