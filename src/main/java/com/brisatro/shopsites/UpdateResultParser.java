/*
 * Applies a tagged update response in the background, and only when its ver number exceeds
 * app.dataVersion. A response with a cps block is passed whole to parseSearchData; otherwise the
 * version is stored, a key list and recommended items are read, each item is looked up through the
 * API client into app.itemMap, and the search data is saved. Every path ends with keysLoaded set
 * to true.
 */
package com.brisatro.shopsites;

import com.telbedex.base.Utils;

import java.util.List;

final class UpdateResultParser extends Thread  {
	final ShopSitesApp app;
	final String response;
	
	UpdateResultParser(ShopSitesApp app, String response) {
		this.app=app;
		this.response=response;
	}
	
	public final void run() {
		TopApiClientWrapper apiClient=new TopApiClientWrapper("YOUR_APP_KEY");
		int ver=0;
		try {
			// A missing or non-numeric version leaves ver at 0.
			ver=Integer.parseInt(Utils.matchFirst(response,"<ver>(.+?)</ver>"));
		} catch (NumberFormatException e1) { }

		if (ver>this.app.dataVersion) {
			// CPS Config
			if (Utils.matchFirst(response,"<cps>(.+?)</cps>")!=null) {
				this.app.parseSearchData(response);
				ShopSitesApp.saveSearchData(this.app);
				this.app.keysLoaded=true;
				return;
			}
					
			// Retrieve item info
			this.app.dataVersion=ver;
			String keyStr=Utils.matchFirst(response,"<keys>(.+?)</keys>");
			String itemStr=Utils.matchFirst(response,"<items>(.+?)</items>");
			int count=0;
			int pageCount=0;
			List<String> list=null;
			
			// load keys
			if (keyStr!=null) {
				try {
					count=Integer.parseInt(Utils.matchFirst(keyStr,"<count>(.+?)</count>"));
				} catch (NumberFormatException e) { }
				// The count is capped at the text length; with count 3, keys are read from key0 to
				// key2.
				if (count>keyStr.length())
					count=keyStr.length();
				if (count>0) {
					this.app.keyArray=new String[count];
					for (int i=0; i<count; i++)
						this.app.keyArray[i]=Utils.matchFirst(keyStr,"<key"+i+">(.+?)</key"+i+">");
				}
			}
			
			// load items
			if (itemStr!=null) {
				list=Utils.matchAll(itemStr,"<item>(.+?)</item>");
				if (list!=null) {
					count=list.size();
					// Records are walked in pages of 40: 85 records give 3 pages, the last
					// covering indexes 80 to 84.
					pageCount=(count+40-1)/40;
				}
				for (int i=0; i<pageCount; i++) {
					for (int j=0; j<40 && i*40+j<count; j++) {
						String record=list.get(i*40+j);
						long iid;
						int recommendIdx;
						
						try {
							recommendIdx=Integer.parseInt(Utils.matchFirst(record,"<idx>(.+?)</idx>"));
							iid=Long.parseLong(Utils.matchFirst(record,"<iid>(.+?)</iid>"));
						} catch (NumberFormatException e) {
							// Records without a numeric idx or iid are skipped.
							continue;
						}
						
						// TODO 是否需要保存recommend Idx变量？
						this.app.itemIndexMap.put(iid,recommendIdx);
						// The index is recorded before the lookup, so it is kept even when the
						// item cannot be fetched.
						ShopItem item=ApiParser.parseItem(apiClient.getItemById(iid));
						if (item!=null) {
							String trackUrl=ApiParser.getClickUrl(apiClient,iid,"selitem");
							if (trackUrl!=null)
								item.detailUrl=trackUrl;
							this.app.itemMap.put(item.numIid,item);
						}
					}
				}
			}
			
			ShopSitesApp.saveSearchData(this.app);
			this.app.keysLoaded=true;
			// Recent items are also saved, but only when the testsearchitem preference is on.
			if (this.app.prefs!=null?this.app.prefs.getBoolean("testsearchitem",false):false)
				this.app.saveRecentItems();
		}
		else this.app.keysLoaded=true;
	}
	

}
