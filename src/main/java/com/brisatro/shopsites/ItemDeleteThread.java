package com.brisatro.shopsites;

final class ItemDeleteThread extends Thread {
	final ShopSitesApp app;
	final long timestamp;
	
	ItemDeleteThread(ShopSitesApp app, long timestamp) {
		this.app=app;
		this.timestamp=timestamp;
	}
	
	public final void run() {
		this.app.deleteItem(this.timestamp);
	}
}
