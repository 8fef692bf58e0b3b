/*
 * Shows a two-page ViewPager: a list of items for one category, and a category picker. onCreate
 * takes the category from intent extras or from the last saved choice (default 16), builds both
 * pages, adds the load-more footer and adapters, then sends message 3 to the handler.
 * fetchItemPage takes a 20-id slice of itemIds, fetches and parses those items through apiClient,
 * posts them as message 5, starts a batch image download and fills click URLs into cartIndex.
 * Helper classes built with this activity share its fields, such as items, itemMap, bitmapCache,
 * loading, pageIndex and footerAdded. onPause and onResume save and restore the list scroll
 * position.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 天猫精选界面
 */
public class ShopCartAct extends Activity {

	/** 软件属性 */
	ShopSitesApp app = null;

	/** 淘宝 */
	TopApiClientWrapper apiClient = new TopApiClientWrapper("YOUR_APP_KEY");

	/** 用于生成View对象 */
	LayoutInflater inflater = null;

	/** 多窗口控件 */
	ViewPager viewPager = null;

	/** 商品列表页面 */
	View cartPage = null;

	/** 分类选择页面 */
	View categoryPage = null;

	/** 商品列表 */
	ListView cartList = null;

	/** 是否已经添加"更多"项目 */
	boolean footerAdded = false;

	/** 单击添加更多对象 */
	View footerView = null;

	/** 保存的滚动条位置 */
	private int savedScrollPosition = 0;

	/** 滚动条位置临界值 */
	int scrollThreshold = 0;

	/**
	 * Found in onCreate and hidden there at once; nothing else in this class uses it.
	 */
	private View refreshButton = null;

	/** 设置按钮 */
	private View settingButton = null;

	/** 返回天猫精选按钮 */
	private View backButton = null;

	/** 显示项目ID */
	long categoryId = 16L;

	/** 显示项目名称 */
	String categoryName = null;

	/** 正在加载中 */
	boolean loading = false;

	/** 商品集合 */
	List<ShopItem> items = null;

	/** 商品映射集合 */
	HashMap itemMap = null;

	/**
	 * Holds a CartBitmapSizer created in onCreate, which gives the helper classes one image cache
	 * to share.
	 */
	MemoryCache bitmapCache = null;

	/**
	 * Keyed by item id; ApiParser.fillClickUrls fills it after each page is fetched.
	 */
	HashMap<Long, String> cartIndex = null;

	/** 商品ID数组 */
	String[] itemIds = null;

	/** 天猫商品总数 */
	int itemCount = 0;

	/** 商品总页数 */
	int totalPages = 0;

	/** 当前显示页的页码 */
	int pageIndex = 0;

	/** 未下载成功的图片显示的预览图像 */
	Drawable placeholderImage = null;

	/** 加载完成标志,用于图片列表更新 */
	boolean loadFlag = false;

	/**
	 * CartHandler receives message 3 from onCreate and message 5 with each fetched page of items.
	 */
	Handler handler = new CartHandler(this);

	// 天猫精选列表的Adapter
	BaseAdapter listAdapter;

	/** 更新title */
	final void updateTitle() {
		// A null categoryName shows the plain title; otherwise the name is appended after a
		// full-width dash.
		TextView title = (TextView) cartPage.findViewById(R.id.listtitle);

		if (categoryName == null) {
			title.setText("天猫精选");
		} else {
			title.setText("天猫精选－" + categoryName);
		}
	}

	/**
	 * 非同一天或超过一天时清空缓存目录
	 * 
	 * @param now
	 *            当前时间
	 */
	final void clearExpiredCache(long now) {
		// The saved time is only read here. With a default of 0, a missing value is more than 24
		// hours old, so the cache is cleared.
		long lastTime = getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE).getLong(
				"lasttmstime", 0L);
		boolean expired = true;
		// The cache is kept only when the last time is less than 86400000 ms (24 hours) before now
		// and Utils.toDateCode gives the same value for both. Any other case clears it.
		if (lastTime > now - 86400000L
				&& Utils.toDateCode(lastTime) == Utils.toDateCode(now)) {
			// Example: a last time of 23:00 and a now of 01:00 the next day are within 24 hours,
			// but the date codes may differ, in which case the cache is cleared anyway.
			expired = false;
		}

		// The directory is created whether or not it is expired, so later writers can assume it
		// exists.
		File cacheDir = new File(app.appDir + "cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		if (expired) {
			File[] files = cacheDir.listFiles();
			// listFiles returns null when the path is not a readable directory, so the loop is
			// skipped.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File cacheFile = files[i];
					if (cacheFile != null) {
						cacheFile.delete();
					}
				}
			}
		}
	}

	final void startImageDownload(long itemId, String picUrl) {
		new ImageDownloadThread(this, itemId, picUrl).start();
	}

	/**
	 * 获取指定URL的字节串
	 * 
	 * @param urlString
	 *            从该地址处获取字节串
	 * @return 获取的字节串数据
	 */
	public static byte[] fetchBytes(String urlString) {
		// Any exception, network or otherwise, is swallowed and null is returned, so callers must
		// check for null.
		try {
			return Utils.httpGetBytes(urlString);
		} catch (Exception ex) {
		}
		return null;
	}

	final void startClickUrlLoad(long itemId) {
		new CartClickUrlLoader(this, itemId).start();
	}

	/**
	 * 获取指定页的商品信息，每页20个
	 * 
	 * @param page
	 *            页码
	 */
	final void fetchItemPage(int page) {
		// Example: with itemCount 45, page 2 gives start 40 and pageSize 5, which covers ids 40 to
		// 44. Page 3 gives start 60, which is not below 45, so nothing is fetched.
		int pageSize = 20;
		int start = page * 20;
		if (start < itemCount) {
			if (itemCount - start < 20) {
				pageSize = itemCount - start;
			}
			String[] pageIds = new String[pageSize];
			for (int i = 0; i < pageSize; i++) {
				pageIds[i] = itemIds[i + start];
			}

			HashMap itemInfo = ApiParser.parseItemList(apiClient
					.getItemsByIds(pageIds));
			// A failed parse returns null and the page is skipped with no message sent.
			if (itemInfo != null) {
				List pageItems = new ArrayList();
				List pageItemIds = new ArrayList();
				for (Map.Entry entry : (Set<Map.Entry>) itemInfo.entrySet()) {
					ShopItem value = (ShopItem) entry.getValue();
					// Null values are left out, so a page can hold fewer items than pageSize.
					if (value != null) {
						pageItemIds.add(Long.valueOf(value.numIid));
						pageItems.add(value);
					}
				}

				int size = pageItemIds.size();
				// Message 5, the image thread and click-URL conversion run only when at least one
				// item parsed.
				if (size != 0) {
					Message message = handler.obtainMessage(5);
					message.obj = pageItems;
					handler.sendMessage(message);

					new ImageBatchDownloadThread(this, pageItems).start();

					JSONObject itemsJson = apiClient.convertItemsByIds(pageIds,
							"shopsites");
					// The ids come from the parsed ShopItem values, not from pageIds, so they keep
					// the same order as pageItems.
					long[] ids = new long[size];
					for (int i = 0; i < size; i++) {
						ids[i] = (Long) pageItemIds.get(i);
					}
					ApiParser.fillClickUrls(cartIndex, ids, itemsJson);
				}
			}
		}
	}

	/** 保存最后显示的分类 */
	final void saveLastCategory() {
		SharedPreferences.Editor editor = getSharedPreferences(
				"ShopSitesConfig", Context.MODE_PRIVATE).edit();
		editor.putLong("tmslastcatid", categoryId);
		// A null name skips the write, so any name saved earlier stays beside the new id.
		if (categoryName != null) {
			editor.putString("tmslastcatname", categoryName);
		}
		editor.commit();
	}

	final void prepareItems() {
		loading = true;
	}

	final void resetPageIndex() {
		pageIndex = 0;
	}

	final void markFooterRemoved() {
		footerAdded = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.multipage);

		app = (ShopSitesApp) getApplication();

		inflater = LayoutInflater.from(this);

		Intent intent = getIntent();
		// Intent extras take priority; without them, the last category saved by saveLastCategory
		// is restored, and 16 is the default id.
		if (intent.hasExtra("category_id")) {
			categoryId = intent.getLongExtra("category_id", 16L);
			categoryName = intent.getStringExtra("category_name");
		} else {
			SharedPreferences prefs = getSharedPreferences("ShopSitesConfig",
					MODE_PRIVATE);
			categoryId = prefs.getLong("tmslastcatid", 16L);
			categoryName = prefs.getString("tmslastcatname", null);
		}

		// 获取商品列表标签页面
		cartPage = inflater.inflate(R.layout.vplists, null);

		// 获取分类列表标签页面
		categoryPage = inflater.inflate(R.layout.vplists2, null);

		// 设置刷新按钮 (暂不用)
		refreshButton = cartPage.findViewById(R.id.listfresh);
		refreshButton.setVisibility(View.INVISIBLE);

		// 设置按钮
		settingButton = cartPage.findViewById(R.id.listsetting);

		// 返回天猫精选按钮
		backButton = categoryPage.findViewById(R.id.listback);

		settingButton.setOnClickListener(new TabRightClickListener(this));
		backButton.setOnClickListener(new TabLeftClickListener(this));

		// 更新标题
		updateTitle();

		TextView catTitle = (TextView) categoryPage.findViewById(R.id.title);
		catTitle.setText("天猫精选商品分类");

		// 页管理器
		viewPager = (ViewPager) findViewById(R.id.multiview);

		CartPagerAdapter pageAdapter = new CartPagerAdapter(this);
		viewPager.setAdapter(pageAdapter);

		viewPager.setCurrentItem(0);

		// The shared collections and cache exist before message 3 is sent, so the handler and
		// adapters find them ready.
		items = new ArrayList();
		itemMap = new HashMap();
		bitmapCache = new CartBitmapSizer(this);
		cartIndex = new HashMap();

		handler.sendEmptyMessage(3);

		// 商品列表区
		cartList = (ListView) cartPage.findViewById(R.id.listview);
		View emptyView = cartPage.findViewById(R.id.emptycart);
		cartList.setEmptyView(emptyView);

		// 添加脚注
		if (!footerAdded) {

			// The footer is added before setAdapter, which older ListView versions require.
			footerView = inflater.inflate(R.layout.footview, null);
			footerView.setOnClickListener(new LoadMoreClickListener(this));
			cartList.addFooterView(footerView);
			footerAdded = true;
		}

		// 设置列表管理器
		listAdapter = new CartAdapter(this);
		cartList.setAdapter(listAdapter);

		// 设置分类列表管理器
		ListView categoryList = (ListView) categoryPage
				.findViewById(R.id.catlist);
		categoryList.setAdapter(new CategoryAdapter(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// 增加系统菜单项目
		super.onCreateOptionsMenu(menu);
		this.app.addMenuItems(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// 根据菜单项目进行相应处理
		this.app.handleMenuAction(this, menuItem.getItemId());
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPause() {
		super.onPause();
		app.clearStatistics(this);
		// The first visible row is saved so onResume can scroll back to it.
		savedScrollPosition = cartList.getFirstVisiblePosition();
	}

	@Override
	public void onResume() {
		super.onResume();

		app.startStats(this);
		// Restores only a position above 0 that is still inside the adapter. Example: saved 5 and
		// scrollThreshold 8 gives 8 > 7, so the list is set to row 6.
		if (listAdapter.getCount() > savedScrollPosition
				&& savedScrollPosition > 0) {

			// 指定新的滚动位置
			if (scrollThreshold > savedScrollPosition + 2) {
				savedScrollPosition++;
			}

			cartList.setSelection(savedScrollPosition);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		app.initAnalytics(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		app.flushStats(this);
	}

}
