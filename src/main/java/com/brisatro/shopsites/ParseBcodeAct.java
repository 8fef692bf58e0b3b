package com.brisatro.shopsites;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telbedex.base.Utils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class ParseBcodeAct extends Activity 
{
	ShopSitesApp app;
	
	TopApiClientWrapper apiClient;
	
	ShopItem scannedItem = null;
	boolean isItemFetched = false;
	boolean isFavorPending = false;
	
	String barcode = null;
	long shopOrItemId = 0;
	boolean isShop = false;
	boolean isItem = false;
	boolean isWebUrl = false;
	
	private View copyButton = null;
	
	View openButton = null;
	View favorButton = null;
	
	Handler handler;
	
	public ParseBcodeAct()
	{
		apiClient = new TopApiClientWrapper("YOUR_APP_KEY");
		
		handler = new ParseBcodeHandler(this);
	}
	
	/*
	 * Takes the shop id out of a Taobao shop URL
	 */
	static void parseShopID(ParseBcodeAct act, String url)
	{
		// The mobile host form is tried first, and the desktop form is the fallback.
		String id = Utils.matchFirst(url, "shop([0123456789]+?).m.taobao.com");
		if (id == null)
		{
			id = Utils.matchFirst(url, "shop([0123456789]+?).taobao.com");
		}
		
		if (id != null)
		{
			try
			{
				// Digits too long for a long make parseLong throw. shopOrItemId then stays 0 and isShop
				// stays false, so addToFavor does nothing.
				act.shopOrItemId = Long.parseLong(id);
				act.isShop = true;
			}
			catch (Exception ex)
			{
				act.shopOrItemId = 0;
			}
		}
	}
	
	/*
	 * Resolving the redirected above URL
	 */
	static String resolveRedirect(String url)
	{
		String rc = null;
		
	    // This is a blocking network request, so callers must run it off the UI thread.
	    DefaultHttpClient httpClient = new DefaultHttpClient();  
        HttpGet httpHeadGet = new HttpGet(url);  
        HttpContext context = new BasicHttpContext();  

        try {  
        	HttpResponse response = httpClient.execute(httpHeadGet, context);
            int statusCode = response.getStatusLine().getStatusCode();  
      
            if (statusCode == 200) 
            {  
                // After any redirects the context holds the last target host. toURI gives only
                // scheme, host and port, never the path. Any status other than 200, or any
                // exception, returns null.
                HttpHost currentHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST); 
                rc = currentHost.toURI();
            }  
        }
        catch (Exception ex) 
		{	
		} 
        finally
        {
        	httpClient.getConnectionManager().shutdown();
        }
        
        return rc;
	}
	
	/*
	 * Takes the item id out of a Taobao or Tmall item URL
	 */
	static void parseItemID(ParseBcodeAct act, String url)
	{
		// trailing space lets the id pattern end at the string's end
		String text = url + " ";
		
		// The patterns are tried in order: desktop item page, then Tmall, then the mobile item
		// form.
		String id = Utils.matchFirst(text, "item.taobao.com/item.htm\\?id=([0123456789]+?)[\n\t\r& $]");
		if (id == null)
		{
			id = Utils.matchFirst(text, "detail.tmall.com/item.htm\\?id=([0123456789]+?)[\n\t\r& $]");
		}
		if (id == null)
		{
			id = Utils.matchFirst(text, "a.m.taobao.com/i([0123456789]+?).htm");
		}
		
		if (id != null)
		{
			try
			{
				// An id that overflows a long leaves shopOrItemId at 0 and isItem false.
				act.shopOrItemId = Long.parseLong(id);
				act.isItem = true;
			}
			catch (Exception ex)
			{
				act.shopOrItemId = 0;
			}
		}
	}
	
	static void copyToClipboard(ParseBcodeAct act, String text)
	{
		// ClipData and the newer clipboard class exist only from API 11, so older systems use the
		// text-only clipboard.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			((ClipboardManager) act.getSystemService(CLIPBOARD_SERVICE)).setText(text);
		}
		else
		{
			((android.content.ClipboardManager) act.getSystemService(CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText("barcode", text));
		}
	}
	
	static boolean setWebUrlFlag(ParseBcodeAct act)
	{
		act.isWebUrl = true;
		return true;
	}
	
	static boolean setItemFetched(ParseBcodeAct act)
	{
		act.isItemFetched = true;
		return true;
	}
	
	/*
	 * Adds the parsed shop or item to the favorites
	 */
	static void addToFavor(ParseBcodeAct act)
	{
		// A shopOrItemId of 0 means nothing was parsed, so the call is a no-op. A shop wins over an
		// item if both flags are set.
		if (act.shopOrItemId != 0)
		{
			if (act.isShop)
			{
				act.app.addShop(act.shopOrItemId);
				ShopSitesApp.recordEvent(act, "addfavor", "sid", "scaner");
				Toast.makeText(act, "已收藏到" + act.getString(R.string.strFavorShop), Toast.LENGTH_SHORT).show();
			}
			else if (act.isItem)
			{
				long cTimeMillis = System.currentTimeMillis();
				ShopItem item = act.scannedItem;
				
				// Once the item is fetched, scannedItem is stored directly with this timestamp.
				if (act.isItemFetched)
				{
					act.app.startStoreItem(act.scannedItem, null, null, false, cTimeMillis);
				}
				else
				{
					// store a placeholder now; the fetched item is stored in onStop
					item = new ShopItem();
					item.detailUrl = "http://item.taobao.com/item.htm?id=" + act.shopOrItemId;
					item.title = "unknown";
					item.numIid = act.shopOrItemId;
					act.app.startStoreItem(item, null, null, false, cTimeMillis);
					act.isFavorPending = true;
				}
				
				// As with the other favourite buttons, the shared map of favourites gets the item,
				// in the form loadItemMap() reads it back.
				if (act.app.itemCache != null)
				{
					ExtendedCartItem cached = new ExtendedCartItem();
					cached.numIid = item.numIid;
					cached.title = item.title;
					cached.trackIid = item.trackIid;
					cached.price = item.price;
					cached.promotionPrice = item.promotionPrice;
					cached.extraText = item.extraText;
					cached.detailUrl = item.detailUrl;
					cached.picUrl = item.picUrl;
					cached.addedTime = cTimeMillis;
					act.app.itemCache.put(cached.numIid, cached);
				}
				
				ShopSitesApp.recordEvent(act, "addfavor", "iid", "scaner");
				Toast.makeText(act, "已收藏到" + act.getString(R.string.strFavorItem), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.barcode);
		
		app = (ShopSitesApp) getApplication();
		
		// active-buttons on the UI
		copyButton = findViewById(R.id.btncopy);
		openButton = findViewById(R.id.btnopen);
		favorButton = findViewById(R.id.btnfavor);
		
		// First time the buttons are forbidden.
        copyButton.setEnabled(false);
        // Only copy is enabled in this method, and only once a barcode is present.
        openButton.setEnabled(false);
        favorButton.setEnabled(false);
        
        // set onclick listener for copy button
        copyButton.setOnClickListener(new CopyClickListener(this));
       
        // set onclick listener for opening the web page
        openButton.setOnClickListener(new OpenClickListener(this));
        
        // set onclick listener for bookmark button
        favorButton.setOnClickListener(new ParseBcodeFavorListener(this));
        
        // show the barcode retrieved from intent and parse it
        barcode = getIntent().getStringExtra("barcode");
        // With no barcode no parser thread starts and every button stays disabled.
        if (barcode!=null)
        {
        	TextView txtCode = (TextView) findViewById(R.id.tvbarcode);
        	if (txtCode != null)
        	{
        		txtCode.setText(barcode);
        	}
        	
        	// allow copy into clip-board
        	copyButton.setEnabled(true);
        	
        	// start thread to parse the code 
        	new BcodeUrlParser(this, barcode).start();
        }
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
	}
	
	public void onResume()
	{
		super.onResume();
		
		ShopSitesApp.startStats(this);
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
		
		// If the fetch never finished, the flag stays set and a later onStop stores the item. The
		// real item gets the time of that onStop, not the placeholder's time.
		if (isFavorPending)
		{
			// obtain current time here
			long cTimeMillis = System.currentTimeMillis();

			if (isItemFetched)
			{
				app.startStoreItem(scannedItem, null, null, false, cTimeMillis);
				isFavorPending = false;
			}
		}
	}
}
