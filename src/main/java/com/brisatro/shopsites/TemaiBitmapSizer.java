/*
 * Memory cache for Temai bitmaps whose sizeOf gives an entry's pixel bytes, row bytes times
 * height; 400-byte rows by 300 rows give 120000.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;

import com.telbedex.base.MemoryCache;

final class TemaiBitmapSizer extends MemoryCache {
	final TemaiAct activity;
	
	TemaiBitmapSizer(TemaiAct temaiAct) {
		activity = temaiAct;
	}
	
	@Override
	protected int sizeOf(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		return (bitmap.getRowBytes() * bitmap.getHeight());
	}
}
