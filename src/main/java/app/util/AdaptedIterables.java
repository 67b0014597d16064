/*
 * Lazily adapts each element of a source to a target type with Eclipse's Adapters and drops the
 * elements that adapt to null. Each iterator() call on the returned Iterable starts a fresh pass
 * over the source.
 */
package app.util;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterators;

import java.util.Iterator;

import org.eclipse.core.runtime.Adapters;

public class AdaptedIterables {
	public static <T, E> Iterable<T> adaptAll(Iterable<E> iterable, Class<T> type) {
		return () -> adaptIterator(iterable.iterator(), type);
	}

	public static <T, E> Iterator<T> adaptIterator(Iterator<E> iterator, Class<T> type) {
		return Iterators.filter(
				Iterators.transform(iterator, e -> Adapters.adapt(e, type)),
				Predicates.notNull());
	}
}
