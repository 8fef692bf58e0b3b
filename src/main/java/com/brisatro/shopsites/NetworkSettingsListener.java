/*
 * Dialog button handler that opens the system wireless settings screen. If starting that screen
 * throws, the handler kills the app's own process instead.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

/**
 * 进入系统网络设置对话框按钮监听器
 */
final class NetworkSettingsListener implements DialogInterface.OnClickListener {    
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    NetworkSettingsListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }
    
    
    /**
     * 点击事件
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            welcomeActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));   
        }
        catch(Exception e) {
            Process.killProcess(Process.myPid());
        }
    }
}
