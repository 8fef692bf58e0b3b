/*
 * Fetches the index text from one randomly chosen server of the manager's url list and copies what
 * it finds into the manager's fields. The text is searched for an index section, which can replace
 * and persist the server list, an app section and a data section; each is parsed on its own, so a
 * bad section does not block the others. A failed fetch clears indexContent and reports false;
 * otherwise the listener gets true after parsing, whichever sections were present.
 */
package com.telbedex.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The Class IndexCheckThread.
 */
final class IndexCheckThread extends Thread
{

	final UpdateManager manager;
	
	IndexCheckThread(UpdateManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public final void run()
	{
		Random random = new Random(System.currentTimeMillis());
		
		// Random.nextInt throws for a bound of 0, so urlCount must be positive and urls set, by
		// init or setUrls, before checkIndex runs.
		int idx = random.nextInt(manager.urlCount);
		String url = (String)manager.urls.get(idx);
		
		try
		{
			// httpGetText wraps any connection or read failure in a RuntimeException, which is
			// caught below.
			manager.indexContent = Utils.httpGetText(url);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			manager.indexContent = null;
			if(manager.listener != null)
				manager.listener.onIndexChecked(false);
			return;
		}
		
		String xmlIndex = Utils.matchFirst(manager.indexContent, "<index>(.+?)</index>");
		String xmlApp = Utils.matchFirst(manager.indexContent, "<" + UpdateManager.xmlAppTag + ">(.+?)</" + UpdateManager.xmlAppTag + ">");
		String xmlData = Utils.matchFirst(manager.indexContent, "<" + UpdateManager.xmlDataTag + ">(.+?)</" + UpdateManager.xmlDataTag + ">");
		
		int version;
		// break index abandons only the server-list update; the app and data sections are still
		// parsed.
		index: if(xmlIndex != null)
		{
			try
			{
				// A missing ver tag makes matchFirst return null, parseInt then throws, and the
				// list is left unchanged.
				version = Integer.parseInt(Utils.matchFirst(xmlIndex, "<ver>(.+?)</ver>"));
			}
			catch(Exception ex)
			{
				break index;
			}
			// Only a strictly higher version replaces the list; ver 7 against a savedVersion of 7
			// is ignored.
			if(version > manager.savedVersion)
			{
				String item, itemUrl;
				List items = Utils.matchAll(xmlIndex, "<item>(.+?)</item>");
				List list = new ArrayList();
				List hashes = new ArrayList();
				for(Iterator it = items.iterator(); it.hasNext();)
				{
					item = (String)it.next();
					itemUrl = Utils.matchFirst(item, "<url>(.+?)</url>");
					int hash;
					try
					{
						hash = Integer.parseInt(Utils.matchFirst(item, "<hash>(.+?)</hash>"));
					}
					catch(Exception ex)
					{
						// a malformed entry discards the whole index
						break index;
					}
					// Each item's hash must equal djb2Hash of its raw url text, or the whole index
					// is dropped.
					if(hash != Utils.djb2Hash(itemUrl))
						break index;
					list.add(itemUrl);
					hashes.add(hash);
				}
				// an index without urls would leave no server for the next check
				if(list.isEmpty())
					break index;
				
				manager.urlCount = list.size();
				manager.urls = list;
				manager.savedVersion = version;
				
				// Uses the same preference file and keys that UpdateManager.init reads back on the
				// next start.
				SharedPreferences preferences = manager.context.getSharedPreferences("UpdateModuleConfig", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("idxversion", manager.savedVersion);
				editor.putInt("idxcount", manager.urlCount);
				String encode;
				for(int i = 0; i < manager.urlCount; i++)
				{
					itemUrl = (String)list.get(i);
					encode = Utils.encodeHexCustom(itemUrl);
					editor.putString("idxurl" + i, encode);
					// The stored hash covers the encoded string, because init checks it before
					// decoding.
					editor.putInt("idxhash" + i, Utils.djb2Hash(encode));
				}
				editor.commit();
			}
		}
		
		if(xmlApp != null)
		{
			int miniVersion;
			try
			{
				// A missing or non-numeric fatal tag counts as 0.
				miniVersion = Integer.parseInt(Utils.matchFirst(xmlApp, "<fatal>(.+?)</fatal>"));
			}
			catch(Exception ex)
			{
				miniVersion = 0;
			}
			
			try
			{
				manager.latestVersion = Integer.parseInt(Utils.matchFirst(xmlApp, "<ver>(.+?)</ver>"));
			}
			catch(NumberFormatException ex)
			{
				manager.latestVersion = 0;
			}
			manager.latestDesc = Utils.matchFirst(xmlApp, "<desc>(.+?)</desc>");
			manager.apkUrl = Utils.matchFirst(xmlApp, "<url>(.+?)</url>");
			manager.apkMd5 = Utils.matchFirst(xmlApp, "<md5>(.+?)</md5>");
			manager.latestVersionStr = Utils.matchFirst(xmlApp, "<verstr>(.+?)</verstr>");

			// For example fatal 5 with minForceVersion 3 sets updateState to 2, while fatal 3 sets
			// it to 0.
			if(miniVersion > manager.minForceVersion)
				manager.updateState = 2;
			else
				manager.updateState = 0;
		}
		
		if(xmlData != null)
		{
			try
			{
				manager.datVersion = Integer.parseInt(Utils.matchFirst(xmlData, "<ver>(.+?)</ver>"));
			}
			catch(NumberFormatException ex)
			{
				manager.datVersion = 0;
			}
			manager.datDesc = Utils.matchFirst(xmlData, "<desc>(.+?)</desc>");
			manager.datUrl = Utils.matchFirst(xmlData, "<url>(.+?)</url>");
			manager.datMd5 = Utils.matchFirst(xmlData, "<md5>(.+?)</md5>");
		}
		
		// true only means the fetch succeeded; fields of missing sections keep their earlier
		// values.
		if(manager.listener != null)
			manager.listener.onIndexChecked(true);
	}
}
