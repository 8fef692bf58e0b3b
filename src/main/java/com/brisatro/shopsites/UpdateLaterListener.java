/*
 * Dialog button handler that postpones an update. It clears the update-showing state and stores
 * the current time under "queryupdatetime". commit() writes the preference synchronously before
 * the handler returns.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * 稍后安装更新按钮监听器
 */
final class UpdateLaterListener implements DialogInterface.OnClickListener {    
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    UpdateLaterListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }
    
    
    /**
     * 点击事件
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WelcomeActivity.clearUpdateShowing(welcomeActivity);
        SharedPreferences.Editor editor = welcomeActivity.prefs.edit();
        editor.putLong("queryupdatetime", System.currentTimeMillis());
        editor.commit();        
    }
}
