/*
 * A section-header row: a single-line light-gray TextView placed in the PreferenceItem content
 * area. The base constructors call initViews, which builds this view, so setTitle and darkenTitle
 * work right after construction.
 */
package com.telbedex.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A PreferenceItem that displays a single line of text. This is used for
 * creating section titles
 */
public class PreferencesTitle extends PreferenceItem {
    private TextView titleView;

    public PreferencesTitle(Context context) {
        super(context);
    }

    public PreferencesTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferencesTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructs, configures and adds this widget's sub views.
     */
    @Override
    public final void initViews(Context context) {
        // Must run first: it builds the content layout and sets scale, which the padding below
        // needs.
        super.initViews(context);

        // Replaces the base padding of 18 and 6 dp with 3 dp on all sides; at density 2.0 that is
        // 6 px each.
        setContentPadding((int) (3f * scale), (int) (3f * scale), (int) (3f * scale), (int) (3f * scale));
        ViewGroup.LayoutParams wrapWrap = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleView = new TextView(context);
        titleView.setLayoutParams(wrapWrap);
        titleView.setTextColor(0xFFE0E0E0);
        titleView.setSingleLine();

        addContent(titleView);
    }

    public final void setTitle(String s) {
        titleView.setText(s);
    }

    public final void darkenTitle() {
        titleView.setTextColor(0xFF0E0E0E);
    }
}
