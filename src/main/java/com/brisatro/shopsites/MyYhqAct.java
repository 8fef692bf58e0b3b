package com.brisatro.shopsites;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class MyYhqAct extends Activity 
{
	/**
	 * Coupon list screen. The rows are held in coupons and shown through MyYhqAdapter.
	 */
	ShopSitesApp app;
	LayoutInflater inflater = null;
	View emptyProgressView = null;
	TextView waitText = null;
	private ListView lv = null;
	BaseAdapter adapter;
	private int savedP = 0;
	int pendingScroll = 0;
	List coupons;
	Handler handler;

	public MyYhqAct()
	{
		inflater = null;
		emptyProgressView = null;
		waitText = null;
		
		handler = new MyYhqHandler(this);
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		// 去除应用程序的标题栏 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.lists);
		
		app = (ShopSitesApp) getApplication();
				
		inflater = LayoutInflater.from(this);
		
		coupons = new ArrayList();
		
		TextView tit = (TextView) findViewById(R.id.listtitle);
		tit.setText("我的优惠券");
		
		emptyProgressView = findViewById(R.id.egprogress);
        waitText = (TextView) findViewById(R.id.egwaittxt);
        
        handler.sendEmptyMessage(3);
        
        lv = (ListView) findViewById(R.id.listview);
       
	    // The field emptyProgressView keeps the progress view, and this one is only the list's
	    // empty view.
	    View ev = findViewById(R.id.emptycart);
	     
	    lv.setEmptyView(ev);
	    
		adapter = new MyYhqAdapter(this);
			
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
	
	public void onPause()
	{
		super.onPause();
		
		app.clearStatistics(this);
		
    	// Remembered here so onResume can scroll back to the same row.
    	savedP = lv.getFirstVisiblePosition();
	}
	
	public void onResume()
	{
		super.onResume();
		
		ShopSitesApp.startStats(this);
		
		// Nothing is restored at position 0 or when the list has shrunk below it. A stored count
		// more than two rows past the saved position moves it down one. For example, savedP 3 with
		// pendingScroll 6 selects 4.
		if ((adapter.getCount() > savedP) && (savedP>0))
		{
			if (pendingScroll > (savedP+2))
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
	}

}
