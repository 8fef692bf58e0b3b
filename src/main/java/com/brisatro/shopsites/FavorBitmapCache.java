/*
 * Sizes each cached bitmap by its pixel bytes, row bytes times height, for the inherited memory
 * cache, and keeps a reference to the owning activity.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;

import com.telbedex.base.MemoryCache;

final class FavorBitmapCache extends MemoryCache
{
	final FavorItemAct activity;

	FavorBitmapCache(FavorItemAct act)
	{
		super();
		activity = act;
	}

	@Override
	protected final int sizeOf(Object obj)
	{
		Bitmap bitmap;

		bitmap = (Bitmap) obj;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
