/*
 * Shows brand-sale items for one category, using a ViewPager set to item 0 and two inflated views:
 * mainView with the item list and footer, and categoryView with the category list. The category
 * comes from the intent, or else from the last one saved in preferences. loadCategoryPage fetches
 * and parses one page, posts it to the handler as message 5 and starts image loading. It then
 * calls convertItems in batches of 25 and passes each response to ApiParser.fillClickUrls, which
 * fills itemMap. clearTemaiCache empties cache3 once the last load is more than three days old,
 * and saveCategory persists the current choice.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telbedex.base.MemoryCache;
import com.telbedex.base.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 品牌特卖列表界面
 *
 */
public class TemaiAct extends Activity{

	BaseAdapter adapter;
	
	ShopSitesApp app=null;
	
	TopApiClientWrapper api=new TopApiClientWrapper("YOUR_APP_KEY");

	LayoutInflater inflater=null;
	
	
	ViewPager pager=null;
	View mainView=null;
	View categoryView=null;
	
	ListView listView=null;
	boolean footerAdded=false;
	View footerView=null;
	
	private int scrollPos=0;
	int targetPos=0;
	
	
	private View refreshView=null;
	private View settingView=null;
	private View backView=null;
	
	
	/**
	 * Category used when neither the intent nor preferences supply one.
	 */
	long categoryId=50100982;
	String categoryName=null;
	
	
	boolean loaded=false;
	
	/**
	 * products, favorMap, loader and itemMap are all created in onCreate, so they are null until
	 * then.
	 */
	List<ShopItem> products=null;
	HashMap favorMap=null;
	MemoryCache loader=null;
	
	/**
	 * Filled by ApiParser.fillClickUrls, which receives each batch's numIid values and the
	 * matching convertItems response.
	 */
	HashMap<Long,String> itemMap=null;
	
	
	/**
	 * Set back to 0 by resetPageIndex.
	 */
	int pageCount=0;
	
	Drawable drawable=null;
	
	
	boolean fetching=false;
	
	
	Handler handler=new TemaiHandler(this);
	
	
	/**
	 * 距上次加载超过三天时清空缓存目录
	 */
	static void clearTemaiCache(TemaiAct act,long now) {
		// Same cleanup as the search cache but over three days: 259200000 ms is 3 × 86400000.
		// Example: after a load four days ago, lastTime is not greater than now minus three days,
		// so every file in cache3 is deleted; a missing key reads as 0 and always expires.
		long lastTime=act.getSharedPreferences("ShopSitesConfig",Context.MODE_PRIVATE).getLong("lasttemtime",0L);
		boolean expired=true;
		if (lastTime>now-259200000L) {
			expired=false;
		}
		File dir=new File(act.app.appDir+"cache3");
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
	
	
	static void startImageDownload(TemaiAct act,long itemId,String picUrl) {
		new TemaiImageDownloader(act,itemId,picUrl).start();
	}
	
	
	/**
	 * 加载一页特卖商品，并按每批25个查询商品详情
	 */
	static boolean loadCategoryPage(TemaiAct act,long catId,int page) {
		JSONObject json=act.api.searchTemaiItems(catId,page);
		boolean loadedPage;
		if (json==null) {
			loadedPage=false;
		} else {
			List list=ApiParser.parseTemaiItems(json);
			if (list==null) {
				loadedPage=false;
			} else {
				// The list reaches the handler and the image loader before the conversion below,
				// so items can be shown before their itemMap entries exist.
				Message msg=act.handler.obtainMessage(5);
				msg.obj=list;
				act.handler.sendMessage(msg);
				new TemaiImageLoader(act,list).start();
				int size=list.size();
				// Ceiling division by 25. Example: 60 items give (60+24)/25 = 3 batches of 25, 25
				// and 10; an empty list gives 0 batches but still returns true.
				int batchCount=(size+25-1)/25;
				for (int batch=0;batch<batchCount;batch++) {
					StringBuffer keys=new StringBuffer();
					List ids=new ArrayList();
					for (int k=0;k<25;k++) {
						int index=batch*25+k;
						if (index>=size) {
							break;
						}
						ShopItem item=(ShopItem)list.get(index);
						// Each trackIid is followed by a comma, including the last one, while ids
						// collects numIid in the same order so that idArray lines up with the
						// request.
						keys.append(item.trackIid);
						keys.append(",");
						ids.add(Long.valueOf(item.numIid));
					}
					int count=ids.size();
					if (count!=0) {
						// One conversion request is made per batch, so 60 items take three calls.
						JSONObject detail=act.api.convertItems(keys.toString(),"shopsites");
						long[] idArray=new long[count];
						for (int k=0;k<count;k++) {
							idArray[k]=(Long)ids.get(k);
						}
						ApiParser.fillClickUrls(act.itemMap,idArray,detail);
					}
				}
				loadedPage=true;
			}
		}
		return loadedPage;
	}
	
	
	static void loadClickUrl(TemaiAct act,long itemId) {
		new TemaiClickUrlLoader(act,itemId).start();
	}
	
	
	/**
	 * 保存最后选择的分类
	 */
	static void saveCategory(TemaiAct act) {
		SharedPreferences.Editor editor=act.getSharedPreferences("ShopSitesConfig",Context.MODE_PRIVATE).edit();
		editor.putLong("temlastcatid",act.categoryId);
		// A null name leaves any previously saved name in place, while the id is always
		// overwritten.
		if (act.categoryName!=null) {
			editor.putString("temlastcatname",act.categoryName);
		}
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	
	/**
	 * 标记已初始化
	 */
	static void markLoaded(TemaiAct act) {
		act.loaded=true;
	}
	
	
	/**
	 * 从第一页开始加载
	 */
	static void resetPageIndex(TemaiAct act) {
		act.pageCount=0;
	}
	
	
	/**
	 * Only clears the flag; the footer view stays attached.
	 */
	final void removeLoadMore() {
		footerAdded=false;
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	//不显示标题栏
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.multipage);
        
       
        app=(ShopSitesApp)this.getApplication();
        inflater=LayoutInflater.from(this);
        
		
        Intent intent=this.getIntent();
    	// An intent category takes precedence over the saved one; the intent's name may be null,
    	// which updateTitle shows as the plain title.
    	if (intent.hasExtra("category_id")) {
    		this.categoryId=intent.getLongExtra("category_id",50100982);
    		this.categoryName=intent.getStringExtra("category_name");
    	} else {
    		SharedPreferences prefs=this.getSharedPreferences("ShopSitesConfig",Context.MODE_PRIVATE);
    		this.categoryId=prefs.getLong("temlastcatid",50100982);
    		this.categoryName=prefs.getString("temlastcatname",null);
    	}
    	
    
        
        // Both views are inflated before the header buttons and titles are looked up in them;
        // updateTitle reads mainView, so it must run after this.
        mainView=inflater.inflate(R.layout.vplists,null);
		categoryView=inflater.inflate(R.layout.vplists2,null);
		refreshView=mainView.findViewById(R.id.listfresh);
		
		refreshView.setVisibility(View.INVISIBLE);
		
		settingView=mainView.findViewById(R.id.listsetting);
		backView=categoryView.findViewById(R.id.listback);
		
		
		settingView.setOnClickListener(new SecondTabClickListener(this));
		
		backView.setOnClickListener(new FirstTabClickListener(this));

  		
  		updateTitle();
  		
  		TextView pageTitle=(TextView)categoryView.findViewById(R.id.title);
  		pageTitle.setText("品牌特卖商品分类");
  		

     
        pager=(ViewPager)this.findViewById(R.id.multiview);
        
        
        TemaiPagerAdapter pagerAdapter=new TemaiPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
       
        
        pager.setCurrentItem(0);
        
		
		products=new ArrayList();
		favorMap=new HashMap();
		loader=new TemaiBitmapSizer(this);
		
		itemMap=new HashMap();
		
		
		// Message 3 is sent while listView and adapter are still null.
		handler.sendEmptyMessage(3);
		
		
		
        listView=(ListView)mainView.findViewById(R.id.listview);
        View emptyView=mainView.findViewById(R.id.emptycart);
        listView.setEmptyView(emptyView);
        
        // The footer is added before setAdapter, which older Android versions require.
        if (!footerAdded) {
        	footerView=inflater.inflate(R.layout.footview,null);
        	footerView.setOnClickListener(new TemaiLoadMoreClickListener(this));

        	listView.addFooterView(footerView);
        	footerAdded=true;
        }
        
        adapter=new GoodsAdapter(this);
        listView.setAdapter(adapter);
       

        ListView catList=(ListView)categoryView.findViewById(R.id.catlist);
        
        ListAdapter catAdapter=new TemaiCategoryAdapter(this);
        catList.setAdapter(catAdapter);
        
    }
    
    
    final void updateTitle() {
    	TextView txtView=(TextView)mainView.findViewById(R.id.listtitle);
    	
    	// Without a category name the title is just "品牌特卖"; otherwise the name follows a
    	// full-width dash.
    	if (categoryName==null)
    		txtView.setText("品牌特卖");
    	else 
    		txtView.setText("品牌特卖－"+categoryName);
    }
    

    
    public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		app.addMenuItems(menu);
		
		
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
		
		// The row saved in onPause is reused only if it still exists and is past the top, and
		// moves one row further when targetPos is more than two rows below it.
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
		// Exceptions are swallowed, so a failed request returns null.
		try {
			bytes=Utils.httpGetBytes(url);
		} catch(Exception e) {
			
		}
		return bytes;
	}
	
}
