/*
 * Tests FilteredList, a read-only, live view of a backing list that shows the elements matching a
 * predicate. The test walks the view with a ListIterator in both directions. It then changes the
 * backing list and checks the view again, and finally confirms that writes and bad indices are
 * refused without touching the backing list.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

class FilteredListTest {
	private final List<Integer> numbers = new ArrayList<>(Arrays.asList(1, null, 2, 3, 4));
	/**
	 * The null test comes first because n % 2 on a null Integer would throw during unboxing.
	 */
	private final FilteredList<Integer> view = new FilteredList<>(numbers, n -> n == null || n % 2 == 0);

	@Test
	void isALiveViewWalkedBothWays() {
		// From [1, null, 2, 3, 4] the view keeps null, 2 and 4.
		assertEquals(Arrays.asList(null, 2, 4), view);
		assertEquals(3, view.size());

		ListIterator<Integer> it = view.listIterator();
		assertNull(it.next());
		assertEquals(2, it.next());
		assertTrue(it.hasNext());
		// previous returns the element that next has just returned, which puts the cursor back at
		// index 1.
		assertEquals(2, it.previous());
		assertEquals(1, it.nextIndex());
		assertNull(it.previous());
		assertFalse(it.hasPrevious());
		// The iterator starts before the view's third element, so next gives 4.
		assertEquals(4, view.listIterator(2).next());

		numbers.add(6);
		// The null argument selects remove(Object), which drops the null, so the view becomes [2,
		// 4, 6].
		numbers.remove(null);
		assertEquals(List.of(2, 4, 6), view);
	}

	@Test
	void refusesChangesAndIndicesPastTheEnd() {
		assertThrows(UnsupportedOperationException.class, () -> view.add(6));
		assertThrows(UnsupportedOperationException.class, () -> view.set(1, 6));
		assertThrows(UnsupportedOperationException.class, () -> view.remove(1));
		// The view has size 3, so 4 is past its end.
		assertThrows(IndexOutOfBoundsException.class, () -> view.listIterator(4));
		assertEquals(Arrays.asList(1, null, 2, 3, 4), numbers);
	}
}
