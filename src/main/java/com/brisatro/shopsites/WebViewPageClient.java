/*
 * Page client for WebViewAct. It lets the WebView load every link itself, and it updates the back
 * and forward buttons whenever a page starts or finishes loading. It cancels any load that reports
 * an SSL error. The buttons it updates belong to WebViewAct and are driven by the listeners that
 * move through history.
 */
package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewAct持有的网页客户端
 */
final class WebViewPageClient extends WebViewClient {
	
	/**
	 * 持有的WebViewAct对象 
	 */
    final WebViewAct webViewAct;

    
    /**
     * 构造函数
     * @param webViewAct WebViewAct对象
     */
    WebViewPageClient(WebViewAct webViewAct) {
        this.webViewAct = webViewAct;
    }        

    
    /**
     * 处理网页链接
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself, so links stay inside this screen.
        return false;
    }
    

    
    /**
     * 处理进入网页事件
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Buttons are set INVISIBLE rather than GONE, so they keep their space and the layout does
        // not shift as history changes.
        if(view.canGoBack()) {
            webViewAct.backButton.setVisibility(View.VISIBLE);
        }
        else {
            webViewAct.backButton.setVisibility(View.INVISIBLE);
        }
        if(view.canGoForward()) {
            webViewAct.forwardButton.setVisibility(View.VISIBLE);
        }
        else {
            webViewAct.forwardButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 处理网页加载完成事件
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The same visibility check runs again when loading finishes, so the buttons match the
        // history state of the completed load.
        if(view.canGoBack()) {
            webViewAct.backButton.setVisibility(View.VISIBLE);
        }
        else {
            webViewAct.backButton.setVisibility(View.INVISIBLE);
        }
        if(view.canGoForward()) {
            webViewAct.forwardButton.setVisibility(View.VISIBLE);
        }
        else {
            webViewAct.forwardButton.setVisibility(View.INVISIBLE);
        }
    }

    
    /**
     * 处理SSL错误
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling the handler stops the load for the page whose certificate failed, and the
        // page is not shown.
        handler.cancel();
    }
}
