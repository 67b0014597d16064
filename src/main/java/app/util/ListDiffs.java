package app.util;

import com.google.common.base.Equivalence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.BiFunction;

/**
 * Utility functions to find the differences of pairs of ordered lists (strings, indices, objects).
 * This assumes the order of the lists is mostly similar, but still takes into account removed or added items.
 */
public class ListDiffs {
    /**
     * Returns the set of indices of elements in the first list that are not present in the second list,
     * e.g. indices of elements that were removed in the second list.
     * @param list1 The source list, whose elements are being removed.
     * @param list2 The target list, whose length is also usually smaller.
     * @return The indices (in list 1) of the elements that are not present in list 2.
     */
    public static <T> int[] differenceIndices(List<T> list1, List<T> list2) {
        return differenceIndicesBy(list1, list2, Equivalence.equals());
    }

    /**
     * Returns the set of indices of elements in the first list that are not present in the second list,
     * e.g. indices of elements that were removed in the second list.
     * Uses an equivalence relation to determine whether two elements are equal.
     * @param list1 The source list, whose elements are being removed.
     * @param list2 The target list, whose length is also usually smaller.
     * @return The indices (in list 1) of the elements that are not present in list 2.
     */
    public static <T> int[] differenceIndicesBy(List<T> list1, List<T> list2, Equivalence<? super T> equivalence) {
        // Greedy forward scan: j never moves back, so an element matched before j counts as
        // missing. Example: list1=[a,b,c], list2=[b,a,c] gives [1], since b sits before the
        // matched a. Worst case is len1*len2 comparisons.
        final int len1 = list1.size();
        final int len2 = list2.size();

        //assuming most elements have not been reordered, try a single forward pass
        int[] buffer = new int[len1]; //we won't need more than this, so pre-allocate it
        int bufferCount = 0;
        int j = 0;
        for (int i = 0; i < len1; ++i) {
            final T e1 = list1.get(i);
            boolean found = false;
            for (int k = j; k < len2; ++k) {
                final T e2 = list2.get(k);
                if (equivalence.equivalent(e2, e1)) { //element order is same -> jump ahead (linear)
                    found = true;
                    // Each list2 element matches at most one list1 element, so a duplicate in
                    // list1 is reported unless list2 holds it as often.
                    j = k + 1;
                    break;
                }
            }
            if (!found) { //not found in sequence:
              buffer[bufferCount++] = i; //append index to result buffer
            }
        }
        // When every index is missing, for example with list2 empty, the buffer is returned as is
        // and no copy is made.
        return bufferCount == buffer.length ? buffer : Arrays.copyOf(buffer, bufferCount);
    }

    /**
     * Returns the set of elements in the first list that are not present in the second list.
     * Uses an equivalence relation to determine whether two elements are equal.
     * @param list1 The source list, whose elements are being removed.
     * @param list2 The target list, whose length is also usually smaller.
     * @return A uniquely new list with the elements found in list 1, but absent in list 2.
     */
    public static <T> List<T> difference(List<T> list1, List<T> list2) {
        return differenceBy(list1, list2, Equivalence.equals());
    }

    /**
     * Returns the set of elements in the first list that are not present in the second list.
     * Uses an equivalence relation to determine whether two elements are equal.
     * @param list1 The source list, whose elements are being removed.
     * @param list2 The target list, whose length is also usually smaller.
     * @return A uniquely new list with the elements found in list 1, but absent in list 2.
     */
    public static <T> List<T> differenceBy(List<T> list1, List<T> list2, Equivalence<? super T> equivalence) {
        final int len1 = list1.size();
        final int len2 = list2.size();

        // Unlike the index variant, this returns the missing elements themselves in list1 order.
        List<T> result = new ArrayList<>();

        //assuming the two arrays form strict subsets of source sets, try a single forward pass
        int j = 0;
        for (int i = 0; i < len1; ++i) {
            final T e1 = list1.get(i);
            boolean found = false;
            for (int k = j; k < len2; ++k) {
                final T e2 = list2.get(k);
                if (equivalence.equivalent(e2, e1)) { //element order is same -> jump ahead (linear)
                    found = true;
                    j = k + 1;
                    break;
                }
            }
            if (!found) { //not found in sequence:
                result.add(e1);
            }
        }
        return result;
    }

    /**
     * Returns the intersection of a pair of sets/lists (all elements of A that are also in B).
     * Uses an equivalence relation to compare elements.
     * @param list1 List A.
     * @param list2 List B.
     * @return The set containing intersection elements of the two sets.
     */
    public static <T> List<T> intersection(List<T> list1, List<T> list2) {
        return intersectionBy(list1, list2, Equivalence.equals());
    }

    /**
     * Returns the intersection of a pair of sets/lists (all elements of A that are also in B).
     * Uses an equivalence relation to compare elements.
     * @param list1 List A.
     * @param list2 List B.
     * @return The set containing intersection elements of the two sets.
     */
    public static <T> List<T> intersectionBy(List<T> list1, List<T> list2, Equivalence<? super T> equivalence) {
        // Same greedy pass as differenceIndicesBy. The result holds list1's instances, and
        // reordered elements are dropped from it.
        final int len1 = list1.size();
        final int len2 = list2.size();

        List<T> result = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < len1; ++i) {
            final T elem1 = list1.get(i);
            for (int k = j; k < len2; ++k) {
                final T elem2 = list2.get(k);
                if (equivalence.equivalent(elem2, elem1)) { //element order is same -> jump ahead (linear)
                    j = k + 1;
                    result.add(elem1);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Collects elements of a set that are in the given index set, and returns them in a new list.
     * @param list The list of elements being selected from.
     * @param indices The ordinal indices of those elements.
     * @return A list of the selected elements (an empty list if no indices are given).
     */
    public static <T> List<T> selectIndices(List<T> list, final int[] indices) {
        // With no indices, an immutable empty list is returned; otherwise a new ArrayList.
        // Repeated indices repeat their element.
        if (indices.length > 0) {
            List<T> finalList = new ArrayList<T>(indices.length);
            for (int i = 0; i < indices.length; ++i) {
                finalList.add(list.get(indices[i]));
            }
            return finalList;
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns a copy of a list without the elements at the given indices.
     * @param list The list.
     * @param indices The (sorted, ascending) indices of the elements to be removed.
     * @return A new list with the remaining elements.
     */
    public static <T> List<T> removeIndices(List<T> list, int[] indices) {
        // Indices must be ascending and unique: an out-of-order or repeated index never matches,
        // and every index after it is ignored. More indices than elements makes the capacity
        // negative, and the constructor throws.
        List<T> result = new ArrayList<>(list.size() - indices.length);
        int ii = 0;

        ListIterator<T> it = list.listIterator();
        while (it.hasNext()) {
            T element = it.next();
            // previousIndex() here is the index of the element that next() just returned.
            if (ii < indices.length && indices[ii] == it.previousIndex()) {
                ii++;
            } else {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Merges incoming into existing in place, using position rather than identity. existing must
     * support set, add and remove.
     */
    public static <T,R> void mergeFrom(List<R> existing, Iterable<? extends T> incoming, BiFunction<T,R,R> mapper) {
        mergeFromBy(existing, incoming, mapper, Equivalence.equals());
    }

    public static <T,R> void mergeFromBy(List<R> existing, Iterable<? extends T> incoming, BiFunction<T,R,R> mapper, Equivalence<? super R> equivalence) {
        //makes assumptions about order of results (i.e. inserts always after the current element)
        Iterator<? extends T> incomingIter = incoming.iterator();

        //existing's forward iterator:
        ListIterator<R> existingIter = existing.listIterator();
        // Pairs rows by position. At most one of the two later loops runs, because this loop stops
        // only when one side is exhausted.
        while (existingIter.hasNext() && incomingIter.hasNext()) {
            //both rows in parallel:
            var incomingRow = incomingIter.next();
            var existingRow = existingIter.next();
            // The mapper may return existingRow to leave that slot untouched.
            var rowResult = mapper.apply(incomingRow, existingRow);
            //update\insert:
            if (!equivalence.equivalent(existingRow, rowResult)) //skip update of unchanged rows
                existingIter.set(rowResult);
        }

        while (incomingIter.hasNext()) {
            var incomingRow = incomingIter.next();
            // A null existing row tells the mapper that the row is new.
            var rowResult = mapper.apply(incomingRow, null);
            //insert:
            existingIter.add(rowResult);
            //existingIter is fully traversed here, so new rows are appended at the end
        }

        // Existing rows left over after incoming is exhausted are deleted.
        while (existingIter.hasNext()) {
            existingIter.next();
            //remove:
            existingIter.remove();
        }
    }
}
