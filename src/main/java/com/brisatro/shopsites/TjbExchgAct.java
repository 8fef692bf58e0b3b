/*
 * Shows a two-page screen for coin-exchange goods: a goods list page and a level-selection page,
 * switched by a ViewPager. onCreate reads three exchange-level checks and per-level limits from
 * the ShopSitesConfig preferences. It then takes category ids either from a comma-separated
 * searchlist extra or from the checked levels. Helper objects built with this activity (handler,
 * poll runnable, adapters, listeners) share its fields, such as categoryIds, itemList, the regex
 * strings and the busy and resumed flags. The regex strings stay null until loadRegexKeys runs.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telbedex.base.MemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class TjbExchgAct extends Activity {
	LayoutInflater inflater=null;
	ViewPager viewPager=null;
	View listPage=null,catPage=null;
	
	private ListView listView=null;
	View refreshButton=null;
	private View settingButton=null,backButton=null;
	
	String [] categoryIds=null;
	int [] pageLimits;
	long refreshInterval=120000;
	long lastTime;
	
	/**
	 * Starts true and is flipped by onPause and onResume, so code holding this activity can tell
	 * whether it is in the foreground.
	 */
	boolean resumed=true;
	boolean busy=false;
	boolean [] levelChecked;
	boolean loaded=false;
	
	View progressView=null;
	TextView waitText=null;
	TextView headText=null;
	
	BaseAdapter adapter;
	ShopSitesApp app;
	
	String reListBlock,reRecord,reTitle,reOldPrice,reShop,
		reUrl,rePic,reId,reCoinPrice,reCount;
	
	List itemList=null;
	HashMap categoryMap=null;
	MemoryCache helper=null;
	Drawable placeholder=null;
	Hashtable seenItems;
	/**
	 * Created in a field initializer, so it binds to the thread that constructs the activity, the
	 * main thread; its messages run only after the current lifecycle callback returns.
	 */
	Handler handler=new ExchgHandler(
		this);
	Runnable refreshTask=new SearchPollRunnable(
		this);
	
	private void loadLevelChecks()
	{
		// Cloned so the shared constant array is never written and levelChecked keeps its length;
		// only the first three slots are then replaced from chstjblvl0..2.
		levelChecked=CategoryConstants.versionEnabled.clone();
		SharedPreferences prefs=getSharedPreferences("ShopSitesConfig",
			Context.MODE_PRIVATE);
		int checkedCount=0;
		
		for(int level=0;level<3;level++){
			String key="chstjblvl"+level;
			levelChecked[level]=prefs.getBoolean(key,false);
			if(levelChecked[level]) checkedCount++;
		}
		// An all-false preference state falls back to the defaults; e.g. three unset keys give
		// versionEnabled again rather than nothing checked.
		if(checkedCount==0)
			levelChecked=CategoryConstants.versionEnabled.clone();
	}
	
	final void buildCategoryIds()
	{
		int count=0;
		
		for(int level=0;level<3;level++)
			if(levelChecked[level]) count++;
		
		if(count==0){
			categoryIds=null;
		}
		categoryIds=new String[count];
		
		// Levels are walked in ascending order and index advances only on a checked level, so ids
		// keep level order; checks {true,false,true} give {versionIds[0], versionIds[2]}.
		for(int level=0,index=0;level<3;level++)
			if(levelChecked[level]){
				categoryIds[index]=
					CategoryConstants.versionIds[level];
				index++;
			}
	}
	
	void loadRegexKeys()
	{
		// Pattern keys 256 to 266 come from the app, with 261 not read; reCoinPrice gets a fixed
		// literal suffix appended to what key 265 returns.
		reListBlock=app.getRE(256);
		reRecord=app.getRE(257);
		reTitle=app.getRE(258);
		reOldPrice=app.getRE(259);
		reShop=app.getRE(260);
		reUrl=app.getRE(262);
		rePic=app.getRE(263);
		reId=app.getRE(264);
		reCoinPrice=app.getRE(265)+"淘金币";
		reCount=app.getRE(266);
	}
	
	// Empties the cache directory when the last refresh is more than two days old
	void cleanCache()
	{
		// A missing timestamp reads as 0, which is older than any cutoff, so the first run counts
		// as expired; e.g. a last refresh three days ago clears the folder, one a day ago keeps
		// it.
		long lastTjbTime=getSharedPreferences("ShopSitesConfig",
			Context.MODE_PRIVATE).getLong("lasttjbtime",0);
		boolean expired=true;
		if(lastTjbTime>System.currentTimeMillis()-172800000L)
			expired=false;
		
		// Created whenever missing, whether or not anything expired.
		File cacheDir=new File(app.appDir+"cache4");
		if(!cacheDir.exists())
			cacheDir.mkdirs();
		
		if(expired){
			// Only direct entries are removed; File.delete fails on a non-empty subdirectory, so
			// nested content survives.
			File[] files=cacheDir.listFiles();
			if(files!=null){
				for(File file:files)
					if(file!=null) file.delete();
			}
		}
	}
	
	/**
	 * Counts checked levels the same way buildCategoryIds does; true means no level would
	 * contribute an id.
	 */
	boolean checkDisabled()
	{
		int count=0;
		for(int level=0;level<3;level++)
			if(levelChecked[level]) count++;
		return (count<=0);
	}
	
	/**
	 * Level and page are concatenated without encoding, e.g. level "2" and page 3 end the query
	 * with exchange_level=2&page=3.
	 */
	static String buildExchangeUrl(String level,int pageNo)
	{
		return "http://vip.taobao.com/items/exchange_items.htm?exchange_level="+
			level+"&page="+pageNo;
	}
	
	/**
	 * Each call starts its own thread, with no pooling or cap on how many run at once.
	 */
	void downloadImage(long id,String url)
	{
		new ExchgImageDownloadThread(this,id,url).start();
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
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multipage);
		inflater=LayoutInflater.from(this);
		app=(ShopSitesApp)this.getApplication();
		pageLimits=new int[3];
		
		for(int i=0;i<3;i++){
			SharedPreferences prefs=getSharedPreferences("ShopSitesConfig",
				Context.MODE_PRIVATE);
			// Per-level limit, defaulting to versionPriceLimits for that level.
			pageLimits[i]=prefs.getInt("chstjblimit"+i,
				CategoryConstants.versionPriceLimits[i]);
		}
		
		// Level checks load before the intent is read, so levelChecked is set even when a
		// searchlist extra supplies the ids.
		loadLevelChecks();
		Intent inValue=this.getIntent();
		
		if(inValue.hasExtra("searchlist")){
			String searchList=inValue.getStringExtra("searchlist");
			// A searchlist extra bypasses the level preferences entirely; "a,b" yields two ids.
			categoryIds=searchList.split(",");
		}else{
			buildCategoryIds();
		}
		
		seenItems=new Hashtable();
		itemList=new ArrayList();
		helper=new BitmapSizer(
			this);
		
		// Queued now but handled on this thread only after onCreate returns, by which time the
		// views below exist.
		handler.sendEmptyMessage(3);
		
		listPage     =inflater.inflate(R.layout.vplists,null);
		catPage=inflater.inflate(R.layout.vplists2,null);
		refreshButton     =listPage.findViewById(R.id.listfresh);
		settingButton     =listPage.findViewById(R.id.listsetting);
		backButton        =catPage.findViewById(R.id.listback);
		
		refreshButton.setOnClickListener(
			new RefreshClickListener(
				this));
		settingButton.setOnClickListener(
			new TabOneClickListener(this));
		backButton.setOnClickListener(
			new TabZeroClickListener(this));

		// Starts hidden; nothing in this class makes it visible again.
		refreshButton.setVisibility(View.INVISIBLE);
		
		TextView titleView=
			(TextView)listPage.findViewById(R.id.listtitle);
		titleView.setText("淘金币全额兑换");
		titleView=(TextView)catPage.findViewById(R.id.title);
		titleView.setText("淘金币商品分类");

		progressView=listPage.findViewById(R.id.egprogress);
		waitText=(TextView)listPage.findViewById(R.id.egwaittxt);
		
		viewPager=(ViewPager)findViewById(R.id.multiview);
		viewPager.setAdapter(
			new ExchgPagerAdapter(this));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(
			new ExchgPageChangeListener(
				this));
		
		listView=(ListView)listPage.findViewById(R.id.listview);
		listView.setEmptyView(
			listPage.findViewById(R.id.emptycart));
		
		View headView=inflater.inflate(R.layout.headview,null);
		// The header goes in before setAdapter, which older ListView versions require; headText is
		// kept so the header text can be changed later.
		listView.addHeaderView(headView);
		headText=(TextView)headView.findViewById(R.id.headtv);
		adapter=new ExchgGoodsAdapter(this);
		listView.setAdapter(adapter);
		
		ListView catList=(ListView)catPage.findViewById(R.id.catlist);
		catList.setAdapter(
			new ExchgLevelAdapter(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		app.addMenuItems(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		app.handleMenuAction(this,item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		app.clearStatistics(this);
		resumed=false;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		app.startStats(this);
		resumed=true;
	}
	@Override
	public void onStop()
	{
		super.onStop();
		app.flushStats(this);
	}
}
