/*
 * Shows the activity's items list in its ListView: the count is the list size, and each row is the
 * stored View itself, with convertView ignored.
 */
package com.telbedex.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class SettingsAdapter extends BaseAdapter {
    final SettingsActivity activity;

    SettingsAdapter(SettingsActivity a) {
        activity = a;
    }

    @Override
    public final int getCount() {
        return activity.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Elements must be Views, else the cast throws.
        return (View) activity.items.get(position);
    }
}
