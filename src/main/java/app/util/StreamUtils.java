/*
 * Narrows streams or collections to elements of one runtime type, and wraps a stream as an
 * Iterable.
 */
package app.util;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

public class StreamUtils {
    public static <T> Stream<T> streamOfType(Collection<?> source, Class<T> type) {
        return filterByType(source.stream(), type);
    }

    public static <T> Iterable<T> asIterable(final Stream<T> source) {
        Objects.requireNonNull(source, "stream");
        // Each iteration reuses this one stream, so only the first loop over the Iterable works.
        return () -> source.iterator();
    }

    @SuppressWarnings("unchecked")
    public static <T> Stream<T> filterByType(Stream<?> source, Class<T> clazz) {
        Objects.requireNonNull(source, "stream");
        Objects.requireNonNull(clazz, "type");
        // The cast holds because only instances of clazz pass, and nulls are dropped.
        return (Stream<T>)source
            .filter(clazz::isInstance);
    }
}
