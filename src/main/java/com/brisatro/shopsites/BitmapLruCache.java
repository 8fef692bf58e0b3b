/*
 * Sizes each cached bitmap by its pixel bytes, row stride times height (e.g. 400 × 100 = 40,000),
 * rather than by entry count.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;

/**
 * 按图片占用字节数计算大小的图片缓存
 *
 */
final class BitmapLruCache extends com.telbedex.base.MemoryCache
{
	final TjbItemAct activity;
	
	BitmapLruCache(TjbItemAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected final int sizeOf(Object value)
	{
		Bitmap bitmap = (Bitmap)value;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
