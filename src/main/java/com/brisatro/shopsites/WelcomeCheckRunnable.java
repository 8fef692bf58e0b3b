/*
 * Repeating welcome-screen check. Each run adds to the activity's wait time, and it starts the
 * desktop once more than 2000 ms have been counted and no update dialog is showing. Otherwise it
 * reposts itself on the activity's handler every 100 ms, for as long as checkScheduled stays true.
 */
package com.brisatro.shopsites;

/**
 * 该Runnable完成初步的检查工作：启动等候时间的计算、更新检查、程序状态、进入主界面，
 * 但确保在显示更新提示时不进入主界面
 */
final class WelcomeCheckRunnable implements Runnable {    
    /**
     * 持有的WelcomeActivity对象
     */
    final WelcomeActivity welcomeActivity;
    
    
    /**
     * 构造函数
     * @param welcomeActivity WelcomeActivity对象
     */
    WelcomeCheckRunnable(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }
    
    
    /**
     * 定时会重复执行
     */
    @Override
    public final void run() { 
        WelcomeActivity.addWaitTime(welcomeActivity);
        
    	//等待时间符合要求则准备进入主界面
        if(welcomeActivity.waitMillis > 2000 && !welcomeActivity.updateShowing) {
            WelcomeActivity.startDesktop(welcomeActivity);
        }
        //否则继续执行本Runnable，但若状态为非执行则退出
        else if(welcomeActivity.checkScheduled) {
            // If checkScheduled has been cleared, the runnable is not reposted and the chain of
            // checks ends.
            welcomeActivity.handler.postDelayed(this, 100);
        }
    }
}
