/*
 * Holds the text views and the button of one coupon row; MyYhqAdapter fills these fields after
 * inflating the row and reads them on every bind.
 */
package com.brisatro.shopsites;

import android.widget.Button;
import android.widget.TextView;

/**
 * Child views of one coupon row, kept as the row view's tag.
 */
public final class MyYhqViewHolder {
	
	TextView descText;
	TextView shopTypeText;
	TextView shopTitleText;
	TextView validDateText;
	Button getButton;
	
	final MyYhqAct yhqAct;
	
	public MyYhqViewHolder(MyYhqAct act) {
		yhqAct = act;
	}
	
}
