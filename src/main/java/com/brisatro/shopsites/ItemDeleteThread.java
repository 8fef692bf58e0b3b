/*
 * Runs app.deleteItem for one item id on a separate thread, so the caller does not wait for the
 * delete.
 */
package com.brisatro.shopsites;

final class ItemDeleteThread extends Thread {
	final ShopSitesApp app;
	final long numIid;
	
	ItemDeleteThread(ShopSitesApp app, long numIid) {
		this.app=app;
		this.numIid=numIid;
	}
	
	public final void run() {
		this.app.deleteItem(this.numIid);
	}
}
