/*
 * Forwards clicks from any view it is set on to the owning CheckBoxItem's onClicked handler.
 */
package com.telbedex.preference;

import android.view.View;

final class CheckBoxClickListener implements View.OnClickListener {
    final CheckBoxItem item;

    CheckBoxClickListener(CheckBoxItem i) {
        item = i;
    }

    @Override
    public final void onClick(View v) {
        item.onClicked();
    }
}
