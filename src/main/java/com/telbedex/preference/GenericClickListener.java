/*
 * Sends each click, whatever view fired it, to the GenericClickItem passed at construction.
 */
package com.telbedex.preference;

import android.view.View;

final class GenericClickListener implements View.OnClickListener {
    final GenericClickItem item;

    GenericClickListener(GenericClickItem i) {
        item = i;
    }

    @Override
    public final void onClick(View v) {
        item.onClicked();
    }
}
