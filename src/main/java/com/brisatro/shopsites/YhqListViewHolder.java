package com.brisatro.shopsites;

import android.view.View;
import android.widget.TextView;

/**
 * Holds one row's views for YhqListAct so they are looked up once.
 */
public final class YhqListViewHolder {
    TextView titleView;
    final YhqListAct act;
    TextView priceView;
    TextView sourceView;
    TextView stockView;
    View container;


    public YhqListViewHolder(YhqListAct act) {
       this.act = act;
    }
}
