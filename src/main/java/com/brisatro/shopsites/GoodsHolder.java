/*
 * Holds a sale row's views after inflation so GoodsAdapter can rebind recycled rows without
 * repeating findViewById lookups.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class GoodsHolder {

    ImageView image;

    TextView title;

    TextView price;

    ImageView favorIcon;

    View favorLayout;

    final TemaiAct activity;
    
    public GoodsHolder(TemaiAct activity) {
        this.activity = activity;
    }

}
