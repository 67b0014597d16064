/*
 * LruCache holds at most its capacity and evicts the least recently used entry. A get counts as a
 * use. A negative capacity is rejected.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LruCacheTest {
	@Test
	void evictsTheLeastRecentlyUsedEntry() {
		Map<String, Integer> cache = new LruCache<>(2);
		cache.put("a", 1);
		cache.put("b", 2);
		cache.get("a");
		// The get made "a" recent, so "b" is evicted, and key order runs from the least to the
		// most recently used entry.
		cache.put("c", 3);
		assertEquals(List.of("a", "c"), List.copyOf(cache.keySet()));

		assertThrows(IllegalArgumentException.class, () -> new LruCache<String, Integer>(-1));
	}
}
