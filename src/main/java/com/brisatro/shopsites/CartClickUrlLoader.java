/*
 * Background thread that fills activity.cartIndex with one item's click URL. It checks the map
 * under the map's lock, calls ApiParser.getClickUrl outside the lock, and then stores the answer
 * under the lock again.
 */
package com.brisatro.shopsites;

/**
 * Resolves and stores the click URL for one item unless cartIndex already has an entry.
 */
final class CartClickUrlLoader extends Thread {
	final ShopCartAct activity;
	
	final long itemId;
	
	CartClickUrlLoader(ShopCartAct act, long id) {
		activity= act;
		itemId= id;
	}
	
	@Override
	public final void run() {
		boolean found;
		// Only the membership check holds the lock, so the network call below does not keep other
		// users of cartIndex waiting.
		synchronized (activity.cartIndex) {
			found= activity.cartIndex.containsKey(itemId);
		}
		if (! found) {
			// The lock is not held here, so two threads for the same id can both fetch; the later
			// put wins.
			String itemUrl= ApiParser.getClickUrl(activity.apiClient, itemId, "shopsites");
			synchronized (activity.cartIndex) {
				activity.cartIndex.put(itemId, itemUrl);
			}
		}
	}
}
