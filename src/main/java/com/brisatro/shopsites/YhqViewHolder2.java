package com.brisatro.shopsites;

import android.view.View;
import android.widget.TextView;

/**
 * Holds one row's views for YhqListAct so they are looked up once.
 */
public final class YhqViewHolder2 {
    TextView titleView;
    final YhqListAct act;
    TextView priceView;
    TextView sourceView;
    TextView stockView;
    View container;


    public YhqViewHolder2(YhqListAct act) {
       this.act = act;
    }
}
