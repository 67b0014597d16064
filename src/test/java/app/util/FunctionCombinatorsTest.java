/*
 * Checks the FunctionCombinators factories. asInstance casts a matching value and returns null for
 * any other. filterOrNull passes a value the predicate accepts. firstNonNull and firstNonNullOf
 * apply functions in order and return the first non-null result, or null if every function returns
 * null. A null input yields null from these without reaching the given functions.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class FunctionCombinatorsTest {
	private final Function<String, String> none = s -> null;
	/**
	 * Returns null for an empty string, so the next function in a chain gets a turn.
	 */
	private final Function<String, String> upper = s -> s.isEmpty() ? null : s.toUpperCase();
	private final Function<String, String> length = s -> "length " + s.length();

	@Test
	void combinesFunctionsAndAnswersNullForNull() {
		Function<Object, String> asString = FunctionCombinators.asInstance(String.class);
		assertEquals("a", asString.apply("a"));
		assertNull(asString.apply(1));

		Function<String, String> nonEmpty = FunctionCombinators.filterOrNull(s -> !s.isEmpty());
		assertEquals("a", nonEmpty.apply("a"));
		assertNull(nonEmpty.apply(""));
		// s.isEmpty() would throw on null, so the predicate is never called for a null input.
		assertNull(nonEmpty.apply(null));

		Function<String, String> two = FunctionCombinators.firstNonNull(upper, length);
		assertEquals("A", two.apply("a"));
		// "" gives null from upper, so the chain falls through to length and returns "length 0".
		assertEquals("length 0", two.apply(""));
		// Every function here would throw on null, so the result shows that none of them ran.
		assertNull(two.apply(null));

		Function<String, String> three = FunctionCombinators.firstNonNull(none, upper, length);
		assertEquals("A", three.apply("a"));
		assertEquals("length 0", three.apply(""));
		assertNull(three.apply(null));
		assertNull(FunctionCombinators.firstNonNull(none, none, none).apply("a"));

		Function<String, String> of = FunctionCombinators.firstNonNullOf(List.of(none, upper, length));
		assertEquals("A", of.apply("a"));
		assertEquals("length 0", of.apply(""));
		assertNull(of.apply(null));
		assertNull(FunctionCombinators.firstNonNullOf(List.of(none)).apply("a"));
	}
}
