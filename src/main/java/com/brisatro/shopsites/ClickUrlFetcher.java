/*
 * Runs on its own thread to look up the promotion click URL for one item and record it in the
 * activity's shared extraMap. It calls convertNumIids with outer code "shopsites" and walks the
 * response down to its tbk_item array. The first entry's click_url is then stored under the item
 * id. GoodsItemClickListener later reads the map under the same lock.
 */
package com.brisatro.shopsites;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetch the Taobao-Ke url for a specific numIid.
 *
 */
final class ClickUrlFetcher extends Thread
{
	final TjbItemAct activity;
	final long itemId;
	
	ClickUrlFetcher(TjbItemAct activity, long itemId)
	{
		this.activity = activity;
		this.itemId = itemId;
	}

	@Override
	public final void run() {
		TopApiClientWrapper client = activity.topClient;
		JSONObject result = client.convertNumIids(String.valueOf(itemId), 
				"shopsites");
		HashMap extraMap = activity.extraMap;
		if(extraMap != null && result != null)
		{
		JSONArray itemArray;
		int arrayEnd;
		try
		{
			if(!result.has("tbk_mobile_items_convert_response")) return;
			synchronized(extraMap)
			{
				// Marks the item as answered before parsing. If a nested key or the URL is
				// missing, the entry stays null, which the click listener still treats as rebates
				// enabled but without replacing the detail URL.
				extraMap.put(itemId, null);
			}
			result = result.getJSONObject("tbk_mobile_items_convert_response");
			if(!result.has("tbk_items")) return;
			result = result.getJSONObject("tbk_items");
			if(!result.has("tbk_item")) return;
			itemArray = result.getJSONArray("tbk_item");
			if(itemArray == null) return;
			arrayEnd = itemArray.length();
		} catch(Exception e){e.printStackTrace(); return;}
		if(arrayEnd == 0) return;
		try
		{
			String clickUrl = itemArray.getJSONObject(0).getString("click_url");
			synchronized(extraMap)
			{
				extraMap.put(itemId, clickUrl);
			}
		} catch(Exception e){}
		}
	}
}
