/*
 * Broadcast receiver tied to WelcomeActivity. On its first broadcast it unregisters itself and
 * posts message 13 to the activity's handler, so it fires at most once per registration.
 */
package com.brisatro.shopsites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 存储卡挂载后通知WelcomeActivity关闭提示对话框
 */
final class MediaMountReceiver extends BroadcastReceiver {
    final WelcomeActivity welcomeActivity;

    MediaMountReceiver(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Registered in onResume for one mount only: message 13 dismisses the storage dialog.
        welcomeActivity.unregisterReceiver(this);
        welcomeActivity.handler.sendEmptyMessage(13);
    }
}
