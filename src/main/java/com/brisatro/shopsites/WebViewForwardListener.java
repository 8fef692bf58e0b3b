/*
 * Forward button handler that moves WebViewAct's WebView one step forward in its history.
 * WebViewPageClient hides this button when there is no forward history.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * WebViewAct的前进按钮监听器
 */
final class WebViewForwardListener implements View.OnClickListener {    
    /**
     * 持有的WebViewAct对象
     */
    final WebViewAct webViewAct;
    
    
    /**
     * 构造函数
     * @param webViewAct WebViewAct对象
     */
    WebViewForwardListener(WebViewAct webViewAct) {
        this.webViewAct = webViewAct;
    }

    
    /**
     * 点击事件
     */
    @Override
    public final void onClick(View view) {
        webViewAct.webView.goForward();
    }
}
