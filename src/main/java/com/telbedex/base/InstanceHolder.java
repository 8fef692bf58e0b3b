package com.telbedex.base;

/**
 * The Class InstanceHolder.
 */
final class InstanceHolder {
	
	/** The instance. */
	public static UpdateManager instance = new UpdateManager();
}
