package com.telbedex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A PreferenceItem which displays a CheckBox. The displayed text depends on
 * whether the CheckBox is checked.
 */
public class CheckBoxItem extends PreferenceItem {
    /**
     * These fields have no initializers on purpose. The superclass constructor calls initViews
     * before this class's field initializers run, so an initializer would overwrite the views
     * built there.
     */
    private boolean checked;
    private CheckBox checkBox;
    private TextView titleView;
    private TextView summaryView;
    private LinearLayout container;
    private String checkedText;
    private String uncheckedText;

    public CheckBoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onClicked() {
        // The field holds the state and the CheckBox is set to match it below. A tap on the box
        // itself, which toggles the box on its own, and a tap on the text end in the same state.
        checked = !checked;

        if (checked) {
            summaryView.setText(checkedText);
        } else {
            summaryView.setText(uncheckedText);
        }

        checkBox.setChecked(checked);
        // This runs after the summary and box are updated, so the stored value and the listener
        // both see the new state.
        notifyListener();
    }

    /**
     * Constructs, configures and adds this widget's sub views.
     */
    @Override
    public final void initViews(Context context) {
        super.initViews(context);

        container = new LinearLayout(context);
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

        checkBox = new CheckBox(context);
        // If the CheckBox could take focus inside the list row, the row would stop receiving item
        // clicks.
        checkBox.setFocusable(false);
        checkBox.setLayoutParams(wrapWrap);
        checked = false;
        checkBox.setChecked(false);

        // One listener serves the box and every text view, so a tap on any of them reaches
        // onClicked.
        CheckBoxClickListener listener = new CheckBoxClickListener(this);
        checkBox.setOnClickListener(listener);
        container.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        summaryView.setOnClickListener(listener);

        // the container is laid out left of the CheckBox by this id
        container.setId(1);
        // Ids only need to be unique among the children of the inner content layout, so this 2
        // does not clash with the 2 that PreferenceItem gives that layout.
        checkBox.setId(2);

        RelativeLayout.LayoutParams checkRules = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        checkRules.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkRules.addRule(RelativeLayout.CENTER_VERTICAL);
        addContent(checkBox, checkRules);

        RelativeLayout.LayoutParams containerRules = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        containerRules.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        containerRules.addRule(RelativeLayout.CENTER_VERTICAL);
        // This leaves a 10 dp gap before the CheckBox, which is 15 px at density 1.5.
        containerRules.rightMargin = (int) (scale * 10f);
        // This refers to the CheckBox id set above, so changing one id means changing the other.
        containerRules.addRule(RelativeLayout.LEFT_OF, 2);

        addContent(container, containerRules);
    }

    /**
     * Sets the summary shown while the box is checked and the one shown while it is not.
     * 
     * @param checkedText
     *            summary of the checked state
     * @param uncheckedText
     *            summary of the unchecked state
     */
    public final void setSummary(String checkedText, String uncheckedText) {
        this.checkedText = checkedText;
        this.uncheckedText = uncheckedText;
        summaryView.setText(checked ? checkedText : uncheckedText);
    }

    /**
     * Shows the stored value. prefsName and key are set after the views are built, so it is read
     * here, when the item is shown, and the next tap toggles it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checked = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
        checkBox.setChecked(checked);
        summaryView.setText(checked ? checkedText : uncheckedText);
    }

    @Override
    public final void notifyListener() {
        // commit the new setting to SharedPreferences before the listener is
        // notified
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        ed.putBoolean(key, checked);
        ed.commit();

        super.notifyListener();
    }
}
