/*
 * Tests IndexedFilteredList over 1 to 10 with an even-number filter. The view is [2, 4, 6, 8, 10],
 * so its size is 5 and get works by index in any order. The size stays cached after the backing
 * list grows, until reset is called. An index out of range throws without spoiling later lookups.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IndexedFilteredListTest {
	private final List<Integer> numbers = new ArrayList<>(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
	private final IndexedFilteredList<Integer> evens = new IndexedFilteredList<>(numbers, n -> n % 2 == 0);

	@Test
	void getsByIndexWithACachedSizeUntilReset() {
		assertEquals(5, evens.size());
		assertEquals(4, evens.get(1));
		assertEquals(8, evens.get(3));
		assertEquals(2, evens.get(0));

		numbers.add(12);
		// 12 is now in the backing list, but the cached size still reads 5.
		assertEquals(5, evens.size());
		evens.reset();
		assertEquals(6, evens.size());
		// After reset, 12 is the sixth even number, at index 5.
		assertEquals(12, evens.get(5));
	}

	@Test
	void anIndexOutOfRangeThrowsAndALaterGetStillAnswers() {
		assertEquals(6, evens.get(2));
		assertThrows(IndexOutOfBoundsException.class, () -> evens.get(10));
		assertEquals(8, evens.get(3));
		assertThrows(IndexOutOfBoundsException.class, () -> evens.get(-1));
	}
}
