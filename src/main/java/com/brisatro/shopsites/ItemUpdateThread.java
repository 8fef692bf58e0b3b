/*
 * Runs app.storeItem with the captured item, label, click URL, top flag and entry value on its own
 * thread, so the caller does not wait for it.
 */
package com.brisatro.shopsites;

final class ItemUpdateThread extends Thread  {	
	final ShopSitesApp app;
	final ShopItem item;
	final boolean top;
	final String label;
	final String clickURL;
	final long entry;
	
	ItemUpdateThread(ShopSitesApp app, final ShopItem item, String label, String cliURL, boolean top, long entry) {
		this.app=app;
		this.item=item;
		this.top=top;
		this.label=label;
		this.clickURL=cliURL;
		this.entry=entry;
	}
	
	public final void run() {
		this.app.storeItem(this.item,this.label,this.clickURL,this.top,this.entry);
	}
}
