/*
 * Background loader for the cart screen: it fills the activity's item map, then gets the
 * category's item ID list from a same-day file cache or, failing that, from the API, and starts
 * fetching the first two pages. The list is cached at appDir plus cache/cat and the category ID,
 * and its save time sits in the ShopSitesConfig preferences under cat plus the ID.
 */
package com.brisatro.shopsites;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbedex.base.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

final class CartCacheLoader extends Thread  {
	final ShopCartAct cartActivity;
	
	private CartCacheLoader(ShopCartAct activity) {
		this.cartActivity=activity;
	}
	
	/**
	 * The byte argument only selects this constructor and is ignored.
	 */
	CartCacheLoader(ShopCartAct activity, byte unused) {
		this(activity);
	}
	
	public final void run() {
		String cachedContent = null;
		
		SharedPreferences prefs=this.cartActivity.getSharedPreferences(
				"ShopSitesConfig",Context.MODE_PRIVATE);
		// Defaults to 0 when this category has never been cached.
		long cacheTime=prefs.getLong("cat"+String.valueOf(this.cartActivity.categoryId),0);
		long timeNow=System.currentTimeMillis();
		int currentDate=Utils.toDateCode(timeNow);
		int cacheDate=Utils.toDateCode(cacheTime);
		
		if (!this.cartActivity.loading) {
			this.cartActivity.clearExpiredCache(timeNow);
			
			// Reuses the app-wide map that FontInstallThread preloads when it is present,
			// otherwise loads the map now.
			if (this.cartActivity.app.itemCache==null)
				this.cartActivity.itemMap=this.cartActivity.app.loadItemMap();
			else this.cartActivity.itemMap=this.cartActivity.app.itemCache;
			this.cartActivity.prepareItems();
		}
		
		// The file is read only when its save time and now give the same date code; otherwise the
		// list is fetched again.
		if (currentDate==cacheDate) {
			File file=new File(this.cartActivity.app.appDir+"cache/cat"+this.cartActivity.categoryId);
			byte[] bytes=new byte[1024];
			int count;
			ByteArrayOutputStream output=new ByteArrayOutputStream();
			FileInputStream input = null;
			try {
				input=new FileInputStream(file);
				while ((count=input.read(bytes))!=-1)
					output.write(bytes,0,count);
				cachedContent=output.toString();
			} catch (Exception e1) { e1.printStackTrace(); } 
			finally {
				try {
					if (input!=null) input.close();
					output.close();
				} catch (Exception e2) { }
			}
		}
		
		JSONObject jsonObj;
		
		if (cachedContent==null || cachedContent.length()==0) {
			jsonObj=this.cartActivity.apiClient.searchSelectedItems(this.cartActivity.categoryId);
			// If the API gives nothing, the thread ends with the item count and page count
			// untouched.
			if (jsonObj==null) return;
			cachedContent=jsonObj.toString();
			if (cachedContent==null || cachedContent.length()==0) return;
			Utils.writePathBytes(this.cartActivity.app.appDir+"cache/cat"+this.cartActivity.categoryId,cachedContent.getBytes());
			
			if (prefs!=null) {
				SharedPreferences.Editor edit=prefs.edit();
				edit.putLong("lasttmstime",timeNow);
				// Same key that is read above, so a later run on the same date reads the file just
				// written.
				edit.putLong("cat"+String.valueOf(this.cartActivity.categoryId),timeNow);
				edit.commit();
			}
		} else jsonObj=null;
		
		try {
			if (jsonObj==null) jsonObj=new JSONObject(cachedContent);
			this.cartActivity.itemIds=ApiParser.parseTrackIds(jsonObj);
			this.cartActivity.itemCount=this.cartActivity.itemIds.length;
			// Pages hold 20 IDs, rounded up: 41 IDs give (41+19)/20 = 3 pages.
			this.cartActivity.totalPages=(this.cartActivity.itemCount+20-1)/20;
			this.cartActivity.resetPageIndex();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fetches two pages at once, the current index and the next, leaving pageIndex on the
		// second.
		if (this.cartActivity.itemCount!=0) {
			if (this.cartActivity.itemIds!=null) {
				this.cartActivity.fetchItemPage(this.cartActivity.pageIndex);
				this.cartActivity.pageIndex++;
				this.cartActivity.fetchItemPage(this.cartActivity.pageIndex);
			}
		}
	}

}
