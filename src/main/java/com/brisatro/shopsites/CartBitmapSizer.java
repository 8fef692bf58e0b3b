/*
 * Sizes a memory cache in bytes. sizeOf casts each cached value to Bitmap and counts its pixel
 * rows, so the cache limit is measured in bytes and not in entries.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;

/**
 * Sizes cache entries in bytes.
 */
final class CartBitmapSizer extends com.telbedex.base.MemoryCache {
	final ShopCartAct activity;
	
	CartBitmapSizer(ShopCartAct act) {
		activity= act;
	}
	
	@Override
	protected final int sizeOf(Object o) {
		// A value that is not a Bitmap throws ClassCastException here, so only bitmaps may be put
		// in this cache.
		Bitmap bmp= (Bitmap)o;
		// Bytes per row times rows; 640 bytes by 160 rows counts as 102400.
		return bmp.getRowBytes() * bmp.getHeight();
	}
}
