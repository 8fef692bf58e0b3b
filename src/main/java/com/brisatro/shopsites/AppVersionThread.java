/*
 * Background check that asks baseManager for the latest version number. It posts message 14 to the
 * activity's handler only when that version is above 20131208, equals the version cached in
 * preferences, and the package file exists.
 */
package com.brisatro.shopsites;

import java.io.File;

/**
 * 确定是否拥有更新的客户端线程
 */
final class AppVersionThread extends Thread {        
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    AppVersionThread(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }
    
    
    /**
     * 线程函数
     */
    @Override
    public final void run() {
        int appVersion = welcomeActivity.baseManager.getLatestVersion();
        if(appVersion > 20131208) {
            int oldVersion = welcomeActivity.prefs.getInt("cacheappver", 0);
            String appPath = welcomeActivity.prefs.getString("newappfile", "filenotexists");
            File appFile = new File(appPath);
            // A cached version that differs, or a missing file, means no message is sent and the
            // thread simply ends.
            if(oldVersion == appVersion && appFile.exists()) {
                welcomeActivity.handler.sendEmptyMessage(14);
            }
        }
    }
}
