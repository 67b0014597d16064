/*
 * Checks the DecisionBuilder of MoreComparators, along with the zero, identity-hash and list
 * comparators. In the expected orders, objects that match a condition are grouped in condition
 * order and sorted by that condition's comparator. Objects that match none come first with
 * thenAscending and thenUnordered, and last with thenDescending and thenUnorderedReversed. With
 * the unordered endings, unmatched objects keep their input order, because List.sort is stable. A
 * builder with no conditions returns the final comparator itself.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class MoreComparatorsTest {
	private final List<Object> mixed = List.of(3, "b", 2.5, 1, "a", 1.5);

	/**
	 * mixed is an immutable List.of, so each sort runs on a fresh copy.
	 */
	private List<Object> sorted(Comparator<Object> comparator) {
		List<Object> list = new ArrayList<>(mixed);
		list.sort(comparator);
		return list;
	}

	@Test
	void decidesByTheFirstMatchingCondition() {
		MoreComparators.DecisionBuilder<Object> strings = MoreComparators.decisionBuilder()
				.ifIsInstanceThen(String.class, Comparator.naturalOrder());
		Comparator<Object> byNumber = Comparator.comparingDouble(o -> ((Number) o).doubleValue());
		Comparator<Object> ascending = strings.ifThen(o -> o instanceof Integer, byNumber).thenAscending(byNumber);
		// The unmatched doubles come first, sorted by number, then the strings, then the integers.
		assertEquals(List.of(1.5, 2.5, "a", "b", 1, 3), sorted(ascending));

		Comparator<Object> descending = MoreComparators.decisionBuilder()
				.ifIsInstanceThen(String.class, Comparator.<String>naturalOrder())
				.ifThen(o -> o instanceof Integer, byNumber).thenDescending(byNumber);
		// The strings and integers keep their order, and the doubles move to the end while staying
		// ascending among themselves.
		assertEquals(List.of("a", "b", 1, 3, 1.5, 2.5), sorted(descending));

		// 3, 2.5, 1 and 1.5 appear exactly as in mixed, because unmatched objects compare equal to
		// each other.
		assertEquals(List.of(3, 2.5, 1, 1.5, "a", "b"), sorted(MoreComparators.decisionBuilder()
				.ifIsInstanceThen(String.class, Comparator.<String>naturalOrder()).thenUnordered()));
		assertEquals(List.of("a", "b", 3, 2.5, 1, 1.5), sorted(MoreComparators.decisionBuilder()
				.ifIsInstanceThen(String.class, Comparator.<String>naturalOrder()).thenUnorderedReversed()));

		assertSame(byNumber, MoreComparators.decisionBuilder().thenAscending(byNumber));
	}

	@Test
	void comparesZeroIdentityAndLists() {
		Object a = new Object();
		Object b = new Object();
		assertEquals(0, MoreComparators.zeroComparator().compare(a, b));
		Comparator<Object> identity = MoreComparators.identityHashComparator();
		assertEquals(0, identity.compare(a, a));
		// Swapping the arguments flips the sign, which a sort needs to stay consistent.
		assertEquals(Integer.signum(identity.compare(a, b)), -Integer.signum(identity.compare(b, a)));

		Comparator<List<Integer>> lists = MoreComparators.listComparator(Comparator.naturalOrder());
		assertTrue(lists.compare(List.of(1, 2), List.of(1, 3)) < 0);
		// A list that is a prefix of another sorts first.
		assertTrue(lists.compare(List.of(1, 2), List.of(1, 2, 0)) < 0);
		assertEquals(0, lists.compare(List.of(1, 2), List.of(1, 2)));
		Comparator<List<Integer>> reverse = MoreComparators.reverseListComparator(Comparator.naturalOrder());
		assertTrue(reverse.compare(List.of(1, 2), List.of(1, 3)) < 0);
		// Same element order as listComparator, but the prefix [1, 2] sorts after [1, 2, 0].
		assertTrue(reverse.compare(List.of(1, 2), List.of(1, 2, 0)) > 0);
	}
}
