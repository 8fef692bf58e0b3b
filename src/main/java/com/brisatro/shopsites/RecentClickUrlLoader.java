/*
 * Thread that resolves one history item's click URL. It checks recentAct.imageCache under the
 * cache's lock, calls ApiParser.getClickUrl outside the lock when the id is missing, and stores
 * the result under the lock.
 */
package com.brisatro.shopsites;

/**
 * Background thread that caches one history item's click URL in imageCache, keyed by its id.
 */
final class RecentClickUrlLoader extends Thread {

	final RecentItemAct recentAct;
	final long id;

	RecentClickUrlLoader(RecentItemAct act, long i) {
		recentAct = act;
		id = i;
	}

	@Override
	public final void run() {
		boolean cached = false;
		synchronized (recentAct.imageCache) {
			if (recentAct.imageCache.containsKey(id)) {
				cached = true;
			}
		}
		// Two loaders for the same id can both reach here and both fetch; the later put wins.
		if (!cached) {
			String clkurl = ApiParser.getClickUrl(recentAct.apiClient, id, "shopsites");
			synchronized (recentAct.imageCache) {
				// Stored even when null, so containsKey then marks this id as fetched.
				recentAct.imageCache.put(id, clkurl);
			}
		}
	}
}
