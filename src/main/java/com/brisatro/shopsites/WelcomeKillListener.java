/*
 * Dialog button handler that kills the app's own process at once, whichever button index was
 * pressed.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;
import android.os.Process;

/**
 * 关闭程序按钮监听器
 */
final class WelcomeKillListener implements DialogInterface.OnClickListener {    
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    WelcomeKillListener(WelcomeActivity welcomeActivity) {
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
