/*
 * Turns a list-row tap into onClicked on the tapped row view, which must be a PreferenceItem or
 * the cast throws ClassCastException.
 */
package com.telbedex.preference;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsActivity activity;

    ItemClickListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        ((PreferenceItem) v).onClicked();
    }
}
