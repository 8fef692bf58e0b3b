/*
 * Reports each cached bitmap's size to the memory cache as its row byte count times its height.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;

/**
 * Bitmap尺寸计算器
 * 
 */
final class BitmapSizer extends com.telbedex.base.MemoryCache
{
	final TjbExchgAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	BitmapSizer(TjbExchgAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected int sizeOf(Object data)
	{
		Bitmap bitmap = (Bitmap)data;
		// A bitmap 200 rows high with 800 bytes per row counts as 160000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
