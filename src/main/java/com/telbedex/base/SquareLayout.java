/*
 * A LinearLayout that measures its height from its width.
 */
package com.telbedex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout
{
    public SquareLayout(Context context)
    {
        super(context);
    }
    
    public SquareLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width spec is passed for both dimensions, so an exact width of 300 px yields a 300
        // by 300 layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
