/*
 * Checks the ResourceLocator lookups against the code source of known classes. The project's
 * classes are expected in a folder and JUnit's Test in a jar. For a jar, the resource root is the
 * "jar:...!/" URL of its top, while for a folder it is the folder itself. A resource the loader
 * cannot find yields null from both lookups.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ResourceLocatorTest {
	@Test
	void findsTheClassPathEntryAndResourceRootOfAClass() throws Exception {
		String folder = ResourceLocator.class.getProtectionDomain().getCodeSource().getLocation().toString();
		assertEquals(folder, ResourceLocator.getClassRootUrl(ResourceLocator.class).toString());
		assertEquals(folder, ResourceLocator.getClassResourceRoot(ResourceLocator.class).toString());

		String jar = Test.class.getProtectionDomain().getCodeSource().getLocation().toString();
		assertEquals(jar, ResourceLocator.getClassRootUrl(Test.class).toString());
		// For a jar, the root URL wraps the jar's location in the form "jar:<location>!/".
		assertEquals("jar:" + jar + "!/", ResourceLocator.getClassResourceRoot(Test.class).toString());

		ClassLoader loader = getClass().getClassLoader();
		assertNull(ResourceLocator.toClassPathRoot(loader, "no/such/Type.class"));
		assertNull(ResourceLocator.toResourceRoot(loader, "no/such/Type.class"));
	}
}
