/*
 * Back button handler that moves WebViewAct's WebView one step back in its history.
 * WebViewPageClient hides this button when there is no history to go back to.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * WebViewAct的后退按钮监听器
 */
final class WebViewBackListener implements View.OnClickListener {    
    /**
     * 持有的WebViewAct对象
     */
    final WebViewAct webViewAct;
    
    
    /**
     * 构造函数
     * @param webViewAct WebViewAct对象
     */
    WebViewBackListener(WebViewAct webViewAct) {
        this.webViewAct = webViewAct;
    }

    
    /**
     * 点击事件
     */
    @Override
    public final void onClick(View view) {
        webViewAct.webView.goBack();
    }
}
