/*
 * Background thread that fetches the click URL for one item id and caches it in the activity's
 * itemMap. The fetch is skipped when the id is already a key in that map.
 */
package com.brisatro.shopsites;

final class TemaiClickUrlLoader extends Thread {
	final long itemId;
	final TemaiAct activity;
	
	TemaiClickUrlLoader(TemaiAct temaiAct, long id) {
		activity = temaiAct;
		itemId = id;
	}
	
	@Override
	public final void run() {
		boolean contained;
		// Checks and stores under itemMap's lock, but calls getClickUrl outside it.
		synchronized (activity.itemMap) {
			contained = activity.itemMap.containsKey(itemId);
		}
		
		if (!contained) {
			String clickUrl = ApiParser.getClickUrl(activity.api, itemId, "shopsites");
			synchronized (activity.itemMap) {
				activity.itemMap.put(itemId, clickUrl);
			}
		}
	}
}
