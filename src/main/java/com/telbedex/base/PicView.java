/*
 * An ImageView that sizes itself to its drawable's aspect ratio at the offered width when its
 * height is wrap_content and it has a drawable; otherwise it measures as usual.
 */
package com.telbedex.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PicView extends ImageView {

	public PicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = this.getDrawable();
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				// keep the drawable's aspect ratio for the measured width
				int w = 0xffff & widthMeasureSpec;
				int h = w * d.getIntrinsicHeight() / d.getIntrinsicWidth();
				setMeasuredDimension(w, h);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
}
