/*
 * Memory cache for search bitmaps whose sizeOf gives an entry's pixel bytes, row bytes times
 * height; for example 640 × 160 = 102400.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;

import com.telbedex.base.MemoryCache;

final class SearchBitmapSizer extends MemoryCache {
	final TbSearchAct activity;
	
	SearchBitmapSizer(TbSearchAct searchAct) {
		activity = searchAct;
	}
	
	@Override
	protected int sizeOf(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		return (bitmap.getRowBytes() * bitmap.getHeight());
	}
}
