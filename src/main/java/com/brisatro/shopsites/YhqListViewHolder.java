/*
 * Plain holder for one YhqListAct row. Only act is set here; the views are filled in and read by
 * code outside this class.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.TextView;

/**
 * Holds one row's views for YhqListAct so they are looked up once.
 */
public final class YhqListViewHolder {
    TextView descText;
    final YhqListAct act;
    TextView shopTypeText;
    TextView validDateText;
    TextView shopTitleText;
    View getButton;


    public YhqListViewHolder(YhqListAct act) {
       this.act = act;
    }
}
