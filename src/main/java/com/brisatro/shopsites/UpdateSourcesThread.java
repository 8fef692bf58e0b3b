/*
 * Restores saved search data, then has the app's sharedHelper check an update index, giving it one
 * primary and four mirror addresses of updateinfo.xml in that order and the app as its listener.
 */
package com.brisatro.shopsites;

import java.util.ArrayList;
import java.util.List;

final class UpdateSourcesThread extends Thread  {
	final ShopSitesApp app;
	
	UpdateSourcesThread(ShopSitesApp app) {
		this.app=app;
	}
	
	public final void run() {
		ShopSitesApp.loadSearchData(this.app);
		
        List<String> urls=new ArrayList<String>();
        urls.add("http://updates.example/shopsites/updateinfo.xml");
        urls.add("http://mirror1.example/shopsites/updateinfo.xml");
        urls.add("http://mirror2.example/shopsites/updateinfo.xml");
        urls.add("http://mirror3.example/shopsites/updateinfo.xml");
        urls.add("http://mirror4.example/shopsites/updateinfo.xml");
        
		this.app.sharedHelper.setUrls(urls);
		this.app.sharedHelper.setListener(this.app);
		this.app.sharedHelper.checkIndex();
	}
}
