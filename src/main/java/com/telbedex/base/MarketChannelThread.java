package com.telbedex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Background thread that fills the shared AppInfoHolder.info with the package name, a channel
 * string, and flags for installed markets.
 */
final class MarketChannelThread extends Thread {
    private final Context context;
    
    MarketChannelThread(Context context) {
        this.context = context;
    }
    
    @Override
    public final void run() {
        MarketInfo info = AppInfoHolder.info;
        // All the work below runs only while info.initialized is false.
        if (!info.initialized) {
            MarketInfo.access$300(info);
            PackageManager packageManager = context.getPackageManager();
            
            info.packageName = context.getPackageName();
            // Mode 0 is private to this app. A channel stored here wins over the manifest values.
            SharedPreferences sharedPre = context.getSharedPreferences("iMarketConfig", 0);
            if (sharedPre != null && sharedPre.contains("marketchannel")) {
                info.channel = sharedPre.getString("marketchannel", null);
            }
            // Three manifest meta-data keys are tried in order, and the first non-null value is
            // used.
            if (info.channel == null) {
                try {
                    ApplicationInfo non = packageManager.getApplicationInfo(
                            info.packageName, PackageManager.GET_META_DATA);
                    // A manifest without meta-data gives no bundle at all, and so no channel.
                    if (non.metaData != null) {
                        info.channel = non.metaData.getString("gfan_cpid");
                        if (info.channel == null) {
                            info.channel = non.metaData
                                    .getString("BaiduMobAd_CHANNEL");
                        }
                        if (info.channel == null) {
                            info.channel = non.metaData
                                    .getString("AdView_CHANNEL");
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Stores the channel so later runs read it from preferences instead of the
                // manifest.
                if (info.channel != null) {
                    SharedPreferences.Editor editor = sharedPre.edit();
                    editor.putString("marketchannel", info.channel);
                    editor.commit();
                }
            }
            
            // record which app markets are installed
            if (MarketInfo.isPackageInstalled(packageManager, "com.android.vending")) {
                MarketInfo.access$700(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.mappn.gfan")) {
                MarketInfo.access$800(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.nduoa.nmarket")) {
                MarketInfo.access$900(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.yingyonghui.market")) {
                MarketInfo.access$1000(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "cn.goapk.market")) {
                MarketInfo.access$1100(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.lenovo.leos.appstore")) {
                MarketInfo.access$1200(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.slideme.sam.manager")) {
                MarketInfo.access$1300(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.gigamarket.sociomall")) {
                MarketInfo.access$1400(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.netease.apper")) {
                MarketInfo.access$1500(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.tencent.android.qqdownloader")) {
                MarketInfo.access$1600(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.huawei.appmarket")) {
                MarketInfo.access$1700(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.eoemobile.market")) {
                MarketInfo.access$1800(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.hiapk.marketpho")) {
                MarketInfo.access$1900(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.amazon.venezia")) {
                MarketInfo.access$2000(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.aspire.mm")) {
                MarketInfo.access$2100(info);
            }
            if (MarketInfo.isPackageInstalled(packageManager, "com.mumayi.market.ui")) {
                MarketInfo.access$2200(info);
            }
        }
    }
}
