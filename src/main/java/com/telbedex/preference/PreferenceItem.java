package com.telbedex.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A general framework for an element of a SettingsActivity. This item consists
 * of an image stretched behind the content, and an inner RelativeLayout which
 * contains the item's content.
 * 
 * A class that extends PreferenceItem takes advantage of this framework by
 * adding its own content to the RelativeLayout housed in this item.
 */
public abstract class PreferenceItem extends RelativeLayout {
    // ************************************************ \\
    // - fields ------------------------------
    // ************************************************ \\
    protected Context context;
    /**
     * Both stay unset until setPrefsName and setKey are called. Subclasses that store values read
     * them at click time.
     */
    protected String prefsName;
    protected String key;
    /**
     * This is the display density, set in initViews. Multiply dp values by it, so 18 dp at density
     * 2.0 is 36 px.
     */
    protected float scale;

    private ImageView backgroundImage;
    private RelativeLayout content;
    /**
     * This must be set with setListener before notifyListener runs, because that method calls it
     * directly.
     */
    protected PreferenceItemListener listener;

    // ************************************************ \\
    // - constructors ------------------------------
    // ************************************************ \\
    public PreferenceItem(Context context) {
        super(context);
        // initViews is overridable and runs here, before any subclass field initializers.
        // Subclasses must not give their view fields initial values.
        initViews(context);
    }

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PreferenceItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    // ************************************************ \\
    // - methods ------------------------------
    // ************************************************ \\

    /**
     * Handles the event of this widget being clicked. Should be overridden to
     * respond to this event.
     */
    public void onClicked() {
    }

    /**
     * Sets padding for the RelativeLayout inside this item. The order is left,
     * top, right, bottom.
     */
    public final void setContentPadding(int left, int top, int right, int bottom) {
        content.setPadding(left, top, right, bottom);
    }

    /**
     * Constructs, configures and adds this widget's sub views.
     */
    public void initViews(Context context) {
        this.context = context;
        // These are AbsListView params because SettingsAdapter returns each item directly as a
        // ListView row.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        backgroundImage = new ImageView(context);
        content = new RelativeLayout(context);

        // FIT_XY stretches the image to whatever height the content ends up with.
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        content.setId(2);

        RelativeLayout.LayoutParams backgroundRules = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams contentRules = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // the image spans the content's full height, found by its id
        backgroundRules.addRule(RelativeLayout.ALIGN_TOP, 2);
        backgroundRules.addRule(RelativeLayout.ALIGN_BOTTOM, 2);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The image is added first so it is drawn beneath the content.
        addView(backgroundImage, backgroundRules);
        addView(content, contentRules);

        scale = metrics.density;
        // This gives 18 dp on the sides and 6 dp top and bottom. The casts truncate, so at density
        // 1.33 the 6 dp becomes 7 px.
        setContentPadding((int) (18 * scale), (int) (6 * scale), (int) (18 * scale), (int) (6 * scale));
    }

    /**
     * Adds a view to the content.
     */
    final public void addContent(View v) {
        content.addView(v);
    }

    /**
     * Adds a view with given LayoutParams to the content.
     */
    final public void addContent(View v, ViewGroup.LayoutParams rules) {
        content.addView(v, rules);
    }

    /**
     * Sets the reference to this item's listener.
     */
    public final void setListener(PreferenceItemListener l) {
        listener = l;
    }

    /**
     * Notifies the registered PreferenceItemListener that the user has
     * interacted in a way that warrants a response from this item.
     */
    public void notifyListener() {
        // The boolean returned by the listener is ignored.
        listener.onItemSelected(this);
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setPrefsName(String prefsName) {
        this.prefsName = prefsName;
    }

    public final String getKey() {
        return key;
    }

    /**
     * This method sets the background drawable for this view, however it is
     * actually responsible for setting the image drawable, or the shade, that
     * is applied above this class's background.
     * 
     * @param id
     *            a resource id of a drawable
     */
    @Override
    public void setBackgroundResource(int id) {
        // super is not called, so the item's own background is left alone and setBackgroundColor
        // still changes that lower layer.
        backgroundImage.setImageResource(id);
    }
}
