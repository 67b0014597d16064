/*
 * Provides ready-made comparators and a builder that orders mixed values by category.
 * DecisionBuilder collects (match function, comparator) pairs in order, and build() hands a copy
 * of them to ChainComparator. ChainComparator ranks elements by the first condition they meet and
 * orders those meeting none with a fallback. ListComparator orders lists element by element. Each
 * comparator class here implements Serializable, and the builder's lambdas are cast to
 * Serializable as well, so a built chain can be serialized when the comparators given to it can.
 */
package app.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public class MoreComparators  {
	MoreComparators() {}

	@SuppressWarnings("unchecked")
	public static <T> Comparator<T> zeroComparator() {
		return (Comparator<T>) ZeroComparator.INSTANCE;
	}

	@SuppressWarnings("unchecked")
	public static <T> Comparator<T> identityHashComparator() {
		return (Comparator<T>) IdentityHashComparator.INSTANCE;
	}

	public static <T> DecisionBuilder<T> decisionBuilder() {
		return new DecisionBuilder<>();
	}

	public static <T> Comparator<List<T>> listComparator(Comparator<? super T> other) {
		Objects.requireNonNull(other, "other");
		return new ListComparator<>(other, 1);
	}

	public static <T> Comparator<List<T>> reverseListComparator(Comparator<? super T> other) {
		Objects.requireNonNull(other, "other");
		return new ListComparator<>(other, -1);
	}

	/**
	 * Treats every pair as equal, leaving ties to the sort; a stable sort then keeps input order.
	 */
	static class ZeroComparator implements Serializable, Comparator<Object> {
		private static final long serialVersionUID = -6057382168276733671L;

		static final Comparator<Object> INSTANCE = new ZeroComparator();

		@Override
		public int compare(Object o1, Object o2) {
			return 0;
		}
	}

	static class IdentityHashComparator implements Serializable, Comparator<Object> {
		private static final long serialVersionUID = 6398833096687300321L;

		static final Comparator<Object> INSTANCE = new IdentityHashComparator();

		@Override
		public int compare(Object o1, Object o2) {
			// Orders by the difference of identity hash codes, an order tied to object identity
			// rather than content.
			return System.identityHashCode(o1) - System.identityHashCode(o2);
		}
	}

	/**
	 * Conditions are tested in the order they were added, and elements meeting an earlier one sort
	 * before those meeting a later one.
	 */
	public static class DecisionBuilder<T> {
		// Alternating list of Function and Comparator
		private final List<Object> conditions = new ArrayList<>();

		DecisionBuilder() {}

		@SuppressWarnings("unchecked")
		public DecisionBuilder<T> ifThen(Predicate<? super T> predicate, Comparator<? super T> comparator) {
			Objects.requireNonNull(predicate, "predicate");
			Objects.requireNonNull(comparator, "comparator");
			Function<Object, Object> function = (Function<Object, Object> & Serializable)
					o -> predicate.test((T) o) ? o : null;
			conditions.add(function);
			conditions.add(comparator);

			return this;
		}

		/**
		 * Matching elements reach comparator already cast to type, so it can be typed on the
		 * subclass.
		 */
		public <E extends T> DecisionBuilder<T> ifIsInstanceThen(Class<E> type, Comparator<? super E> comparator) {
			Objects.requireNonNull(type, "type");
			Objects.requireNonNull(comparator, "comparator");
			Function<Object, Object> function = (Function<Object, Object> & Serializable)
					o -> type.isInstance(o) ? type.cast(o) : null;
			conditions.add(function);
			conditions.add(comparator);

			return this;
		}

		public Comparator<T> thenUnordered() {
			return thenAscending(zeroComparator());
		}

		public Comparator<T> thenAscending(Comparator<? super T> other) {
			Objects.requireNonNull(other, "other");
			return build(other, 1);
		}

		public Comparator<T> thenUnorderedReversed() {
			return thenDescending(zeroComparator());
		}

		public Comparator<T> thenDescending(Comparator<? super T> other) {
			Objects.requireNonNull(other, "other");
			return build(other, -1);
		}

		@SuppressWarnings("unchecked")
		private Comparator<T> build(Comparator<? super T> fallback, int noneMatchOrder) {
			if (conditions.isEmpty()) {
				return (Comparator<T>) fallback;
			}
			return new ChainComparator<>(conditions.toArray(), fallback, noneMatchOrder);
		}
	}

	static class ChainComparator<T> implements Serializable, Comparator<T> {
		private static final long serialVersionUID = -2619335043772688159L;

		/**
		 * Each match function sits at an even index, with its comparator at the next odd index.
		 */
		private final Object[] functionsAndComparators;
		private final Comparator<? super T> fallback;
		private final int unmatchedOrder;

		public ChainComparator(Object[] functionsAndComparators, Comparator<? super T> fallback, int unmatchedOrder) {
			this.functionsAndComparators = functionsAndComparators;
			this.fallback = fallback;
			this.unmatchedOrder = unmatchedOrder;
		}

		@SuppressWarnings("unchecked")
		@Override
		public int compare(T o1, T o2) {
			// Fail fast
			Objects.requireNonNull(o1, "o1");
			Objects.requireNonNull(o2, "o2");

			// With conditions [is String, is Integer], "b" vs 3 returns -1 at condition 0 because
			// 3 meets condition 1, so strings precede integers. A Double vs "b" finds only o2
			// meeting condition 0 and o1 meeting nothing later, so it returns -unmatchedOrder.
			for (int i = 0; i < functionsAndComparators.length; i += 2) {
				Function<Object, Object> function = (Function<Object, Object>)functionsAndComparators[i];

				// Functions are applied again during look-ahead, so each must give the same answer
				// for the same element.
				Object n1 = function.apply(o1);
				if (n1 != null) {
					Object n2 = function.apply(o2);
					if (n2 != null) {
						Comparator<Object> comparator = (Comparator<Object>)functionsAndComparators[i + 1];
						return comparator.compare(n1, n2);
					}

					// Look ahead to see which one is matched
					for (int j = i + 2; j < functionsAndComparators.length; j += 2) {
						if (((Function<Object, Object>)functionsAndComparators[j]).apply(o2) != null) {
							// o2 matches a later condition, so o1 sorts first
							return -1;
						}
					}
					// o2 meets no condition, so unmatchedOrder places it against the matched o1.
					return this.unmatchedOrder;
				}

				if (function.apply(o2) != null) { // Only o2 matches this condition
					// Look ahead to see which one is matched
					for (int j = i + 2; j < functionsAndComparators.length; j += 2) {
						if (((Function<Object, Object>)functionsAndComparators[j]).apply(o1) != null) {
							// o1 matches a later condition, so o2 sorts first
							return 1;
						}
					}
					// Here o1 is the unmatched side, so the sign is flipped.
					return -this.unmatchedOrder;
				}
				// Neither matches this condition
			}
			// Neither element meets any condition.
			return this.fallback.compare(o1, o2);
		}
	}

	static class ListComparator<T> implements Serializable, Comparator<List<T>> {
		private static final long serialVersionUID = -5527346052259369779L;

		final Comparator<? super T> elementComparator;
		final int direction;

		public ListComparator(Comparator<? super T> elementComparator, int direction) {
			this.elementComparator = elementComparator;
			this.direction = direction;
		}

		/**
		 * Element results keep their sign; direction only decides when one list is a prefix of the
		 * other. [1, 2] vs [1, 2, 3] gives -1 with direction 1 (shorter first) and 1 with
		 * direction -1.
		 */
		@Override
		public int compare(List<T> list1, List<T> list2) {
			int s1 = list1.size();
			int s2 = list2.size();
			int min = Math.min(s1, s2);
			for (int i = 0; i < min; i++) {
				T v1 = list1.get(i);
				T v2 = list2.get(i);
				int compared = this.elementComparator.compare(v1, v2);
				if (compared != 0) {
					return compared;
				}
			}

			if (s1 != s2) {
				return s1 > s2 ? direction : -direction;
			}
			else {
				return 0;
			}
		}
	}
}
