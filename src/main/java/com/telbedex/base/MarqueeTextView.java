/*
 * Text view that always shows one scrolling marquee line. Each constructor sets single-line mode
 * and MARQUEE ellipsizing after the superclass has applied its attributes, so XML values for these
 * two settings are overwritten.
 */
package com.telbedex.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text view with marquee ellipsis in all three constructors.
 */
public class MarqueeTextView extends TextView {
	public MarqueeTextView(Context context) {
		super(context);
		super.setSingleLine();
		super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setSingleLine();
		super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setSingleLine();
		super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	/**
	 * Reporting focus keeps the marquee scrolling without real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
