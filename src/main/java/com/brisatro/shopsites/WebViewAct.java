/*
 * Hosts an in-app browser for the URL passed in the shopurl extra, with back and forward buttons
 * wired to listeners that receive this activity. Cookies are accepted and synced through
 * CookieSyncManager: syncing starts in onResume, stops in onPause and is forced when
 * updateProgress reaches 100. The back key never navigates or closes directly: onKeyDown shows a
 * confirmation dialog, and onBackPressed is empty.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewAct extends Activity {
	/**
	 * Left empty so the default back behaviour cannot finish the activity; the back key is handled
	 * in onKeyDown.
	 */
	@Override
	public void onBackPressed()
	{
		return;
	}
	
	WebView webView;
	View backButton,forwardButton;
	private ShopSitesApp app;
	private AlertDialog exitDialog=null;
	
	/**
	 * At exactly 100 the bar is hidden and cookies are synced; any lower value shows the bar
	 * again, so a new load after completion brings it back. A layout without the bar is ignored.
	 */
	void updateProgress(int progress)
	{
		ProgressBar bar=(ProgressBar)findViewById(R.id.webprogress);
		if(bar!=null){
			bar.setProgress(progress);
			if(progress==100){
				CookieSyncManager.getInstance().sync();
				bar.setVisibility(View.GONE);
			}else{
				bar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	void setPageTitle(String title)
	{
		TextView titleView=(TextView)findViewById(R.id.title);
		if(titleView!=null)
			titleView.setText(title);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		app.initAnalytics(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		app=(ShopSitesApp)this.getApplication();
		
		Intent intent=this.getIntent();
		String shopUrl=null;
		if(intent.hasExtra("shopurl"))
			shopUrl=intent.getStringExtra("shopurl");
		
		backButton=findViewById(R.id.backward);
		forwardButton=findViewById(R.id.forward);
		backButton.setOnClickListener(new WebViewBackListener(
			this));
		forwardButton.setOnClickListener(new WebViewForwardListener(
			this));
		
		// createInstance must come before every CookieSyncManager.getInstance call, including
		// those in updateProgress, onPause and onResume, or getInstance throws.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager=CookieManager.getInstance();
		cookieManager.removeExpiredCookie();
		cookieManager.setAcceptCookie(true);
		
		webView=(WebView)findViewById(R.id.webview);
		WebSettings settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// No-cache mode plus clearing the cache makes each load come from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);
		
		webView.setWebChromeClient(new WebViewChromeClient(
			this));
		webView.setWebViewClient(new WebViewPageClient(
			this));
		
		webView.requestFocus();
		webView.loadUrl(shopUrl);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		app.addMenuItems(menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Not cancelable, so only the two buttons close it, and the negative one has no
			// listener and just dismisses. The message points the user to the title-bar arrow for
			// going back a page.
			exitDialog=new AlertDialog.Builder(
				this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle(
						"返回").setCancelable(
							false).setMessage(
							"是否退出网页浏览？如需返回网页" +
							"的前一页面，请点击标题栏的绿" +
							"色箭头。").setNegativeButton(
								"否",null).setPositiveButton(
									"是",new WebViewCloseListener(
										this)).create();

			exitDialog.show();
			// Returning true consumes the back key, so the superclass never handles it.
			return true;
			
		}else{
			return super.onKeyDown(keyCode,event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		app.handleMenuAction(this,item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// Syncing stops before pausing and restarts in onResume; an open exit dialog is dismissed
		// and dropped, so a back press after resuming builds a new one.
		CookieSyncManager.getInstance().stopSync();
		if(exitDialog!=null){
			if(exitDialog.isShowing())
				exitDialog.dismiss();
			exitDialog=null;
		}
		super.onPause();
		app.clearStatistics(this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		app.startStats(this);
	}
	@Override
	public void onStop()
	{
		super.onStop();
		app.flushStats(this);
	}
}
