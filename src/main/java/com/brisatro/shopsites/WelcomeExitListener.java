/*
 * Exit button handler for the welcome dialog. It kills the app's own process at once, whichever
 * button was pressed.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;
import android.os.Process;

/**
 * 应用程序启动对话框的关闭按钮监听器
 */
final class WelcomeExitListener implements DialogInterface.OnClickListener {    
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    WelcomeExitListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    
    /**
     * 点击事件
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Process.killProcess(Process.myPid());
    }
}
