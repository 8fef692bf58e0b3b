package com.brisatro.shopsites;

final class TemaiClickUrlLoader extends Thread {
	final long shopId;
	final TemaiAct activity;
	
	TemaiClickUrlLoader(TemaiAct temaiAct, long id) {
		activity = temaiAct;
		shopId = id;
	}
	
	@Override
	public final void run() {
	    long key = shopId;
		boolean contained;
		// Checks and stores under itemMap's lock, but calls getClickUrl outside it.
		synchronized (activity.itemMap) {
			contained = activity.itemMap.containsKey(key);
		}
		
		if (!contained) {
			String shopName = ApiParser.getClickUrl(activity.api, key, "shopsites");
			key = shopId;
			synchronized (activity.itemMap) {
				activity.itemMap.put(key, shopName);
			}
		}
	}
}
