package com.telbedex.preference;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A PreferenceItem that does nothing on click, except notify any listener.
 */
public class GenericClickItem extends PreferenceItem {
    /**
     * No initializers here, since initViews runs from the superclass constructor before they
     * would.
     */
    private TextView titleView;
    private TextView summaryView;
    private LinearLayout container;

    public GenericClickItem(Context context) {
        super(context);
    }

    public GenericClickItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericClickItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onClicked() {
        // simply notify the listener and return
        notifyListener();
    }

    /**
     * Configures and adds this widget's sub views.
     */
    @Override
    public final void initViews(Context context) {
        super.initViews(context);

        container = new LinearLayout(context);
        ViewGroup.LayoutParams fillWrap = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // These full-width params are kept because addContent below passes no params. Their width
        // and height carry over into the content layout's own params.
        container.setLayoutParams(fillWrap);
        container.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams wrapWrap = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleView = new TextView(context);
        titleView.setLayoutParams(wrapWrap);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20f);
        titleView.setSingleLine();

        summaryView = new TextView(context);
        summaryView.setLayoutParams(wrapWrap);
        summaryView.setTextColor(0xFF50C0FF);
        summaryView.setTextSize(12f);
        summaryView.setMaxLines(2);

        container.addView(titleView);
        container.addView(summaryView);

        // The same listener is on the container and both text views, so a tap on either line
        // reaches onClicked.
        GenericClickListener listener = new GenericClickListener(this);
        container.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        summaryView.setOnClickListener(listener);

        addContent(container);
    }

    /**
     * Sets the title of this widget
     * 
     * @param s
     *            new String to display
     */
    public final void setTitle(String s) {
        titleView.setText(s);
    }

    /**
     * Displays the given String in the summary TextView.
     * 
     * @param s
     *            new String to display
     */
    public final void setSummary(String s) {
        summaryView.setText(s);
    }

    /**
     * Changes the color of the main TextView to dark gray, from white.
     */
    public final void darkenTitle() {
        titleView.setTextColor(0xFF0E0E0E);
    }

    /**
     * Changes the color of the summary TextView to gray.
     */
    public final void darkenSummary() {
        summaryView.setTextColor(0xFF404040);
    }
}
