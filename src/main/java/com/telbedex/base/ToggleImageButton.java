/*
 * An ImageButton carrying a private toggled flag that starts false in both constructors.
 */
package com.telbedex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ToggleImageButton extends ImageButton {
	private boolean toggled;

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		toggled = false;
	}

	public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		toggled = false;
	}
}
