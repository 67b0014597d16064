/*
 * Tests ListDiffs on ordered lists. The operations are difference and intersection, their index
 * forms, and selecting or removing elements by index. The By variants match through a Guava
 * Equivalence; here "b" and "B" are equivalent because both are lower-cased first. The merge test
 * shows how an existing list is rewritten in place to follow an incoming list.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.base.Equivalence;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListDiffsTest {
    private final List<String> list1 = List.of("a", "b", "c", "d");
    private final List<String> list2 = List.of("b", "x", "d");
    private final Equivalence<String> ignoringCase = Equivalence.equals().onResultOf(String::toLowerCase);
    
    @Test
    void comparesOrderedLists() {
        // The indices are those of list1's elements absent from list2: "a" at 0 and "c" at 2.
        assertArrayEquals(new int[] { 0, 2 }, ListDiffs.differenceIndices(list1, list2));
        assertEquals(List.of("a", "c"), ListDiffs.difference(list1, list2));
        assertEquals(List.of("b", "d"), ListDiffs.intersection(list1, list2));
        assertEquals(List.of("b", "d"), ListDiffs.selectIndices(list1, new int[] { 1, 3 }));
        assertEquals(List.of(), ListDiffs.selectIndices(list1, new int[0]));
        assertEquals(List.of("b", "d"), ListDiffs.removeIndices(list1, new int[] { 0, 2 }));
        
        List<String> upper = List.of("B", "D");
        // Lower-casing makes "B" and "D" match "b" and "d", so indices 0 and 2 remain.
        assertArrayEquals(new int[] { 0, 2 }, ListDiffs.differenceIndicesBy(list1, upper, ignoringCase));
        assertEquals(List.of("a", "c"), ListDiffs.differenceBy(list1, upper, ignoringCase));
        assertEquals(List.of("b", "d"), ListDiffs.intersectionBy(list1, upper, ignoringCase));
    }
    
    @Test
    void mergesUpdatingChangedRowsAppendingAndRemoving() {
        List<String> existing = new ArrayList<>(List.of("a", "b"));
        ListDiffs.mergeFromBy(existing, List.of("A", "c", "d"), (in, old) -> in, ignoringCase);
        // "A" is equivalent to "a", so "a" is kept unchanged. The expected list shows that "b"
        // gives way to "c" and that "d" is appended.
        assertEquals(List.of("a", "c", "d"), existing);
        
        ListDiffs.mergeFrom(existing, List.of("x"), (String in, String old) -> in + old);
        // As the expected value shows, the differing first row becomes merge("x", "a") = "xa", and
        // the rows beyond the incoming length are removed.
        assertEquals(List.of("xa"), existing);
    }
}
