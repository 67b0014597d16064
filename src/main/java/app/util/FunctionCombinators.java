/*
 * Builds null-returning functions that can be chained, where null stands for no result. Each
 * returned function maps a null input to null without calling anything else. asInstance and
 * filterOrNull narrow a value or drop it, and the firstNonNull variants try mappers in order and
 * stop at the first non-null answer.
 */
package app.util;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public class FunctionCombinators {
	public static <T> Function<Object, T> asInstance(Class<T> type) {
		Objects.requireNonNull(type, "type");
		return v -> type.isInstance(v) ? type.cast(v) : null;
	}

	public static <T> Function<T, T> filterOrNull(Predicate<T> predicate) {
		Objects.requireNonNull(predicate, "predicate");
		return v -> (v != null && predicate.test(v)) ? v : null;
	}

	/**
	 * The iterable is walked again on every call, so later changes to it show up in later calls.
	 * An empty iterable gives a function that always returns null.
	 */
	public static <T, R> Function<T, R> firstNonNullOf(Iterable<Function<? super T, ? extends R>> mappers) {
		Objects.requireNonNull(mappers, "mappers");
		return v -> {
			if (v != null) {
				for (Function<? super T, ? extends R> mapper : mappers) {
					R r = mapper.apply(v);
					if (r != null) {
						return r;
					}
				}
			}
			return null;
		};
	}

	/**
	 * Same result as firstNonNullOf over two mappers, without building an iterable; mapper2 runs
	 * only when mapper1 returns null.
	 */
	public static <T, R> Function<T, R> firstNonNull(Function<? super T, ? extends R> mapper1, Function<? super T, ? extends R> mapper2) {
		Objects.requireNonNull(mapper1, "mapper1");
		Objects.requireNonNull(mapper2, "mapper2");
		return v -> {
			if (v != null) {
				R r1 = mapper1.apply(v);
				if (r1 != null) {
					return r1;
				}
				R r2 = mapper2.apply(v);
				if (r2 != null) {
					return r2;
				}
			}
			return null;
		};
	}

	public static <T, R> Function<T, R> firstNonNull(Function<? super T, ? extends R> mapper1, Function<? super T, ? extends R> mapper2, Function<? super T, ? extends R> mapper3) {
		Objects.requireNonNull(mapper1, "mapper1");
		Objects.requireNonNull(mapper2, "mapper2");
		Objects.requireNonNull(mapper3, "mapper3");
		return v -> {
			if (v != null) {
				R r1 = mapper1.apply(v);
				if (r1 != null) {
					return r1;
				}
				R r2 = mapper2.apply(v);
				if (r2 != null) {
					return r2;
				}
				R r3 = mapper3.apply(v);
				if (r3 != null) {
					return r3;
				}
			}
			return null;
		};
	}
}
