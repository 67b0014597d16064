/*
 * A LinkedHashMap in access order with a size cap. Each get or put moves its entry to the youngest
 * end, and after each insertion the least recently used entry is dropped once the size exceeds
 * maxSize.
 */
package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = -5446864110584861772L;

	static final int DEFAULT_CAPACITY = 16;
	static final float DEFAULT_LOAD_FACTOR = 0.75f;

	final int maxSize;

	public LruCache(int maxSize) {
		this(maxSize, DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
	}

	public LruCache(int maxSize, int initialCapacity) {
		this(maxSize, initialCapacity, DEFAULT_LOAD_FACTOR);
	}

	public LruCache(int maxSize, int initialCapacity, float loadFactor) {
		// The true flag selects access order; the initial table never starts larger than maxSize.
		super(Math.min(maxSize, initialCapacity), loadFactor, true);
		if (maxSize < 0) throw new IllegalArgumentException("Illegal capacity: " +  maxSize);
		this.maxSize = maxSize;
	}

	public LruCache(int maxSize, Map<? extends K, ? extends V> m) {
		this(maxSize);
		// If m has more than maxSize entries, only the last maxSize in m's iteration order remain.
		putAll(m);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// With maxSize 0 every insertion is removed at once and the map stays empty.
		return size() > maxSize;
	}
}
