/*
 * Builds the rows of a fixed category menu from the CategoryConstants arrays. Each row shows a
 * top-level name stacked one character per line and a single line of its subcategory names. Views
 * are recycled through a CategoryHolder kept in the view tag. Each bind attaches a
 * TemaiCategoryClickListener for the top-level name and a TemaiSubCategoryTouchListener that
 * receives the exact joined text, so both act on the row's current position.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Category menu with a fixed 13 rows. Every CategoryConstants array indexed by position must have
 * at least 13 entries.
 */
final class TemaiCategoryAdapter extends BaseAdapter {

    final TemaiAct activity;

    TemaiCategoryAdapter(TemaiAct activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return 13;
    }

    @Override
    public final Object getItem(int position) {
        // getItem and getItemId return placeholders; the listeners identify rows only by position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the parent's layout params are not applied to the
            // row's root view.
            convertView = activity.inflater.inflate(R.layout.temcat_item, null);
            holder = new CategoryHolder(activity);
            holder.title = (TextView)convertView.findViewById(R.id.temcatname);
            holder.subtitle = (TextView)convertView.findViewById(R.id.temsubcatname);
            convertView.setTag(holder);
        } else {
        	holder = (CategoryHolder)convertView.getTag();
        }
        // Each character goes on its own line to stack the name vertically. For example, "AB"
        // becomes "A\nB\n".
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < CategoryConstants.categoryNames[position].length(); i++) {
        	buff.append(CategoryConstants.categoryNames[position].charAt(i));
        	buff.append('\n');
        }
        holder.title.setText(buff.toString());
        holder.title.setOnClickListener(new TemaiCategoryClickListener(this, position));
        // Subcategory names are joined by four spaces, including a trailing one.
        // TemaiSubCategoryTouchListener splits on exactly this separator, so names must not contain
        // it.
        buff = new StringBuffer();
        for (String c: CategoryConstants.subcategoryNames[position]) {
        	buff.append(c);
        	buff.append("    ");
        }
        String csl = buff.toString();
        holder.subtitle.setText(csl);
        holder.subtitle.setOnTouchListener(new TemaiSubCategoryTouchListener(this, csl, position));

        return convertView;
    }

}
