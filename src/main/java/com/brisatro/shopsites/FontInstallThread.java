/*
 * Startup work off the main thread: copies the gbx.ttf asset into the app's files directory if it
 * is not there yet, then reloads app data, preloads the item map into app.itemCache for later
 * screens, and sets up the client ID with the current time.
 */
package com.brisatro.shopsites;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class FontInstallThread extends Thread  {
	final ShopSitesApp app;
	
	FontInstallThread(ShopSitesApp app) {
		this.app=app;
	}
	
	public final void run() {
		File ttfFile=new File("/data/data/com.brisatro.shopsites/files/gbx.ttf");
		if (!ttfFile.exists()) {
			this.app.getFilesDir(); // creates files/ on a fresh install
			InputStream input=null;
			FileOutputStream output=null;
			try {
				input=this.app.getAssets().open("gbx.ttf");
				output=new FileOutputStream(ttfFile);
				int c=input.read();
				while (c!=-1) {
					output.write(c);
					c=input.read();
				}
			} catch (IOException e) {
				// a partial copy would pass the exists() check above on every later start
				ttfFile.delete();
			}
			finally {
				try {
					if (input!=null) input.close();
					if (output!=null) output.close();
				} catch (Exception ex) { }
			}
		}
		
		// Failures here are ignored, so itemCache can stay unset and CartCacheLoader then loads
		// the map itself.
		try {
			this.app.reloadAndNotify();
			this.app.itemCache=this.app.loadItemMap();
		} catch (Exception e) { }
		
		long loadTime=System.currentTimeMillis();
		ShopSitesApp.initClientId(this.app, loadTime);
	
	}
}
