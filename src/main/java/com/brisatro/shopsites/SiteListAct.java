/*
 * Shows one shop list, chosen by the "shoptype" extra (b2c, taobao, tmall or favor), and lets the
 * user open a detail dialog for each shop and add or remove it as a favorite. onCreate fixes
 * shopType and the title. onResume reloads sites from the application object, builds a fresh
 * adapter, restores the scroll position and registers a receiver for ACTION_SITES_CHANGE, which
 * onPause unregisters. showDetail picks a dialog from the high bits of shopId. toggleFavor changes
 * the application's lists and refreshes the adapter, and asks for confirmation when a removal
 * would delete an entry the app no longer lists.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;


/**
 *
 * SiteListAct类表示商城列表Activity
 *
 */
public class SiteListAct extends Activity {

	/**
	 * Shared application object that owns the shop lists and favorites; it is set in onCreate, so
	 * it is null before then.
	 */
	ShopSitesApp app=null;
	/**
	 * Replaced on every resume with app.getShopList(shopType); in the favorites view toggleFavor
	 * also removes entries from it by position.
	 */
	List sites=null;
	LayoutInflater inflater=null;
	
	String shopType;
	ListView listView;
	BaseAdapter adapter;
	
	/**
	 * First visible row, saved in onPause and reapplied by onResume.
	 */
	private int scrollPos=0;
	int targetPos=0;
	/**
	 * Keeps onResume from adding the header again, because onResume runs on every return to this
	 * screen and the same ListView is reused.
	 */
	private boolean headerAdded=false;
	private BroadcastReceiver receiver=new FavorChangeReceiver(this);
	
	
	/**
	 * 显示淘宝或天猫店铺的详情对话框
	 * @param position  商城在列表中的位置
	 * @param site 商城数据
	 * @param isTmall 用于tmall不显示信用徽章，taobao则需显示
	 */
	final void showSiteDialog(final int position,final ShopEntry site,boolean isTmall) {
		// Looked up by site.sellerCredit, and each value is used as a drawable resource ID for the
		// credit badge.
		HashMap imageMap=new BadgeImageMap(this);
		LayoutInflater inflater=LayoutInflater.from(this);
		
		// Captured before the dialog is built, so the icon, the button label and the listener all
		// use the state at opening time.
		boolean favored=site.favored;
		
		View view;
		if (isTmall) {
			view=inflater.inflate(R.layout.tmall_detail,null);
		} else {
			view=inflater.inflate(R.layout.taobao_detail,null);
		}
		((TextView)(view.findViewById(R.id.taobao_type))).setText("主营类别："+ site.type);
		((TextView)(view.findViewById(R.id.taobao_nick))).setText(site.sellerNick);
		// Tmall shops show no credit badge; for taobao the badge is set only when the credit is a
		// key of the map, otherwise the layout's default image stays.
		if (!isTmall) {
			if(imageMap.containsKey(site.sellerCredit))
			 ((ImageView)(view.findViewById(R.id.taobao_credit))).setImageResource((Integer)imageMap.get(site.sellerCredit));
		}
		((TextView)(view.findViewById(R.id.taobao_iscore))).setText(site.itemScore);
		((TextView)(view.findViewById(R.id.taobao_sscore))).setText(site.serviceScore);
		((TextView)(view.findViewById(R.id.taobao_dscore))).setText(site.deliveryScore);
		// Turns escaped "\n" sequences into real line breaks and writes the result back into the
		// entry, so later openings see already converted text.
		if (!TextUtils.isEmpty(site.desc)) site.desc=site.desc.replace("\\n","\n");
		 ((TextView)(view.findViewById(R.id.taobao_desc))).setText(site.desc);
		 
		 String strFav;
		 if (favored) {
			 ((ImageView)(view.findViewById(R.id.taobao_favor))).setImageResource(R.drawable.favor);
			 strFav="取消收藏";
		 } else {
			 ((ImageView)(view.findViewById(R.id.taobao_favor))).setImageResource(R.drawable.addtofavor);
			 strFav="加入收藏";
		 }
		 
		 // The negative button only closes the dialog; the positive one hands position, site and
		 // the captured favored flag to SiteFavorDialogListener.
		 new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
		 .setTitle(site.name).setView(view).setNegativeButton("关闭",null).
		 setPositiveButton(strFav,new SiteFavorDialogListener(this,position,site,favored)).show();
	}
	
	
	/**
	 * 加入或取消收藏，并更新列表
	 */
	static void toggleFavor(SiteListAct act,int position,ShopEntry site,boolean add) {
		// When adding, a copy of the entry is stored as the favorite and the original is only
		// marked favored.
		if (add) {
			ShopSitesApp.recordEvent(act,"addfavor","sid",String.valueOf(site.shopId));
			ShopEntry favorSite=new ShopEntry(act.app,site);
			act.app.addFavor(act.shopType,position,favorSite);
			site.favored=true;
			act.adapter.notifyDataSetChanged();
		} else if (act.app.containsShop(site.shopId)) {
			if (act.shopType.equals("favor")) {
				act.app.removeShop(site);
				// position must be the index into sites for this removal to hit the right entry.
				act.sites.remove(position);
			} else {
				act.app.removeFavor(act.shopType,position,site);
			}
			site.favored=false;
			act.adapter.notifyDataSetChanged();
		} else {
			//不在商城列表中的项目，取消收藏后将被删除，需要用户确认
			new AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert).setTitle(site.name)
			.setMessage("取消收藏将会删除此项目，确定继续吗？")
			.setNegativeButton("否",new NotifyDialogListener(act))
			.setPositiveButton("是",new ConfirmRemoveListener(act,site,position)).show();
		}
	}
	
	
	/**
	 * 根据商城类型显示对应的详情对话框
	 */
	static void showDetail(SiteListAct act,int position) {
		// position is used directly as an index into sites, so it must already exclude any header
		// rows.
		ShopEntry site=(ShopEntry)act.sites.get(position);
		//id的高16位表示商城类型
		switch (site.shopId & ~0xffff) {
			// The switch masks shopId with ~0xffff and keeps only bits 16 and up. Example: shopId
			// 0x20005 gives 0x20000 = 131072, which opens the taobao dialog with the badge.
			// 0x10000 and 0x1010000 both use the b2c layout, which has no scores or badge.
			case 65536:
			case 16842752: {
				View view=LayoutInflater.from(act).inflate(R.layout.b2c_detail,null);
				boolean favored=site.favored;
				((TextView)(view.findViewById(R.id.b2c_type))).setText("主营类别："+site.type);
				// Shops added by barcode have no desc, hence the empty check as in showSiteDialog.
				if (!TextUtils.isEmpty(site.desc)) site.desc=site.desc.replace("\\n","\n");
				((TextView)(view.findViewById(R.id.b2c_desc))).setText(site.desc);
				
				String strFav;
				if (favored) {
					((ImageView)(view.findViewById(R.id.b2c_favor))).setImageResource(R.drawable.favor);
					strFav="取消收藏";
				} else {
					((ImageView)(view.findViewById(R.id.b2c_favor))).setImageResource(R.drawable.addtofavor);
					strFav="加入收藏";
				}
				
				new AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(site.name).setView(view).setNegativeButton("关闭",null)
				.setPositiveButton(strFav,new FavorDialogListener(act,position,site,favored)).show();
				break;
			}
			case 131072:
				act.showSiteDialog(position,site,false);
				break;
			case 196608:
				act.showSiteDialog(position,site,true);
				break;
			// For 0x1000000 the entry's own isTmall flag decides whether the badge is hidden.
			case 16777216:
				act.showSiteDialog(position,site,site.isTmall);
				break;
			default:
				break;
		}
		// Recorded for every shop, including types that match no case and show no dialog.
		ShopSitesApp.recordEvent(act,"showdetail","sid",String.valueOf(site.shopId));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		// Comes after requestWindowFeature, since Android rejects window features requested once
		// content has been added.
		setContentView(R.layout.lists);
		

		app=(ShopSitesApp)this.getApplication();
		inflater=LayoutInflater.from(this);
		
		
		//b2c,taobao,tmall,favor
		shopType=(String)this.getIntent().getCharSequenceExtra("shoptype");
		// A missing extra falls back to the b2c list; an unknown value leaves the layout's title
		// text unchanged.
		if (shopType==null) shopType="b2c";
		
		
		//set view title
		TextView titleText=(TextView)this.findViewById(R.id.listtitle);
		if (shopType.equals("b2c")) { 
			titleText.setText("B2C商城");
		} else if(shopType.equals("taobao")) {
			titleText.setText("淘宝集市");
		} else if(shopType.equals("tmall")) {
			titleText.setText("天猫商城");
		} else if (shopType.equals("favor")) {
			titleText.setText(R.string.strFavorShop);
		}
		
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
	
	
	protected void onPause() {
		super.onPause();
		
		app.clearStatistics(this);
		
		//because we listen the change of site state,it is essential to disable listener
		//when not show to user
		this.unregisterReceiver(receiver);
		
		
		// listView is assigned in onResume, which always runs before onPause.
		scrollPos=listView.getFirstVisiblePosition();
		
	}


	public void onResume() {
		super.onResume();
		
		ShopSitesApp.startStats(this);
		
		sites=app.getShopList(shopType);
		
		listView=(ListView)this.findViewById(R.id.listview);
		
		// Only the taobao and tmall lists get a header, and it is added before setAdapter, which
		// older Android versions require for header views.
		if (!headerAdded) {
			headerAdded=true;
			View headerView;
			if (shopType.equals("taobao")) {
				headerView=inflater.inflate(R.layout.sitehead,null);
				
				((TextView)headerView.findViewById(R.id.url1type)).setText("频道");
				TextView lnk=(TextView)headerView.findViewById(R.id.url1name);
				lnk.setText("淘金币首页");
				lnk.setOnClickListener(new VipHomeClickListener(this));
				
				((TextView)headerView.findViewById(R.id.url2type)).setText("频道");
				TextView lnk2=(TextView)headerView.findViewById(R.id.url2name);
				lnk2.setText("聚划算首页");
				lnk2.setOnClickListener(new JuClickListener(this));
				listView.addHeaderView(headerView);
				
			} else if (shopType.equals("tmall")) {
				headerView=inflater.inflate(R.layout.sitehead2,null);
				
				((TextView)headerView.findViewById(R.id.url1type)).setText("频道");
				TextView lnk=(TextView)headerView.findViewById(R.id.url1name);
				lnk.setText("天猫首页");
				lnk.setOnClickListener(new TmallHomeClickListener(this));
				
				listView.addHeaderView(headerView);
				
			}
		}

		
		// The adapter is rebuilt on each resume, after sites has been reloaded.
		adapter=new SiteListAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		
		
		// The position is restored only when the saved row exists in the new list and is past the
		// top. Example: with scrollPos 5 and targetPos 9, 9 > 7, so row 6 is selected; with
		// targetPos 7 it stays row 5.
		if (adapter.getCount()>this.scrollPos &&this.scrollPos>0) {
			if (this.targetPos>this.scrollPos+2) {
				this.scrollPos++;
			}
			listView.setSelection(this.scrollPos);
		}
	
		
		//listens on user change of site state,either side action on dialog or from other activity
		//remember to disable listener on pause
		IntentFilter filter=new IntentFilter("com.brisatro.shopsites.ACTION_SITES_CHANGE");
		// Paired with the unregister in onPause, so change broadcasts reach this screen only while
		// it is in the foreground.
		this.registerReceiver(receiver,filter);
		
	}
	
	
	public void onStart() {
		super.onStart();
		ShopSitesApp.initAnalytics(this);
	}
	
	
	public void onStop() {
		super.onStop();
		ShopSitesApp.flushStats(this);
	}
	
}
