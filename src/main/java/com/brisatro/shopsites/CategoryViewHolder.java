/*
 * Holds the two text views of a category row, kept in the row's tag.
 */
package com.brisatro.shopsites;

import android.widget.TextView;

public final class CategoryViewHolder {
	final ShopCartAct activity;
	
	TextView nameView;
	
	TextView subNameView;
	
	public CategoryViewHolder(ShopCartAct act) {
		activity= act;
	}
}
