package com.telbedex.preference;

/**
 * Receives notice when a PreferenceItem has been selected.
 */
public interface PreferenceItemListener {
    /**
     * PreferenceItem.notifyListener ignores the returned boolean.
     */
    public boolean onItemSelected(PreferenceItem p);
}
