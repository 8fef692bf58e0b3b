/*
 * Lists recently viewed items. The constructor builds the API client and a RecentItemHandler.
 * onCreate sets up the item list, the thumbnail and image maps, a BitmapSizeCalculator as loader
 * and the date format, sends message 3 to the handler and attaches RecentItemAdapter. loadItem and
 * loadImage start one new worker thread per call. onPause keeps the first visible row and onResume
 * scrolls back to it, while onStart and onStop bracket the analytics calls.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentItemAct extends Activity 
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
	List items;
	Handler handler;
	HashMap thumbs;
	com.telbedex.base.MemoryCache loader;
	HashMap imageCache;
	Drawable placeholder;
	SimpleDateFormat dateFormat;
	boolean loading = false;
	
	public RecentItemAct()
	{
		// Built in the constructor, so the client and the handler exist before onCreate sends its
		// first message.
		apiClient = new TopApiClientWrapper("YOUR_APP_KEY");
		inflater = null;
		emptyProgressView = null;
		waitText = null;
		lv = null;
		
		handler = new RecentItemHandler(this);
	}
	
	static void loadItem(RecentItemAct act, long id)
	{
		// Returns once the thread has started; the loading runs off the calling thread.
		new RecentClickUrlLoader(act, id).start();
	}
	
	static void loadImage(RecentItemAct act, long id, String url)
	{
		new RecentImageDownloader(act, id, url).start();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// 去除应用程序的标题栏 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.lists);
		
		app = (ShopSitesApp) getApplication();
		
		inflater = LayoutInflater.from(this);
		
		// The collections are created here, so nothing may use them before onCreate.
		items = new ArrayList();
		thumbs = new HashMap();
		
        loader = new BitmapSizeCalculator(this);
		imageCache = new HashMap();
		
		dateFormat = new SimpleDateFormat();
		// The pattern gives a 24-hour timestamp with seconds, year first.
		dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		
		TextView tit = (TextView) findViewById(R.id.listtitle);
		tit.setText("浏览过的宝贝");
		
		emptyProgressView = findViewById(R.id.egprogress);
        waitText = (TextView) findViewById(R.id.egwaittxt);
        
        // Message 3 is sent before lv and the adapter are assigned below.
        handler.sendEmptyMessage(3);
        
        lv = (ListView) findViewById(R.id.listview);
       
	    // This local is only the list's empty view; the field emptyProgressView keeps the progress
	    // view.
	    View ev = findViewById(R.id.emptycart);
	     
	    lv.setEmptyView(ev);
	    
	    adapter = new RecentItemAdapter(this);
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
			// Every exception is swallowed, so a null return covers all failures and callers must
			// check for it.
			rc = com.telbedex.base.Utils.httpGetBytes(url);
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
		
	    // The first visible row is saved for the scroll-back in onResume.
	    savedP = lv.getFirstVisiblePosition();
	}
	
	public void onResume()
	{
		super.onResume();
		
		ShopSitesApp.startStats(this);
		
		// Restores only a row past the first that still exists. When pendingScroll exceeds savedP by
		// more than two, one row further is selected. For example, savedP 10 with pendingScroll 13
		// selects 11.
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
		
		// Pairs with initAnalytics in onStart.
		ShopSitesApp.flushStats(this);
	}
}
