/*
 * Chrome client that passes the WebView's load progress and page title on to WebViewAct. It then
 * calls the base implementation so the default handling still runs.
 */
package com.brisatro.shopsites;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebViewAct持有的WebChrome客户端
 */
final class WebViewChromeClient extends WebChromeClient {
	
	/**
	 * 持有的WebViewAct对象 
	 */
    final WebViewAct webViewAct;

    
    /**
     * 构造函数
     * @param webViewAct WebViewAct对象
     */
    WebViewChromeClient(WebViewAct webViewAct) {
        this.webViewAct = webViewAct;
    }        

    
    /**
     * 网页进度状态改变时的事件处理
     */
    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // The progress value reported by WebView runs from 0 to 100.
        webViewAct.updateProgress(progress);        
        super.onProgressChanged(view, progress);
    }
    
    
    /**
     * 页面标题改变时的事件处理
     */
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        webViewAct.setPageTitle(title);
        super.onReceivedTitle(view, title);
    }
}
