/*
 * Thread that resolves one favorite item's click URL. It checks favorAct.imageCache under the
 * cache's lock, calls ApiParser.getClickUrl outside the lock, and then stores the answer under the
 * lock.
 */
package com.brisatro.shopsites;

/**
 * Background thread that looks up one item's click URL and stores it in imageCache under the item
 * id.
 */
final class FavorClickUrlLoader extends Thread {

	final FavorItemAct favorAct;
	final long favorId;
	
	FavorClickUrlLoader(FavorItemAct act, long id) {
		favorAct = act;
		favorId = id;
	}
	
	@Override
	public final void run() {
		boolean flag = false;
		synchronized (favorAct.imageCache) {
			if (favorAct.imageCache.containsKey(favorId)) {
				flag = true;
			}
		}
		// Two loaders for the same id can both pass this check and both fetch; the later put wins.
		if (!flag) {
			String s = ApiParser.getClickUrl(favorAct.apiClient, favorId, "shopsites");
			synchronized (favorAct.imageCache) {
				// The result is stored even when null, so containsKey then treats this id as
				// already fetched.
				favorAct.imageCache.put(favorId, s);
			}
		}
	}
}
