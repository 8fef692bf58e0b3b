/*
 * Fills the shared MarketInfo in AppInfoHolder on a background thread, guarded by its initialized
 * flag: it records the package name, resolves a distribution channel and notes which app markets
 * are installed. The channel comes first from a private preferences file and otherwise from
 * manifest meta-data. A channel found in the manifest is saved back to preferences so that later
 * runs take the first path. Each installed market sets its own mark on the same object, so the
 * object is complete only when run returns.
 */
package com.telbedex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

final class MarketChannelThread extends Thread {
    /**
     * Used only inside run, to get the package manager, the package name and the preferences.
     */
    private final Context context;
    
    MarketChannelThread(Context context) {
        this.context = context;
    }
    
    @Override
    public final void run() {
        // Reads and writes the one object held by AppInfoHolder, so every instance of this thread
        // shares the same flag and the same results.
        MarketInfo info = AppInfoHolder.info;
        if (!info.initialized) {
            MarketInfo.markInitialized(info);
            PackageManager packageManager = context.getPackageManager();
            
            info.packageName = context.getPackageName();
            // A channel stored here wins over the manifest values.
            SharedPreferences sharedPre = context.getSharedPreferences("iMarketConfig", Context.MODE_PRIVATE);
            if (sharedPre != null && sharedPre.contains("marketchannel")) {
                info.channel = sharedPre.getString("marketchannel", null);
            }
            // Reached when preferences held no channel or held null. The meta-data keys are then
            // tried in order and the first string value wins. A key that is absent or holds a
            // non-string value gives null and passes on to the next key; for example, a manifest
            // with only AdView_CHANNEL set yields that value.
            if (info.channel == null) {
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(
                            info.packageName, PackageManager.GET_META_DATA);
                    // A manifest without meta-data gives no bundle at all, and so no channel.
                    if (appInfo.metaData != null) {
                        info.channel = appInfo.metaData.getString("gfan_cpid");
                        if (info.channel == null) {
                            info.channel = appInfo.metaData
                                    .getString("BaiduMobAd_CHANNEL");
                        }
                        if (info.channel == null) {
                            info.channel = appInfo.metaData
                                    .getString("AdView_CHANNEL");
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // The channel stays null, so nothing is saved below and the next run tries the
                    // manifest again.
                    e.printStackTrace();
                }
                if (info.channel != null) {
                    // Stores the manifest value so a later run finds it in preferences and skips
                    // the meta-data lookup. commit writes synchronously, which blocks only this
                    // background thread.
                    SharedPreferences.Editor editor = sharedPre.edit();
                    editor.putString("marketchannel", info.channel);
                    editor.commit();
                }
            }
            
            // record which app markets are installed
            if (MarketInfo.isPackageInstalled(packageManager, "com.android.vending")) {
                // Each of the sixteen checks is independent and sets its own numbered mark, so any
                // mix of installed markets is recorded.
                MarketInfo.markMarket0(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.mappn.gfan")) {
                MarketInfo.markMarket1(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.nduoa.nmarket")) {
                MarketInfo.markMarket2(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.yingyonghui.market")) {
                MarketInfo.markMarket3(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "cn.goapk.market")) {
                MarketInfo.markMarket4(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.lenovo.leos.appstore")) {
                MarketInfo.markMarket5(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.slideme.sam.manager")) {
                MarketInfo.markMarket6(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.gigamarket.sociomall")) {
                MarketInfo.markMarket7(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.netease.apper")) {
                MarketInfo.markMarket8(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.tencent.android.qqdownloader")) {
                MarketInfo.markMarket9(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.huawei.appmarket")) {
                MarketInfo.markMarket10(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.eoemobile.market")) {
                MarketInfo.markMarket11(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.hiapk.marketpho")) {
                MarketInfo.markMarket12(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.amazon.venezia")) {
                MarketInfo.markMarket13(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.aspire.mm")) {
                MarketInfo.markMarket14(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.mumayi.market.ui")) {
                MarketInfo.markMarket15(info);
            }
        }
    }
}
