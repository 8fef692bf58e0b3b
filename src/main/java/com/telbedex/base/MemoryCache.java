/*
 * LRU cache with any key and value types. Subclasses give each value's size through the
 * one-argument sizeOf, in the same unit as the limit, which is bytes. clear empties the cache
 * through evictAll.
 */
package com.telbedex.base;

import android.util.LruCache;

/**
 * The image cache of the list screens: least recently used entries go first once the sizes that
 * sizeOf gives add up to more than an eighth of the heap.
 */
public abstract class MemoryCache extends LruCache<Object, Object> {
	public MemoryCache() {
		// Example: with a 64 MB maximum heap, the limit is 8,388,608.
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	protected abstract int sizeOf(Object value);

	@Override
	protected int sizeOf(Object key, Object value) {
		return sizeOf(value);
	}

	public void clear() {
		evictAll();
	}
}
