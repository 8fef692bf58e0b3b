/*
 * Holds one desktop row's title and subtitle TextViews together with the owning DesktopAct.
 */
package com.brisatro.shopsites;

import android.widget.TextView;

public final class DesktopViewHolder {
    TextView titleView;
    final DesktopAct act;
    TextView subtitleView;

    public DesktopViewHolder(DesktopAct act) {
        this.act = act;
    }
}
