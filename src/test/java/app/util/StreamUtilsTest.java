/*
 * Tests StreamUtils. streamOfType and filterByType keep only instances of a class, in order, so
 * from [1, "a", 2.5, 3] Integer gives [1, 3]. asIterable lets a for-each loop walk a stream.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class StreamUtilsTest {
    @Test
    void filtersByTypeAndIteratesAStream() {
        List<Object> mixed = List.of(1, "a", 2.5, 3);
        assertEquals(List.of(1, 3), StreamUtils.streamOfType(mixed, Integer.class).collect(Collectors.toList()));
        assertEquals(List.of("a"), StreamUtils.filterByType(mixed.stream(), String.class).collect(Collectors.toList()));
        
        List<Integer> iterated = new ArrayList<>();
        // The loop runs once, because a stream can be consumed only once.
        for (Integer i : StreamUtils.asIterable(Stream.of(1, 2))) {
            iterated.add(i);
        }
        assertEquals(List.of(1, 2), iterated);
    }
}
