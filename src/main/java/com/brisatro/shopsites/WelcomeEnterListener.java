/*
 * Welcome-screen button handler that passes its WelcomeActivity to WelcomeActivity.startDesktop
 * when tapped, doing no other work.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * 进入主界面按钮监听器
 */
final class WelcomeEnterListener implements View.OnClickListener {    
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    WelcomeEnterListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    
    /**
     * 点击事件
     */
    @Override
    public final void onClick(View view) {
        // Enters directly, without the wait and update checks in WelcomeCheckRunnable.
        WelcomeActivity.startDesktop(welcomeActivity);
    }
}
