package com.telbedex.base;

import android.content.pm.PackageManager;

/**
 * What MarketChannelThread found out: the package name, the channel, and one flag per app market
 * that is installed (bit 0 for the first market it checks, com.android.vending, and so on).
 */
final class MarketInfo {
	boolean initialized = false;
	String packageName;
	String channel;
	int installedMarkets = 0;

	static boolean isPackageInstalled(PackageManager pm, String packageName) {
		try {
			return pm.getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static void access$300(MarketInfo info) { info.initialized = true; }
	static void access$700(MarketInfo info) { info.installedMarkets |= 1; }
	static void access$800(MarketInfo info) { info.installedMarkets |= 1 << 1; }
	static void access$900(MarketInfo info) { info.installedMarkets |= 1 << 2; }
	static void access$1000(MarketInfo info) { info.installedMarkets |= 1 << 3; }
	static void access$1100(MarketInfo info) { info.installedMarkets |= 1 << 4; }
	static void access$1200(MarketInfo info) { info.installedMarkets |= 1 << 5; }
	static void access$1300(MarketInfo info) { info.installedMarkets |= 1 << 6; }
	static void access$1400(MarketInfo info) { info.installedMarkets |= 1 << 7; }
	static void access$1500(MarketInfo info) { info.installedMarkets |= 1 << 8; }
	static void access$1600(MarketInfo info) { info.installedMarkets |= 1 << 9; }
	static void access$1700(MarketInfo info) { info.installedMarkets |= 1 << 10; }
	static void access$1800(MarketInfo info) { info.installedMarkets |= 1 << 11; }
	static void access$1900(MarketInfo info) { info.installedMarkets |= 1 << 12; }
	static void access$2000(MarketInfo info) { info.installedMarkets |= 1 << 13; }
	static void access$2100(MarketInfo info) { info.installedMarkets |= 1 << 14; }
	static void access$2200(MarketInfo info) { info.installedMarkets |= 1 << 15; }
}
