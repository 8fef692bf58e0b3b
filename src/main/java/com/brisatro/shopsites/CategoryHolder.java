package com.brisatro.shopsites;

import android.widget.TextView;

/**
 * Row holder for TemaiCategoryAdapter, kept in the row view's tag.
 */
public final class CategoryHolder {

    TextView title;

    TextView subtitle;

    final TemaiAct activity;
    
    public CategoryHolder(TemaiAct activity) {
        this.activity = activity;
    }

}
