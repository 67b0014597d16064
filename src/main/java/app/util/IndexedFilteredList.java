/*
 * Adds a cached size and fast forward random access to FilteredList. get(index) keeps an iterator
 * over the backing list and the filtered index it last returned, so ascending reads continue where
 * the last one stopped instead of rescanning. Changes to the backing list do not update these
 * caches; reset() clears them, and a ConcurrentModificationException in get triggers it too.
 */
package app.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class IndexedFilteredList<E> extends FilteredList<E> {
	/**
	 * -1 means not counted yet.
	 */
	private int cachedSize;

	private int lastIndex;
	private Iterator<E> cursor;

	public IndexedFilteredList(List<E> list, Predicate<? super E> predicate) {
		super(list, predicate);
		reset();
	}

	public void reset() {
		cachedSize = -1;
		// Integer.MAX_VALUE marks the cursor unusable, because no index is greater, so the next
		// elementAt restarts from the beginning.
		lastIndex = Integer.MAX_VALUE;
		cursor = null;
	}

	@Override
	public E get(int index) {
		if (index < 0) throw new IndexOutOfBoundsException("Index: " + index);

		try {
			return elementAt(index);
		}
		catch (ConcurrentModificationException e) {
			// A single retry from scratch; a second exception propagates.
			reset();
			return elementAt(index);
		}
	}

	@Override
	public boolean isEmpty() {
		if (cachedSize >= 0) {
			return cachedSize == 0;
		}
		else {
			return super.isEmpty();
		}
	}

	@Override
	public int size() {
		if (cachedSize < 0) {
			cachedSize = super.size();
		}
		return cachedSize;
	}

	// Continues from the cursor when moving forward, otherwise restarts from the beginning
	private E elementAt(int index) {
		int i;
		// After get(2), get(5) resumes counting at 3 from the cursor, while get(1) or another
		// get(2) restarts at 0.
		if (lastIndex < index) {
			i = lastIndex + 1;
		}
		else {
			i = 0;
			lastIndex = Integer.MAX_VALUE;
			cursor = underlying.iterator();
		}

		for (;;) {
			if (!cursor.hasNext()) {
				// An exhausted cursor is marked unusable so that the next call restarts.
				lastIndex = Integer.MAX_VALUE;
				throw new IndexOutOfBoundsException("Index: " + index);
			}
			E e = cursor.next();
			// i counts matching elements only and is compared before it increments, so the first
			// match is index 0.
			if (predicate.test(e) && (i++ == index)) {
				lastIndex = index;
				return e;
			}
		}
	}
}
