/*
 * Runs the home screen: onCreate inflates a menu page and a search page, gives them to a ViewPager
 * adapter, and wires every menu entry and the search button to listener objects that each receive
 * this activity. The two static helpers start a keyword search, one by opening TbSearchAct and the
 * other by looking up a click URL and opening it. A scan result that returns with request code 1
 * is passed on to ParseBcodeAct. The lifecycle callbacks pair the analytics calls on ShopSitesApp,
 * and the Back key opens an exit confirmation dialog that onPause tears down.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Home screen built from two inflated pages: mainMenuView holds the menu and searchMenuView holds the search box and
 * keyword list. Both exist before the pager adapter is created.
 */
public class DesktopAct extends Activity 
{
	/**
	 * Set in onCreate; the options menu callbacks and onPause call it, so it must be set before
	 * they run.
	 */
	ShopSitesApp app;
	
	LayoutInflater inflater = null;
	
    ViewPager pager = null;
	View mainMenuView = null;
	View searchMenuView = null;
	/**
	 * Stays null until onCreate finds it on the search page, which is why doTbkSearch checks it
	 * before writing the keyword.
	 */
	EditText searchEdit = null;
	
	/**
	 * The bars found in onCreate are hidden again in onResume, and the null checks there skip any
	 * bar that was not found.
	 */
	ProgressBar progress1 = null;
	ProgressBar progress2 = null;
	ProgressBar progress3 = null;
	private ProgressBar progress4 = null;
	ProgressBar progress5 = null;
	ProgressBar progress6 = null;
	ProgressBar progress7 = null;
	ProgressBar progress8 = null;
	ProgressBar progress9 = null;
	ProgressBar progress10 = null;
	ProgressBar progress11 = null;
	ProgressBar progress12 = null;

	/**
	 * Holds the exit dialog only while it may be showing, so onPause can dismiss it; it is reset
	 * to null afterwards.
	 */
	private AlertDialog exitDlg = null;
	
	/*
	 * Opens the Taobao search page for the given keyword
	 */
	static void openTbSearch(DesktopAct act, String keyword)
	{
		// The keyword goes in the tbskeyword extra, and the index extra is always 0 from here.
		Intent intent = new Intent(act, TbSearchAct.class);
		intent.putExtra("tbskeyword", keyword);
		intent.putExtra("tbskeywordidx", 0);
		act.startActivity(intent);
	}
	
	/*
	 * Searches the keyword through the TOP client and hands the result to the application
	 */
	static void doTbkSearch(DesktopAct act, String keyword)
	{
		// The event is recorded before the lookup, so it is counted even when no URL comes back.
		ShopSitesApp.recordEvent(act, "tbksearch", "soft", keyword);
		
		if (act.searchEdit != null)
		{
			// The keyword is copied into the search box so the search page shows the same text;
			// this is skipped while the edit box has not been found.
			act.searchEdit.setText(keyword);
		}
		
		// openUrl is reached only with a non-null result, so a lookup that finds nothing opens
		// nothing and shows nothing.
		String result = ApiParser.getKeywordClickUrl(new TopApiClientWrapper("YOUR_APP_KEY"), keyword);
		if (result != null)
		{
			ShopSitesApp.openUrl(act, result);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent ) 
	{ 
	     // Only request code 1 with RESULT_OK is handled; a cancelled scan or any other request
	     // code is ignored.
	     if(requestCode == 1) 
	     { 
	          if(resultCode == RESULT_OK) 
	          {
	               //barCode的字符串会被放在结果的Extra字段中，这个Extra的key值为"SCAN_RESULT"
	               String scanResult = intent.getStringExtra("SCAN_RESULT");
	               
	               // The scanned text is forwarded unchanged in the barcode extra, which
	               // ParseBcodeAct reads in onCreate.
	               Intent i = new Intent(this, ParseBcodeAct.class);
	               i.putExtra("barcode", scanResult);
	               startActivity(i);
	          } 
	     }           
	} 

	public void onBackPressed()
	{
		// The empty body keeps the default Activity behaviour, which finishes the activity, from
		// running here; the Back key itself is handled in onKeyDown.
		return;
	}
	
    public void onCreate(Bundle savedInstanceState)
    {
        // 去除应用程序的标题栏 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        
        // Comes after requestWindowFeature because window features must be requested before any
        // content is added, or the framework throws.
        setContentView(R.layout.multipage);
        
		app = (ShopSitesApp) getApplication();
		inflater = LayoutInflater.from(this);
		// With a null parent the pages are inflated as detached views, and nothing attaches them
		// in this method.
		mainMenuView = inflater.inflate(R.layout.mainmenu, null);
		
		searchMenuView = inflater.inflate(R.layout.searchmenu, null);
		
		// set onclick listener for the menu page
		mainMenuView.findViewById(R.id.godesktop2).setOnClickListener(new SearchPageClickListener(this));
		
		// set onclick listener for the QR code scanner
		mainMenuView.findViewById(R.id.goscaner).setOnClickListener(new ScanClickListener(this));
		
		// set onclick listener for the settings page
		mainMenuView.findViewById(R.id.gosettings).setOnClickListener(new SettingClickListener(this));
		
        pager = (ViewPager) findViewById(R.id.multiview);
        
        DesktopPagerAdapter dpa = new DesktopPagerAdapter(this);
        
        pager.setAdapter(dpa);
        pager.setCurrentItem(0);
        
        // Every menu entry follows the same pattern: its progress bar is kept in a field, and one
        // listener is shared by the icon (menuN) and its label (menutvN), so a tap on either does
        // the same thing.
        progress1 = (ProgressBar) mainMenuView.findViewById(R.id.progress1);
		
		OnClickListener l1 = new TaobaoClickListener(this);
	    mainMenuView.findViewById(R.id.menu1).setOnClickListener(l1);
	    mainMenuView.findViewById(R.id.menutv1).setOnClickListener(l1);
		
		progress2 = (ProgressBar) mainMenuView.findViewById(R.id.progress2);
		
		OnClickListener l2 = new B2cClickListener(this);
	    mainMenuView.findViewById(R.id.menu2).setOnClickListener(l2);
	    mainMenuView.findViewById(R.id.menutv2).setOnClickListener(l2);
		    
		progress6 = (ProgressBar) mainMenuView.findViewById(R.id.progress6);
		
		OnClickListener l6 = new TmallSitesClickListener(this);
	    mainMenuView.findViewById(R.id.menu6).setOnClickListener(l6);
	    mainMenuView.findViewById(R.id.menutv6).setOnClickListener(l6);
	    
	    progress7 = (ProgressBar) mainMenuView.findViewById(R.id.progress7);
		
		OnClickListener l7 = new FavorSitesClickListener(this);
	    mainMenuView.findViewById(R.id.menu7).setOnClickListener(l7);
	    mainMenuView.findViewById(R.id.menutv7).setOnClickListener(l7);
		
	    progress3 = (ProgressBar) mainMenuView.findViewById(R.id.progress3);
	    
	    OnClickListener l3 = new TemaiClickListener(this);
	    mainMenuView.findViewById(R.id.menu3).setOnClickListener(l3);
	    mainMenuView.findViewById(R.id.menutv3).setOnClickListener(l3);
		
	    progress5 = (ProgressBar) mainMenuView.findViewById(R.id.progress5);
	    	    
	    OnClickListener l5 = new TjbClickListener(this);
	    mainMenuView.findViewById(R.id.menu5).setOnClickListener(l5);
	    mainMenuView.findViewById(R.id.menutv5).setOnClickListener(l5);
	    
	    progress8 = (ProgressBar) mainMenuView.findViewById(R.id.progress8);
	    
	    OnClickListener l8 = new YhqClickListener(this);
	    mainMenuView.findViewById(R.id.menu8).setOnClickListener(l8);
	    mainMenuView.findViewById(R.id.menutv8).setOnClickListener(l8);

	    progress9 = (ProgressBar) mainMenuView.findViewById(R.id.progress9);
	    
	    OnClickListener l9 = new MyYhqClickListener(this);
	    mainMenuView.findViewById(R.id.menu9).setOnClickListener(l9);
	    mainMenuView.findViewById(R.id.menutv9).setOnClickListener(l9);
	    
	    progress10 = (ProgressBar) mainMenuView.findViewById(R.id.progress10);
	    
	    OnClickListener l10 = new CartButtonListener(this);
	    mainMenuView.findViewById(R.id.menu10).setOnClickListener(l10);
	    mainMenuView.findViewById(R.id.menutv10).setOnClickListener(l10);
	    
	    progress11 = (ProgressBar) mainMenuView.findViewById(R.id.progress11);
	    
	    OnClickListener l11 = new RecentClickListener(this);
	    mainMenuView.findViewById(R.id.menu11).setOnClickListener(l11);
	    mainMenuView.findViewById(R.id.menutv11).setOnClickListener(l11);
	    
	    progress12 = (ProgressBar) mainMenuView.findViewById(R.id.progress12);
	    
	    OnClickListener l12 = new FavorOpenListener(this);
	    mainMenuView.findViewById(R.id.menu12).setOnClickListener(l12);
	    mainMenuView.findViewById(R.id.menutv12).setOnClickListener(l12);
	    
	    // init the edit in search page
	    searchEdit = (EditText) searchMenuView.findViewById(R.id.edtSearch);
	    
	    searchMenuView.findViewById(R.id.btnTbSearch).setOnClickListener(new SearchClickListener(this));
	    
	    // set up data-source and event handler for keyword list
	    // contained in the search page
	    ListView kwl = (ListView) searchMenuView.findViewById(R.id.keylist);
		// The keyword list lives on the search page, so it must be looked up in searchMenuView, not in the
		// activity layout.
		DesktopAdapter ada = new DesktopAdapter(this);
		kwl.setAdapter(ada);
    }
    
    /*
	 * Creating a menu
	 * 
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is built from two sources, the application's instance items first and then the
		// static ones; returning true lets the menu be shown.
		super.onCreateOptionsMenu(menu);
		
		// add components into menu from application
		app.addMenuItems(menu);
		
		ShopSitesApp.addMenuItems2(menu);
	    
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true below stops the default Back handling, so the activity stays open until
		// the dialog is answered.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// A new dialog that cannot be cancelled is built on every Back press, so it closes
			// only through its buttons; the No button has no listener and just dismisses it.
			exitDlg = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("退出")
            .setCancelable(false)
			.setMessage("确定退出购物街？")
			.setNegativeButton("否", null)
			.setPositiveButton("是", new DesktopDialogListener(this))
			.create();
			
			exitDlg.show();

			return true;
		}
		else
		{
			// Every other key keeps the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
	

    /*
	 * Menu item selected
	 * 
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The application acts on the item id, and the framework's own result is still returned.
		app.handleMenuAction(this, item.getItemId());
		
		return super.onOptionsItemSelected(item);
	}
	
	public void onPause()
	{
		super.onPause();
		
		app.clearStatistics(this);
		
		// A dialog still showing when the activity goes away would leak its window, so it is
		// dismissed here and the reference is dropped; the next Back press builds a new one.
		if (exitDlg != null)
		{
			if (exitDlg.isShowing())
			{
				exitDlg.dismiss();
			}
            exitDlg = null;
		}
	}

	public void onResume()
	{
		super.onResume();
		
		// Stats restart on each resume and are paired with clearStatistics in onPause.
		ShopSitesApp.startStats(this);
		
		// Each bar is hidden whenever the screen comes back, so a bar left visible before the
		// pause does not stay on.
		if (progress1 != null)
		{
			progress1.setVisibility(View.INVISIBLE);
		}
		
		if (progress2 != null)
		{
			progress2.setVisibility(View.INVISIBLE);
		}
		
		if (progress3 != null)
		{
			progress3.setVisibility(View.INVISIBLE);
		}
		
		if (progress4 != null)
		{
			progress4.setVisibility(View.INVISIBLE);
		}
		
		if (progress5 != null)
		{
			progress5.setVisibility(View.INVISIBLE);
		}
		
		if (progress6 != null)
		{
			progress6.setVisibility(View.INVISIBLE);
		}
		
		if (progress7 != null)
		{
			progress7.setVisibility(View.INVISIBLE);
		}
		
		if (progress8 != null)
		{
			progress8.setVisibility(View.INVISIBLE);
		}
		
		if (progress9 != null)
		{
			progress9.setVisibility(View.INVISIBLE);
		}
		
		if (progress10 != null)
		{
			progress10.setVisibility(View.INVISIBLE);
		}
		
		if (progress11 != null)
		{
			progress11.setVisibility(View.INVISIBLE);
		}
		
		if (progress12 != null)
		{
			progress12.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onStart()
	{
		super.onStart();
		
		// Analytics start in onStart and are flushed in onStop, bracketing the period while the
		// screen is visible.
		ShopSitesApp.initAnalytics(this);
	}

	public void onStop()
	{
		super.onStop();
		
		ShopSitesApp.flushStats(this);
	}
}
