/*
 * Confirm handler for the update dialog. It reads the downloaded package path and its expected MD5
 * from preferences, and installs the package only if ShopSitesApp.verifyFileMd5 accepts the pair.
 * Otherwise it shows a verification-failure toast and clears the update-showing state. The click
 * event is recorded in both cases.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 安装更新按钮监听器
 */
final class AppUpdateConfirmListener implements DialogInterface.OnClickListener {    
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    AppUpdateConfirmListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }
    
    
    /**
     * 点击事件
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String uri = welcomeActivity.prefs.getString("newappfile", "filenotexists");
        String md5 = welcomeActivity.prefs.getString("newappmd5", null);
        if(ShopSitesApp.verifyFileMd5(uri, md5)) {
            // Clearing checkScheduled stops WelcomeCheckRunnable from reposting itself, so the
            // welcome check does not continue while the install runs.
            WelcomeActivity.clearCheckScheduled(welcomeActivity);
            WelcomeActivity.installApk(welcomeActivity, uri);
            
            //记录一下安装事件
            ShopSitesApp.recordSimpleEvent(welcomeActivity, "InstUpd");
        }
        else {
            Toast.makeText(welcomeActivity, "文件校验错误！更新失败！", Toast.LENGTH_SHORT).show();
            WelcomeActivity.clearUpdateShowing(welcomeActivity);            
        }
        
        //记录一下选择是事件
        ShopSitesApp.recordSimpleEvent(welcomeActivity, "UpdDlgY");
    }
}
