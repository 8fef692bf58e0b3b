/*
 * Holds the views of one goods row so TjbItemGoodsAdapter can rebind a recycled row without
 * looking them up again. An instance is stored as the row view's tag.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 商品列表项的holder
 *
 */
public final class TjbItemGoodsViewHolder
{
	final TjbItemAct activity;
	
	/**
	 * These are set once when the row is inflated and reused as the row is recycled.
	 */
	ImageView picture;
	TextView title;
	TextView price;
	TextView otherInfo;
	ImageView favorIcon;
	View favorLayout;
	
	public TjbItemGoodsViewHolder(TjbItemAct activity)
	{
		this.activity = activity;
	}
}
