/*
 * Presents a read-only, live view of a backing list that holds only the elements passing a
 * predicate. All reading goes through the inner iterator, which walks the backing list's own
 * iterator and caches the next or previous match it has read ahead. size() and listIterator(index)
 * rescan from the start on every call. The iterator's remove, set and add throw
 * UnsupportedOperationException, so the list's own mutating methods, which go through it, fail the
 * same way.
 */
package app.util;

import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Predicate;

public class FilteredList<E> extends AbstractSequentialList<E> {
	/**
	 * Stands in for a matching null element in the iterator's cache fields, where a plain null
	 * means nothing is cached; unwrapNull turns it back into null before it is returned.
	 */
	private static final Object NULL_MARKER = new Object();

	protected final List<E> underlying;
	protected final Predicate<? super E> predicate;

	public FilteredList(List<E> list, Predicate<? super E> predicate) {
		this.underlying = Objects.requireNonNull(list, "underlying");
		this.predicate = Objects.requireNonNull(predicate, "predicate");
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		if (index < 0) throw new IndexOutOfBoundsException("Index: " + index);

		ListIterator<E> iterator = new FilteredListIterator();
		// Reaches the position by stepping over index matches, so the cost grows with index. An
		// index equal to the number of matches gives an iterator at the end; one past that throws.
		for (int i = 0; i < index; i++) {
			if (!iterator.hasNext()) throw new IndexOutOfBoundsException("Index: " + index);
			iterator.next();
		}
		return iterator;
	}

	@Override
	public boolean isEmpty() {
		if (underlying.isEmpty()) {
			return true;
		}
		else {
			// A non-empty backing list may still have no matches, so this looks for a first match
			// instead of counting them all.
			return !listIterator().hasNext();
		}
	}

	@Override
	public int size() {
		int size = 0;
		for (E e : underlying) {
			if (predicate.test(e)) {
				size++;
			}
		}
		return size;
	}

	/**
	 * At most one of nextItem and previousItem is set, since hasNext() clears one and
	 * hasPrevious() the other. Each holds a match already read from the base iterator in its
	 * direction, so the base cursor sits past it. position counts next() calls minus previous()
	 * calls.
	 */
	private final class FilteredListIterator implements ListIterator<E> {
		private final ListIterator<E> baseIterator;

		private E nextItem;
		private E previousItem;

		private int position;

		private FilteredListIterator() {
			baseIterator = underlying.listIterator();
		}

		@Override
		public boolean hasNext() {
			// A cached previous match leaves the base cursor before it, so it is read again to
			// bring the cursor back before looking forward. Over [a, b], after next() returns a
			// and hasPrevious() caches a, hasNext() re-reads a and then caches b.
			if (previousItem != null) {
				previousItem = null;
				baseIterator.next();
			}
			while (nextItem == null) {
				if (!baseIterator.hasNext()) {
					return false;
				}

				E e = baseIterator.next();
				if (predicate.test(e)) {
					nextItem = wrapNull(e);
					break;
				}
			}
			return true;
		}

		@Override
		public boolean hasPrevious() {
			// Mirror of hasNext(): a cached next match is handed back by stepping the base cursor
			// back over it first.
			if (nextItem != null) {
				nextItem = null;
				baseIterator.previous();
			}
			while (previousItem == null) {
				if (!baseIterator.hasPrevious()) {
					return false;
				}

				E e = baseIterator.previous();
				if (predicate.test(e)) {
					previousItem = wrapNull(e);
					break;
				}
			}
			return true;
		}

		@Override
		public E next() {
			// After hasNext() returns true, nextItem is set, though it may be NULL_MARKER for a
			// null element.
			if (!hasNext()) throw new NoSuchElementException();

			E next = nextItem;
			nextItem = null;
			position++;
			return unwrapNull(next);
		}

		@Override
		public E previous() {
			if (!hasPrevious()) throw new NoSuchElementException();

			E previous = previousItem;
			previousItem = null;
			position--;
			return unwrapNull(previous);
		}

		@Override
		public int nextIndex() {
			return position;
		}

		@Override
		public int previousIndex() {
			return position - 1;
		}

		/**
		 * hasNext() followed by hasPrevious() moves the base cursor and swaps the caches, but the
		 * filtered position seen by later calls stays the same.
		 */
		@Override
		public String toString() {
			return new StringBuilder(128)
					.append("ListIterator[hasNext=").append(hasNext())
					.append(",hasPrevious=").append(hasPrevious())
					.append(",nextIndex=").append(nextIndex())
					.append(",previousIndex=").append(previousIndex())
					.append("]")
					.toString();
		}

		@SuppressWarnings("unchecked")
		private E wrapNull(E e) {
			return e != null ? e : (E) NULL_MARKER;
		}

		@SuppressWarnings("unchecked")
		private E unwrapNull(E e) {
			return (e != NULL_MARKER) ? e : null;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(E e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(E e) {
			throw new UnsupportedOperationException();
		}
	}
}
