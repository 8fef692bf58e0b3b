package com.telbedex.preference;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one ListView whose rows are the views in items. Subclasses call setPrefsName and the add
 * methods after super.onCreate, since items and rootLayout only exist from then on.
 */
public class SettingsActivity extends Activity implements PreferenceItemListener {
    // ************************************************ \\
    // - fields ------------------------------
    // ************************************************ \\
    private int backgroundColor = Color.BLACK;
    private boolean defaultBackground = true;
    private int itemBackground;

    private ViewGroup rootLayout;
    /**
     * SettingsAdapter reads this list directly and shows each entry as its own row. Entries must
     * be PreferenceItems, because ItemClickListener casts every clicked row.
     */
    List items = null;

    private String prefsName;
    BaseAdapter adapter;

    // ************************************************ \\
    // - lifecycle ------------------------------
    // ************************************************ \\
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // backgroundColor is read only here. resetBackground also updates the live layout.
        ll.setBackgroundColor(backgroundColor);
        ll.setOrientation(LinearLayout.VERTICAL);
        setContentView(ll);
        rootLayout = ll;

        // prepare the list of items
        items = new ArrayList();

        // finally, construct the list
        ListView list = new ListView(this);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        list.setDividerHeight(1);
        // A transparent cache hint keeps the root background visible while scrolling.
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setOnItemClickListener(new ItemClickListener(this));
        rootLayout.addView(list);

        // create the Adapter backing the list
        adapter = new SettingsAdapter(this);
        list.setAdapter(adapter);
    }

    // ************************************************ \\
    // - methods ------------------------------
    // ************************************************ \\

    /**
     * Called when a PreferenceItem has been selected. Override this method to
     * respond to this event.
     * 
     * @param p
     *            the PreferenceItem that was selected
     * @return false by default
     */
    @Override
    public boolean onItemSelected(PreferenceItem p) {
        return false;
    }

    /**
     * Adds a View to the list of items.
     * 
     * @param v
     *            the View to add to the list
     */
    public void addItem(View v) {
        // This must run after onCreate, which creates the list.
        items.add(v);
    }

    /**
     * Creates a PreferencesTitle with the given title, sets its background to
     * gray, darkens the title, and adds it to the list.
     * 
     * @param title
     * @return the finished PreferencesTitle item
     */
    public final PreferencesTitle addTitle(String title) {
        PreferencesTitle item = new PreferencesTitle(this);
        item.setTitle(title);
        item.setBackgroundColor(0xFFA0A0A0);
        item.darkenTitle();
        addItem(item);
        return item;
    }

    /**
     * Create a GenericClickItem with the given arguments, darkens the text,
     * makes this activity the item's listener, adds it to the list.
     * 
     * @param key
     *            corresponds to the SharedPreference key for its value
     * @param title
     *            main title of the item
     * @param summary
     *            description of the preference, or other info, displayed below
     *            the title
     * @return the finished GenericClickItem
     */
    public final GenericClickItem addGenericItem(String key, String title, String summary) {
        GenericClickItem item = new GenericClickItem(this);
        // This copies the current prefsName, so setPrefsName must be called before this method.
        item.setPrefsName(prefsName);
        item.setListener(this);
        item.setTitle(title);
        item.setSummary(summary);
        item.darkenTitle();
        item.darkenSummary();
        item.setKey(key);
        // The item image is applied only when defaultBackground is false.
        if (!defaultBackground) {
            item.setBackgroundResource(itemBackground);
        }
        addItem(item);
        return item;
    }

    public final void resetBackground() {
        defaultBackground = true;
        backgroundColor = 0xFFE0E0E0;
        rootLayout.setBackgroundColor(0xFFE0E0E0);
    }

    /**
     * Sets the name of the SharedPreferences file for this SettingsActivity.
     * 
     * @param s
     *            the name of the SharedPreferences file
     */
    public final void setPrefsName(String s) {
        prefsName = s;
    }

}
