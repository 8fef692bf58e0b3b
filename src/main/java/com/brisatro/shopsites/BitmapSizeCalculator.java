/*
 * Measures a cached Bitmap by its byte count, row bytes times height, so a 100-row bitmap with
 * 400-byte rows counts 40000.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;

final class BitmapSizeCalculator extends com.telbedex.base.MemoryCache {

	final RecentItemAct recentAct;
	
	BitmapSizeCalculator(RecentItemAct act) {
		recentAct = act;
	}
	
	@Override
	protected final int sizeOf(Object x) {
		Bitmap bitmap = (Bitmap) x;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
