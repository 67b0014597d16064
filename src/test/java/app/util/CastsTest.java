/*
 * Shows that Casts.cast takes its target type from the assignment and performs no check of its
 * own.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class CastsTest {
	@Test
	void castsUnchecked() {
		Object value = List.of("a");
		List<String> list = Casts.cast(value);
		assertEquals("a", list.get(0));
		assertThrows(ClassCastException.class, () -> {
			// The unchecked cast is erased, so the ClassCastException comes from the check the
			// compiler inserts at this assignment to Integer.
			Integer wrong = Casts.cast(value);
		});
	}
}
