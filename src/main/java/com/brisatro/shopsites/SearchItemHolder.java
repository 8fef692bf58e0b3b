/*
 * View holder for a search row, keeping its picture, title, price and favourite views and the
 * favourite click area.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SearchItemHolder {
	ImageView picView;
	TextView titleView;
	TextView priceView;
	ImageView favorView;
	View container;
    
	final TbSearchAct activity;
    
	public SearchItemHolder(TbSearchAct searchAct) {
		activity = searchAct;
	}
}
