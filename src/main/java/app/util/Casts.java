/*
 * Unchecked generic cast whose target type is inferred at the call site, so a wrong type surfaces
 * as a ClassCastException only where the value is used.
 */
package app.util;

public class Casts {
	private Casts() {}

	@SuppressWarnings("unchecked")
	public static <T> T cast(Object value) {
		return (T) value;
	}
}
