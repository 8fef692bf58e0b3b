package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;

/**
 * 主要处理应用程序需要启动安装升级的消息
 */
final class WelcomeHandler extends Handler {    
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    WelcomeHandler(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }
    
    
    /**
     * 消息处理函数
     */       
    @Override
    public final void handleMessage(Message message) {
        // Message 13 dismisses the storage dialog, then falls through to 14. Both reach
        // showUpdateDialog, and other codes are ignored.
        switch(message.what) {
            case 13:
                welcomeActivity.dismissStorageDialog();
                //继续执行case 14
                
            case 14:
                WelcomeActivity.showUpdateDialog(welcomeActivity);
                break;
        }
    }
}
