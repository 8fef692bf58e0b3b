/*
 * A RelativeLayout whose height is measured under the same constraint as its width.
 */
package com.telbedex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRLayout extends RelativeLayout {
	public SquareRLayout(Context context) {
		super(context);
	}
	
	public SquareRLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SquareRLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    // Reusing the width spec as the height spec means an exact width of 300 px also fixes the
	    // height at 300 px.
	    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
