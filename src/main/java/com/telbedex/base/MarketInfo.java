/*
 * Holds what is learned about the app's market: an initialized flag, the package name, the
 * channel, and one bit per market in installedMarkets. Each markMarketN helper ORs in bit N, so
 * repeated marks change nothing, and the sixteen bits fit in the low half of the int.
 * isPackageInstalled reports whether the PackageManager knows a package name.
 */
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
			// getPackageInfo throws NameNotFoundException for an unknown package, which the catch
			// turns into false; flag 0 asks for no extra detail.
			return pm.getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static void markInitialized(MarketInfo info) { info.initialized = true; }
	/**
	 * Example: after markMarket0 and markMarket2, installedMarkets is 1 | 4 = 5.
	 */
	static void markMarket0(MarketInfo info) { info.installedMarkets |= 1; }
	static void markMarket1(MarketInfo info) { info.installedMarkets |= 1 << 1; }
	static void markMarket2(MarketInfo info) { info.installedMarkets |= 1 << 2; }
	static void markMarket3(MarketInfo info) { info.installedMarkets |= 1 << 3; }
	static void markMarket4(MarketInfo info) { info.installedMarkets |= 1 << 4; }
	static void markMarket5(MarketInfo info) { info.installedMarkets |= 1 << 5; }
	static void markMarket6(MarketInfo info) { info.installedMarkets |= 1 << 6; }
	static void markMarket7(MarketInfo info) { info.installedMarkets |= 1 << 7; }
	static void markMarket8(MarketInfo info) { info.installedMarkets |= 1 << 8; }
	static void markMarket9(MarketInfo info) { info.installedMarkets |= 1 << 9; }
	static void markMarket10(MarketInfo info) { info.installedMarkets |= 1 << 10; }
	static void markMarket11(MarketInfo info) { info.installedMarkets |= 1 << 11; }
	static void markMarket12(MarketInfo info) { info.installedMarkets |= 1 << 12; }
	static void markMarket13(MarketInfo info) { info.installedMarkets |= 1 << 13; }
	static void markMarket14(MarketInfo info) { info.installedMarkets |= 1 << 14; }
	static void markMarket15(MarketInfo info) { info.installedMarkets |= 1 << 15; }
}
