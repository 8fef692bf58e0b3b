/*
 * Background load for the sale screen. On its first run it clears the cache against the start
 * time, takes the favourite map from the app's in-memory cache or loads it, and marks the activity
 * loaded. Every run then resets paging, loads the current category page and records the start time
 * in preferences.
 */
package com.brisatro.shopsites;

import android.content.Context;
import android.content.SharedPreferences;

final class DataLoadThread extends Thread {

	final TemaiAct activity;

	DataLoadThread(TemaiAct activity) {
		this.activity = activity;
	}

	@Override
    public final void run() {
        long currentTime = System.currentTimeMillis();
        if (!activity.loaded) {
            TemaiAct.clearTemaiCache(activity, currentTime);
            if (activity.app.itemCache == null) {
            	activity.favorMap = activity.app.loadItemMap();
            } else {
            	activity.favorMap = activity.app.itemCache;
            }

            TemaiAct.markLoaded(activity);

        }
        // refresh
        TemaiAct.resetPageIndex(activity);

        TemaiAct.loadCategoryPage(activity, activity.categoryId, activity.pageCount);

        SharedPreferences settings = activity.getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The stored time is the one read before loading began, so it marks when this refresh
        // started, not when it ended.
        editor.putLong("lasttemtime", currentTime);
        editor.commit();
    }

}
