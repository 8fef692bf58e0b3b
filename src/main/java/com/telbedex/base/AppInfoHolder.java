/*
 * Holds the single MarketInfo object shared across this package, created when the class loads.
 */
package com.telbedex.base;

final class AppInfoHolder {
	public static MarketInfo info = new MarketInfo();
}
