/*
 * Dialog button handler that finishes WebViewAct, whichever button index was pressed.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;

/**
 * WebViewAct的关闭按钮监听器
 */
final class WebViewCloseListener implements DialogInterface.OnClickListener {    
    /**
     * 持有的WebViewAct对象
     */
    final WebViewAct webViewAct;
    
    
    /**
     * 构造函数
     * @param webViewAct WebViewAct对象
     */
    WebViewCloseListener(WebViewAct webViewAct) {
        this.webViewAct = webViewAct;
    }

    
    /**
     * 点击事件
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        webViewAct.finish();
    }
}
