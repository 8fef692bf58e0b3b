/*
 * Runs a coupon-item search for a keyword from the intent and shows the results in a list with a
 * clickable footer. searchPage fetches and parses one page, posts the parsed list to the handler
 * as message 4 and starts a SearchImageLoader on it. clearSearchCache empties the search cache
 * directory once the last search is more than a day old. The lifecycle methods only save and
 * restore the scroll position and drive statistics.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telbedex.base.MemoryCache;
import com.telbedex.base.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TbSearchAct extends Activity{

	ShopSitesApp app;
	
	String keyword;
	List results;
	
	TopApiClientWrapper api=new TopApiClientWrapper("YOUR_APP_KEY");
	LayoutInflater inflater=null;
	View progressView=null;
	TextView waitText=null;
	BaseAdapter adapter;
	ListView listView=null;
	
	boolean footerAdded=false;
	View footerView=null;
	
	private int scrollPos=0;
	int targetPos=0;
	HashMap cache=null;
	MemoryCache bitmapCache=null;
	
	boolean loaded=false;
	
	/**
	 * Read from the "tbskeywordidx" extra, defaulting to 0.
	 */
	int keywordIndex=0;
	
	int page=1;
	Drawable drawable=null;
	
	boolean waitingForImages=false;
	
	Handler handler=new SearchHandler(this);
	
	
	/**
	 * 距上次搜索超过一天时清空搜索缓存目录
	 */
	static void clearSearchCache(TbSearchAct act,long now) {
		// A missing timestamp reads as 0 and always counts as expired. Example: 25 hours after
		// lastTime, lastTime is not greater than now minus 86400000 ms (one day), so the files are
		// deleted.
		long lastTime=act.getSharedPreferences("ShopSitesConfig",Context.MODE_PRIVATE).getLong("lastsearchtime",0L);
		boolean expired=true;
		if (lastTime>now-86400000L) {
			expired=false;
		}
		// The directory is created even when nothing has expired; only entries directly inside it
		// are deleted, and this method does not update lastsearchtime.
		File dir=new File(act.app.appDir+"search");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (expired) {
			File[] files=dir.listFiles();
			if (files!=null) {
				for (File file : files) {
					if (file!=null) {
						file.delete();
					}
				}
			}
		}
	}
	
	
	static void startImageDownload(TbSearchAct act,long itemId,String picUrl) {
		new SearchImageDownloader(act,itemId,picUrl).start();
	}
	
	
	/**
	 * 搜索一页结果，成功时将结果发送给UI线程并开始加载图片
	 */
	static boolean searchPage(TbSearchAct act,String keyword,int page) {
		// Returns true only when both the response and its parsed list are non-null; an empty list
		// still counts as found.
		boolean found=false;
		JSONObject json=act.api.searchCouponItems(keyword,"shopsiteso",page);
		if (json!=null) {
			List list=ApiParser.parseCouponItems(json);
			if (list!=null) {
				// The handler's message and the image loader get the same list object.
				Message msg=act.handler.obtainMessage(4);
				msg.obj=list;
				act.handler.sendMessage(msg);
				new SearchImageLoader(act,list).start();
				found=true;
			}
		}
		return found;
	}
	
	
	final void markLoaded() {
		loaded=true;
	}
	
	
	final void resetPage() {
		page=1;
	}
	
	
	/**
	 * Only clears the flag; the footer view stays attached to the list.
	 */
	final void removeLoadMore() {
		footerAdded=false;
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		//不显示标题栏
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists);
        
        
        app=(ShopSitesApp)this.getApplication();
        inflater=LayoutInflater.from(this);
        
        results=new ArrayList();
        cache=new HashMap();
       
		 bitmapCache=new SearchBitmapSizer(this);

		
		Intent intent=getIntent();
		// Without the extra, keyword stays null and the title is just "搜索"; if the extra is
		// present but null, it falls back to "女装".
		if (intent.hasExtra("tbskeyword")) {
			this.keyword=intent.getStringExtra("tbskeyword");
			if (this.keyword==null) keyword="女装";
		}
		
		if (intent.hasExtra("tbskeywordidx")) {
			this.keywordIndex=intent.getIntExtra("tbskeywordidx",0);
		}
		
		
		
        //title
		TextView titleText=(TextView)this.findViewById(R.id.listtitle);
		if (keyword==null) titleText.setText("搜索");
		else titleText.setText("搜索－"+keyword);
		
		
		
		progressView=this.findViewById(R.id.egprogress);
		waitText=(TextView)this.findViewById(R.id.egwaittxt);
		
		
		// Message 3 is sent while listView and adapter are still null.
		handler.sendEmptyMessage(3);
		
		
		listView=(ListView)this.findViewById(R.id.listview);
		
		View emptyView=this.findViewById(R.id.emptycart);
		listView.setEmptyView(emptyView);
		
		
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		if (!footerAdded) {
			footerView=inflater.inflate(R.layout.footview,null);
			footerView.setOnClickListener(new SearchLoadMoreClickListener(this));

			listView.addFooterView(footerView);
			footerAdded=true;
		}
		
		
		adapter=new SearchItemAdapter(this);
		listView.setAdapter(adapter);
		
		
    }

	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		//general menu
		app.addMenuItems(menu);
		//page-dependant menu
		ShopSitesApp.addMenuItems2(menu);
		
		return true;
	}
	
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		app.handleMenuAction(this,item.getItemId());
		
		return super.onOptionsItemSelected(item);
	}
	
	
	public void onPause() {
		super.onPause();
		
		app.clearStatistics(this);
		
		scrollPos=listView.getFirstVisiblePosition();
	}
	
	
	public void onResume() {
		super.onResume();
		
		ShopSitesApp.startStats(this);
		
		// Reuses the row saved in onPause only if it still exists and is past the top, and steps
		// one row further when targetPos lies more than two rows below it.
		if (adapter.getCount()>scrollPos &&scrollPos>0) {
			if (targetPos>scrollPos+2) {
				scrollPos++;
			}
			listView.setSelection(scrollPos);
		}
	
	}

	public void onStart() {
		super.onStart();
		ShopSitesApp.initAnalytics(this);
	}
	
	
	public void onStop() {
		super.onStop();
		ShopSitesApp.flushStats(this);
	}
	

	
	public static byte[] fetchBytes(String url) {
		byte[] bytes=null;
		// Any exception from the request is swallowed and yields null, so callers must check for
		// null.
		try {
			bytes=Utils.httpGetBytes(url);
		} catch(Exception e) {
			
		}
		return bytes;
	}
	
	
}
