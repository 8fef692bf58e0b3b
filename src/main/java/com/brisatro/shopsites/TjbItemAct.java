/*
 * Lists discounted coin goods scraped from category pages, with a second ViewPager page for
 * picking categories. onCreate builds eleven category checks from preferences, or takes ids from a
 * searchlist extra. fetchPage then downloads one page per category id, parses records with the
 * regex strings, skips ids already in seenItems and stores the new items. loadItems hands them out
 * in interleaved batches of at most 40: each item is posted to the handler as message 6 and gets
 * an image thread, and each id a click-URL fetcher thread. Once every batch is used, loadItems
 * advances page and fetches again.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.telbedex.base.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/*
 * 淘金币优惠商品
 * 
 */
public class TjbItemAct extends Activity {
	LayoutInflater inflater=null;
	ViewPager viewPager=null;
	View listPage=null,catPage=null;
	
	ListView listView=null;
	private int lastPosition=0;
	int clickedPosition=0;
	View refreshButton=null;
	private View settingButton=null,backButton=null;
	
	TopApiClientWrapper topClient=new
		TopApiClientWrapper("YOUR_APP_KEY");
	String [] categoryIds=null;
	/**
	 * page is the last requested site page; loadItems increments it before fetching the next one.
	 */
	int page=1,itemOffset=0;
	/**
	 * stride is both the number of batches in the current list and the step between items of one
	 * batch; fetchPage zeroes it while collecting and sets it to the rounded-up count divided by
	 * 40 when done.
	 */
	private int stride=1;

	private List items=null;	
	boolean footerAdded=false;
	View footView=null;
	boolean loading=false;	
	List itemList=null;
	HashMap categoryMap=null;
	MemoryCache helper=null;
	HashMap extraMap=null;
	Drawable placeholder=null;
	boolean ended=false;	
	BaseAdapter adapter;
	ShopSitesApp app;
	
	String reListBlock,reRecord,reTitle,reOldPrice,rePromoPrice,
		reExtra,reUrl,rePic,reId;
	
	Handler handler=new ItemHandler(this);
	/**
	 * Keyed by item id and never cleared here, so an item seen on an earlier page or in another
	 * category is skipped on every later fetch.
	 */
	Hashtable seenItems;
	boolean [] categoryChecked;
	
	boolean checkDisabled()
	{		
		int count=0;
		for(int cat=0;cat<11;cat++)
			if(categoryChecked[cat]) count++;
		return (count<=0);
	}
	
	final void buildCategoryIds()
	{
		int count=0;
		int cat;
		
		for(cat=0;cat<11;cat++)
			if(categoryChecked[cat]) count++;
		
		if(count==0){
			categoryIds=null;
		}else{
			categoryIds=new String[count];
			
			// count is reset and reused as the write index, so ids keep category order; with only
			// categories 2 and 7 checked the result is {seasonalCategoryCodes[2],
			// seasonalCategoryCodes[7]}. No checked category leaves categoryIds null.
			for(cat=0,count=0;cat<11;cat++)
				if(categoryChecked[cat]){
					categoryIds[count]=
						CategoryConstants.seasonalCategoryCodes[cat];
					count++;
				}
		}
	}
	
	/**
	 * offset picks a batch: items offset, offset+stride, offset+2*stride and so on. Returns how
	 * many items were dispatched, or fetchPage's result when the offset is past the last batch.
	 */
	final int loadItems(int offset)
	{
		int count=0;
		
		// Once every batch of the current list is used, the next site page is fetched, and
		// fetchPage resets the list and calls loadItems(0) itself. After an empty fetch stride is
		// 0, so any offset lands here.
		if(offset>=stride){
			page++;
			
			count=fetchPage(page);
		}else{
			List ids=new ArrayList();
			ShopItem item=null;
			int size=items.size();
			
			// Example: 100 items with stride 3 give offset 0 the indices 0,3,...,99 (34 items),
			// and offsets 1 and 2 get 33 each.
			for(int idx=offset;idx<size;idx+=stride){
				item=(ShopItem)items.get(idx);
				
				ids.add(item.numIid);
				
				// Each item is handed to the handler's queue as message 6, while its image
				// download runs on a separate thread.
				Message msg=handler.obtainMessage(6);
				msg.obj=item;
				handler.sendMessage(msg);
				
				TjbItemImageDownloadThread thread=
					new TjbItemImageDownloadThread(
						this,item.numIid,
						item.picUrl);
				thread.start();
				
				count++;
			}
			
			if(count==0){
				size=-1;
			}else{
				// Click-URL fetchers start only after every item of the batch has been posted, one
				// thread per id.
				for(size=0;size<count;size++){
					long numIid=(Long)ids.get(size);
					ClickUrlFetcher fetcher=
						new ClickUrlFetcher(this,numIid);
					fetcher.start();
				}
			}
		}
		
		return count;
	}
	
	final void downloadImage(long numIid,String picUrl)
	{
		TjbItemImageDownloadThread thread=
			new TjbItemImageDownloadThread(
				this,numIid,picUrl);
		thread.start();
	}
	
	void loadClickUrl(long numIid)
	{
		TjbItemClickUrlLoader thread=
			new TjbItemClickUrlLoader(
				this,numIid);
		thread.start();
	}
	
	final int fetchPage(int pageNo)
	{
		// Catches loadRegexKeys not having run or yielding no list pattern; the event is recorded
		// and nothing is fetched, leaving items and stride as they were.
		if(reListBlock==null){
			app.recordSimpleEvent(this,"zerore");
			return 0;
		}
		
		int found=0;
		
		// The previous list is dropped and stride zeroed first, so if nothing new is found,
		// loadItems treats every offset as used up.
		items=new ArrayList();
		stride=0;		

		for(int idx=0;idx<categoryIds.length;idx++){
			if(categoryIds[idx]==null) continue;
			// Null ids and ids shorter than 10 characters are skipped without a request.
			if(categoryIds[idx].length()<10) continue;
		
			String url=
				"http://taojinbi.taobao.com/home/category_page.htm?category_id="+
				categoryIds[idx]+"&page="+pageNo;
			String html=null;
			
			try{
				// Pages are decoded as GB2312; a failed request is printed and only that category
				// is skipped.
				html=Utils.httpGetTextCharset(url,"GB2312");
				
			}catch(Exception e){
				e.printStackTrace();
				html=null;
			}
			
			if(html==null) continue;
			
			// Parsing narrows in two steps, first to the list block, then to each record in it; a
			// category with no block or no records adds nothing.
			String block=Utils.matchFirst(html,reListBlock);
			if(block==null) continue;
			List blocks=Utils.matchAll(block,reRecord);
			if(blocks==null) continue;
			if(blocks.size()==0) continue;
			
			List newIds=new ArrayList();
			
			for(String entry:(List<String>)blocks){
				try{	
					String title=Utils.matchFirst(entry,reTitle);
					String price=Utils.matchFirst(entry,reOldPrice);
					String promoPrice=Utils.matchFirst(entry,rePromoPrice);
					String extra=Utils.trimWhitespace(Utils.matchFirst(entry,reExtra));
					String itemUrl=Utils.matchFirst(entry,reUrl);
					String picUrl=Utils.matchFirst(entry,rePic);
					// The id pattern runs on the item URL plus a trailing space; a null itemUrl
					// becomes the text "null " here.
					String idText=Utils.matchFirst(itemUrl+" ",reId);
					
					long numIid;
					try{
						// An id that does not parse as a long skips the record before it is marked
						// as seen.
						numIid=Long.parseLong(idText);
					}catch(Exception e){
						continue;
					}

					// The check covers all categories and earlier pages alike; a new id is
					// recorded and counted before its item is built.
					if(seenItems.containsKey(numIid)) continue;
					newIds.add(numIid);
					seenItems.put(numIid,true);
					found++;	
					
					ShopItem item=new ShopItem();
					
					item.numIid=numIid;
					item.price=price;
					item.promotionPrice=promoPrice;
					item.extraText=extra;
					item.title=title;
					// When id= appears after the first character, everything from id= on is kept
					// and rebuilt as an item detail URL, e.g. a link ending in ?x=1&id=42 keeps
					// id=42. A URL starting with id= or lacking it stays as it is.
					int idPos=itemUrl.indexOf("id=");
					if(idPos>0)
						itemUrl="http://item.taobao.com/item.htm?"+
							itemUrl.substring(idPos);
					item.detailUrl=itemUrl;
					item.picUrl=picUrl;
					
					items.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		}	
		if(found==0) return 0;
		
		// split the results into pages of at most 40 items
		found+=40;
		// Adding 40 and dividing (found-1) by 40 rounds up: 40 items give 79/40=1 batch, 41 give
		// 80/40=2, 100 give 139/40=3.
		stride=(found-1)/40;
		// Restarts for the new list, matching the loadItems(0) call that sends out the first
		// batch.
		itemOffset=0;
		
		return loadItems(0);
	}
	
	void loadRegexKeys()
	{
		// Keys 256 to 264 are read in order, with 261 filling reExtra; every pattern is null until
		// this runs.
		reListBlock=app.getRE(256);
		reRecord=app.getRE(257);
		reTitle=app.getRE(258);
		reOldPrice=app.getRE(259);
		rePromoPrice=app.getRE(260);
		reExtra=app.getRE(261);
		reUrl=app.getRE(262);
		rePic=app.getRE(263);
		reId=app.getRE(264);
	}
	
	// Empties the cache directory when the last refresh is more than two days old
	void cleanCache()
	{
		// Same two-day rule as the exchange screen: a missing timestamp reads 0 and counts as
		// expired, and only direct entries of cache4 are deleted.
		long lastTjbTime=getSharedPreferences("ShopSitesConfig",
			Context.MODE_PRIVATE).getLong("lasttjbtime",0);
		boolean expired=true;
		if(lastTjbTime>System.currentTimeMillis()-172800000L)
			expired=false;
		
		File cacheDir=new File(app.appDir+"cache4");
		if(!cacheDir.exists())
			cacheDir.mkdirs();
		
		if(expired){
			File[] files=cacheDir.listFiles();
			if(files!=null){
				for(File file:files)
					if(file!=null) file.delete();
			}
		}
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
		
		setContentView(R.layout.multipage);
		inflater=LayoutInflater.from(this);
		app=(ShopSitesApp)this.getApplication();
		// Cloned so the shared constant is never written; the first 11 slots come from
		// chstjbcat0..10, and an all-false result falls back to the defaults.
		categoryChecked=CategoryConstants.seasonalCategoryVisible.clone();
		
		SharedPreferences prefs=getSharedPreferences(
			"ShopSitesConfig",Context.MODE_PRIVATE);
		int checkedCount=0;
		
		for(int cat=0;cat<11;cat++){
			String key="chstjbcat"+cat;
			categoryChecked[cat]=prefs.getBoolean(key,false);
			if(categoryChecked[cat]) checkedCount++;
		}
		if(checkedCount==0)
			categoryChecked=CategoryConstants.seasonalCategoryVisible.clone();
		
		Intent inValue=this.getIntent();
		
		if(inValue.hasExtra("searchlist")){
			String searchList=inValue.getStringExtra("searchlist");
			categoryIds=searchList.split(",");
		}else{
			buildCategoryIds();
		}
		
		seenItems=new Hashtable();
		itemList=new ArrayList();
		helper=new BitmapLruCache(
			this);
		extraMap=new HashMap();
		
		// Queued now but handled only after onCreate returns and the views below exist.
		handler.sendEmptyMessage(3);
		
		listPage     =inflater.inflate(R.layout.vplists,null);
		catPage=inflater.inflate(R.layout.vplists2,null);
		refreshButton     =listPage.findViewById(R.id.listfresh);
		settingButton     =listPage.findViewById(R.id.listsetting);
		backButton        =catPage.findViewById(R.id.listback);
		
		refreshButton.setOnClickListener(
			new TjbItemRefreshClickListener(
				this));
		settingButton.setOnClickListener(
			new ItemTabOneClickListener(this));
		backButton.setOnClickListener(
			new ItemTabZeroClickListener(this));

		refreshButton.setVisibility(View.INVISIBLE);
		
		TextView titleView=
			(TextView)listPage.findViewById(R.id.listtitle);
		titleView.setText("淘金币优惠商品");
		titleView=(TextView)catPage.findViewById(R.id.title);
		titleView.setText("淘金币商品分类");

		viewPager=(ViewPager)findViewById(R.id.multiview);
		viewPager.setAdapter(
			new ItemPagerAdapter(this));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(
			new ItemPageChangeListener(
				this));
		
		listView=(ListView)listPage.findViewById(R.id.listview);
		listView.setEmptyView(
			listPage.findViewById(R.id.emptycart));
		
		// The footer is inflated and attached before setAdapter, and footerAdded stops it from
		// being added twice; a tap on it goes to the page-load listener.
		if(!footerAdded){
			footView=inflater.inflate(R.layout.footview,null);
			footView.setOnClickListener(new PageLoadClickListener(this));
		}
		
		if(!footerAdded){
			listView.addFooterView(footView);
			footerAdded=true;
		}
		
		adapter=new TjbItemGoodsAdapter(this);
		listView.setAdapter(adapter);
		
		ListView catList=(ListView)catPage.findViewById(R.id.catlist);
		catList.setAdapter(
			new TjbItemCategoryAdapter(this));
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
		// Remembers the top visible row so onResume can return to it.
		lastPosition=listView.getFirstVisiblePosition();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		app.startStats(this);
		
		// This is the count of the adapter passed to setAdapter, not the list's footer-wrapped
		// one.
		int count=adapter.getCount();
		
		// Restores only when the saved row is past the first and still exists. When the tapped row
		// lies more than two rows past it, it lands one row further.
		if(count>lastPosition&&lastPosition>0){
			// E.g. lastPosition 5 and clickedPosition 9: 9 > 7, so row 6 is selected, while
			// clickedPosition 6 keeps row 5.
			if(clickedPosition>(lastPosition+2))
				lastPosition+=1;
			listView.setSelection(lastPosition);
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
		app.flushStats(this);
	}
}
