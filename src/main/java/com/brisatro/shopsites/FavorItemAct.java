/*
 * Shows the saved favourite items in a list. The constructor prepares the API client and the
 * handler. onCreate creates the item list, the thumbnail and image maps, the bitmap cache and the
 * date format, sends message 3 to the handler and attaches FavorItemAdapter. The static loadItem
 * and loadImage each start a new worker thread for one item id. onPause saves the first visible
 * row and onResume scrolls back to it, while onStop deletes the image files that tempImageFlags
 * marks as temporary.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telbedex.base.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavorItemAct extends Activity 
{
	ShopSitesApp app;
	
	TopApiClientWrapper apiClient;
	
	LayoutInflater inflater = null;
	View emptyProgressView = null;
	TextView waitText = null;
	private ListView lv = null;
	BaseAdapter adapter;
	private int savedP = 0;
	int pendingScroll=0;
	List favorItems;
	Handler handler;
	HashMap thumbs;
	com.telbedex.base.MemoryCache loader;
	HashMap imageCache;
	HashMap tempImageFlags;
	Drawable placeholder;
	SimpleDateFormat dateFormat;
	boolean loading = false;
	
	public FavorItemAct()
	{
		// The client and the handler are made in the constructor, so both exist before onCreate
		// sends its first message.
		apiClient = new TopApiClientWrapper("YOUR_APP_KEY");
		inflater = null;
		emptyProgressView = null;
		waitText = null;
		lv = null;
		
		handler = new FavorItemHandler(this);
	}
	
	static void loadItem(FavorItemAct act, long id)
	{
		// Returns as soon as the thread has started; the loading runs off the calling thread.
		new FavorClickUrlLoader(act, id).start();
	}
	
	static void loadImage(FavorItemAct act, long id, String url)
	{
		new FavorImageDownloader(act, id, url).start();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// 去除应用程序的标题栏 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.lists);
		
		app = (ShopSitesApp) getApplication();
		
		inflater = LayoutInflater.from(this);
		
		// All collections and caches are created here, so nothing may use them before onCreate.
		favorItems = new ArrayList();
		thumbs = new HashMap();
		
		loader = new FavorBitmapCache(this);
		imageCache = new HashMap();
		tempImageFlags = new HashMap();
		
		dateFormat = new SimpleDateFormat();
		// The pattern gives a 24-hour timestamp with seconds, year first.
		dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		
		TextView tit = (TextView) findViewById(R.id.listtitle);
		tit.setText(R.string.strFavorItem);
		
		emptyProgressView = findViewById(R.id.egprogress);
        waitText = (TextView) findViewById(R.id.egwaittxt);
        
        // Message 3 is sent before lv and the adapter are assigned further down in this method.
        handler.sendEmptyMessage(3);
        
        lv = (ListView) findViewById(R.id.listview);
       
	    // This local is only the list's empty view; the field emptyProgressView keeps the progress
	    // view found above.
	    View ev = findViewById(R.id.emptycart);
	     
	    lv.setEmptyView(ev);
	    
	    adapter = new FavorItemAdapter(this);
		lv.setAdapter(adapter);
	}
	
	/*
	 * Creating a menu
	 * 
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		// add components into menu from application
		app.addMenuItems(menu);
		
		ShopSitesApp.addMenuItems2(menu);
	    
		return true;
	}
	
	/*
	 * Menu item selected
	 * 
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		app.handleMenuAction(this, item.getItemId());
		
		return super.onOptionsItemSelected(item);
	}
	
	public static byte[] fetchBytes(String url)
	{
		byte[] rc = null;
		
		try 
		{
			// Any exception from the HTTP read is swallowed, so null stands for every kind of
			// failure and callers must check for it.
			rc = Utils.httpGetBytes(url);
		} 
		catch (Exception ex) 
		{
		}
		
		return rc;
	}
	
	public void onPause()
	{
		super.onPause();
		
		app.clearStatistics(this);
		
	    // The first visible row is kept so that onResume can scroll back to it.
	    savedP = lv.getFirstVisiblePosition();
	}
	
	public void onResume()
	{
		super.onResume();
		
		ShopSitesApp.startStats(this);
		
		// Restores only a position past the first row that still exists in the adapter. If
		// pendingScroll is more than two past it, one row further is selected. For example, savedP 5
		// with pendingScroll 8 selects 6, while with pendingScroll 7 it selects 5.
		if ((adapter.getCount() > savedP) && (savedP>0))
		{
			if (pendingScroll>(savedP+2))
			{
				savedP++;
			}
			
			lv.setSelection(savedP);
		}
	}
	
	public void onStart()
	{
		super.onStart();
		
		ShopSitesApp.initAnalytics(this);
	}

	public void onStop()
	{
		super.onStop();
		
		ShopSitesApp.flushStats(this);
		
		// cleanup the cache & temporary files
		Iterator it = tempImageFlags.entrySet().iterator();
		// Only entries whose flag is true lose their file, where key 42, for example, maps to
		// appDir + "favor/img42". The map itself is left unchanged, so a later onStop checks the
		// same entries again, and the exists check skips files that are already gone.
		while (it.hasNext()) 
		{
			Map.Entry entry = (Map.Entry) it.next();
			Boolean valTmp = (Boolean) entry.getValue();
			if (valTmp.booleanValue())
			{
				File imgFile = new File(app.appDir + "favor/img" + entry.getKey());
				if (imgFile.exists())
				{
					imgFile.delete();
				}
			}
		}
	}
}
