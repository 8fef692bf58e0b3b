/*
 * Holds the shared update state and starts the background threads that fill it. init must run
 * first: it stores the Context, normalizes the download directory and restores the persisted
 * server list that IndexCheckThread picks from. After checkIndex reports through the listener, the
 * getters expose what the index gave, and startApkDownload or startDatDownload fetch and verify
 * files at the paths getApkPath and getDatPath compute. The threads write these fields directly
 * without synchronization, so values are meant to be read after the matching listener callback.
 */
package com.telbedex.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class UpdateManager.
 */
public final class UpdateManager
{
	
	/** The listener. */
	protected UpdateListener listener;
	
	/** The dir. */
	protected String dir;
	
	/** The index content. */
	String indexContent;
	
	/** The latest version. */
	int latestVersion;
	
	/** The saved version. */
	int savedVersion = 0;
	
	/** The latest desc. */
	String latestDesc;
	
	/** The apk url. */
	String apkUrl;
	
	/** The dat url. */
	String datUrl;
	
	/** The apk md5. */
	String apkMd5;
	
	/** The dat md5. */
	String datMd5;
	
	/** The apk file name. */
	String apkFileName = null;
	
	/** The dat file name. */
	String datFileName = null;
	
	/** The dat version. */
	int datVersion;
	
	/** The update state. */
	int updateState;
	
	/** The dat desc. */
	String datDesc;
	
	/** The url count. */
	int urlCount = 0;
	
	/** The urls. */
	List urls;
	
	/** The context. */
	protected Context context;
	
	/** The min force version. */
	int minForceVersion;
	
	/** The latest version str. */
	String latestVersionStr;
	
	/** The xml app tag. */
	protected static String xmlAppTag = "app";
	
	/** The xml data tag. */
	protected static String xmlDataTag = "data";
	
	/**
	 * Gets the single instance of UpdateManager.
	 *
	 * @return single instance of UpdateManager
	 */
	public static UpdateManager getInstance()
	{
		// InstanceHolder's static initializer creates the object, so every caller shares this one
		// instance.
		return InstanceHolder.instance;
	}
	
	/**
	 * Initializes the shared instance and restores the saved index urls.
	 *
	 * @param context the context
	 * @param dir the dir
	 */
	public static void init(Context context, String dir)
	{
		// Stored first because setUrls and IndexCheckThread reach the preferences through this
		// context.
		getInstance().context = context;
		
		// Adds a trailing '/' so that dir plus a file name forms a path, e.g. "cache/upd" becomes
		// "cache/upd/"; null becomes "" and an empty dir stays empty, which leaves paths relative.
		if(dir != null)
		{
			int len = dir.length();
			if(len > 0)
			{
				if(dir.charAt(len - 1) != '/')
					getInstance().dir = dir + "/";
				else
					getInstance().dir = dir;
			}
			else
				getInstance().dir = dir;
		}
		else
			getInstance().dir = "";
		
		SharedPreferences preferences = context.getSharedPreferences("UpdateModuleConfig", Context.MODE_PRIVATE);
		List list = new ArrayList();
		int cnt = preferences.getInt("idxcount", 0);
		int version = preferences.getInt("idxversion", 0);
		int verified = 0;
		String url;
		for(int i = 0; i < cnt; i++)
		{
			url = preferences.getString("idxurl" + i, null);
			if(url != null)
			{
				int hash = preferences.getInt("idxhash" + i, 0);
				// Entries whose stored hash does not match their encoded text are skipped and the
				// rest keep their order; with idxcount 3 and entry 1 bad, urls gets 2 entries and
				// urlCount is 2.
				if(hash == Utils.djb2Hash(url))
				{
					verified++;
					list.add(Utils.decodeHexCustom(url));
				}
			}
		}
		
		// If nothing verifies, savedVersion, urlCount and urls stay as they were, so the list must
		// then come from setUrls.
		if(verified > 0)
		{
			getInstance().savedVersion = version;
			getInstance().urlCount = verified;
			getInstance().urls = list;
		}
	}
	
	/**
	 * Sets the file names.
	 *
	 * @param apkFileName the apk file name
	 * @param datFileName the dat file name
	 */
	public static void setFileNames(String apkFileName, String datFileName)
	{
		getInstance().apkFileName = apkFileName;
		getInstance().datFileName = datFileName;
	}
	
	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public final void setListener(UpdateListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Sets the urls.
	 *
	 * @param list the new urls
	 */
	public final void setUrls(final List list)
	{
		// Applies only while savedVersion is below 20121210 and then stores that value, so once it
		// has run, or once a saved index carries a higher version, later calls change nothing.
		if(20121210 > savedVersion)
		{
			int cnt = list.size();
			// An empty list is ignored, which keeps urlCount positive for IndexCheckThread.
			if(cnt == 0)
				return;
			
			urlCount = savedVersion = 20121210;
			urlCount = cnt;
			urls = list;
			
			// context comes from init; if init has not run, this throws NullPointerException.
			SharedPreferences preferences = context.getSharedPreferences("UpdateModuleConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("idxversion", savedVersion);
			editor.putInt("idxcount", cnt);
			String encode;
			for(int i = 0; i < cnt; i++)
			{
				String s = (String)list.get(i);
				encode = Utils.encodeHexCustom(s);
				editor.putString("idxurl" + i, encode);
				// Stored the same way as in IndexCheckThread, so init can verify and decode it on
				// the next start.
				editor.putInt("idxhash" + i, Utils.djb2Hash(encode));
			}
			editor.commit();
		}
	}
	
	/**
	 * Check index.
	 */
	public final void checkIndex()
	{
		// Returns at once; the outcome arrives through onIndexChecked on the new thread.
		IndexCheckThread thread = new IndexCheckThread(this);
		thread.start();
	}
	
	/**
	 * Gets the index content.
	 *
	 * @return the index content
	 */
	public final String getIndexContent()
	{
		return indexContent;
	}
	
	/**
	 * Gets the update state.
	 *
	 * @return the update state
	 */
	public final int getUpdateState()
	{
		// 0 or 2, as set by the last index that had an app section; 0 before any.
		return updateState;
	}
	
	/**
	 * Gets the latest version.
	 *
	 * @return the latest version
	 */
	public final int getLatestVersion()
	{
		return latestVersion;
	}
	
	/**
	 * Gets the latest desc.
	 *
	 * @return the latest desc
	 */
	public final String getLatestDesc()
	{
		return latestDesc;
	}
	
	/**
	 * Gets the dat version.
	 *
	 * @return the dat version
	 */
	public final int getDatVersion()
	{
		return datVersion;
	}
	
	/**
	 * Start apk download.
	 */
	public final void startApkDownload()
	{
		ApkDownloadThread thread = new ApkDownloadThread(this);
		thread.start();
	}
	
	/**
	 * Gets the apk path.
	 *
	 * @return the apk path
	 */
	public final String getApkPath()
	{
		// Same rule as ApkDownloadThread; with no file name and apkMd5 still null, string
		// concatenation yields a file named "null.apk".
		return apkFileName == null ? dir + apkMd5 + ".apk" : dir + apkFileName;
	}
	
	/**
	 * Gets the apk md5.
	 *
	 * @return the apk md5
	 */
	public final String getApkMd5()
	{
		return apkMd5;
	}
	
	/**
	 * Start dat download.
	 */
	public final void startDatDownload()
	{
		DatDownloadThread thread = new DatDownloadThread(this);
		thread.start();
	}
	
	/**
	 * Gets the dat path.
	 *
	 * @return the dat path
	 */
	public final String getDatPath()
	{
		return datFileName == null ? dir + datMd5 + ".dat" : dir + datFileName;
	}
	
	/**
	 * Gets the dat url.
	 *
	 * @return the dat url
	 */
	public final String getDatUrl()
	{
		return datUrl;
	}
	
	/**
	 * Gets the dat md5.
	 *
	 * @return the dat md5
	 */
	public final String getDatMd5()
	{
		return datMd5;
	}
}
