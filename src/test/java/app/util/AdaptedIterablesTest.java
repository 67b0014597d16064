/*
 * Checks that adaptAll maps a mixed list to String. A String element is kept as is, an Integer
 * goes through a factory registered on the shared AdapterManager, and an IAdaptable answers for
 * itself. An element with no adapter is dropped. The factory is registered for the duration of one
 * assertion and always removed afterwards.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.junit.jupiter.api.Test;

class AdaptedIterablesTest {
	@Test
	void adaptsEachElementAndDropsTheOthers() {
		IAdapterFactory factory = new IAdapterFactory() {
			@Override
			public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
				return adapterType.cast("#" + adaptableObject);
			}

			@Override
			public Class<?>[] getAdapterList() {
				return new Class<?>[] { String.class };
			}
		};
		IAdaptable adaptable = new IAdaptable() {
			@Override
			public <T> T getAdapter(Class<T> adapter) {
				return adapter == String.class ? adapter.cast("adaptable") : null;
			}
		};
		// The factory is registered for Integer only, so the Double 2.5 finds no adapter and is
		// missing from the result.
		AdapterManager.getDefault().registerAdapters(factory, Integer.class);
		try {
			Iterable<String> adapted = AdaptedIterables.adaptAll(List.of("text", 5, adaptable, 2.5), String.class);
			assertEquals(List.of("text", "#5", "adaptable"), ImmutableList.copyOf(adapted));
		}
		finally {
			// AdapterManager.getDefault() is shared by every test, so the factory is unregistered
			// even when the assertion fails.
			AdapterManager.getDefault().unregisterAdapters(factory);
		}
	}
}
