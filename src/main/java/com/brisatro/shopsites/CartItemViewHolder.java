/*
 * Groups one cart row's root, price, icon, name and favourite views with the ShopCartAct that owns
 * them.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for cart item view.
 */
public final class CartItemViewHolder { 
	final ShopCartAct cartAct;
	View rowView;
	TextView priceView;
	ImageView iconView;
	TextView nameView;
	ImageView favorView;
	
	public CartItemViewHolder(ShopCartAct activity) {
		this.cartAct=activity;
	}
}
