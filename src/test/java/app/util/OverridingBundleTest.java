/*
 * Tests OverridingBundle. Without a default provider, loadBundle returns the plain bundle. Once a
 * provider is set, every loading path layers the provider's bundle over the base: a key in the
 * override wins, base keys remain, and the key set covers both. A key prefix lets prefixed entries
 * take precedence. OverrideControl builds the same layering directly inside
 * ResourceBundle.getBundle.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The only tests that set the default provider; each leaves it unset, as it is in every other test.
class OverridingBundleTest {
    private static final String BASE = "app.util.messages";
    private static final String OVERRIDE = "app.util.override";
    private final ClassLoader loader = getClass().getClassLoader();
    
    public static class PrefixedMessages {
        public static String greeting;
        public static String title;
    }
    
    /**
     * The provider can be set only once, so the field is cleared directly. The loader's cache is
     * also cleared, so that layered bundles do not reach other tests.
     */
    @AfterEach
    void unsetProvider() {
        OverridingBundle.defaultProvider = null;
        ResourceBundle.clearCache(loader);
    }
    
    @Test
    void laysTheDefaultProvidersBundleOverTheBase() {
        // Without a provider, the result is the very instance that ResourceBundle.getBundle
        // caches.
        assertSame(ResourceBundle.getBundle(BASE, Locale.ROOT), OverridingBundle.loadBundle(BASE, Locale.ROOT));
        
        OverridingBundle.setDefaultProvider(locale -> ResourceBundle.getBundle(OVERRIDE, locale));
        // A second provider is refused, so the first stays in force.
        assertThrows(IllegalStateException.class, () -> OverridingBundle.setDefaultProvider(locale -> null));
        
        for (ResourceBundle bundle : new ResourceBundle[] {
                OverridingBundle.loadBundle(BASE, Locale.ROOT),
                OverridingBundle.loadBundleWithLoader(BASE, Locale.ROOT, loader),
                OverridingBundle.getDefaultBundle(BASE) }) {
            assertEquals("Overridden", bundle.getString("title"));
            assertEquals("Hello", bundle.getString("greeting"));
            // Each key is listed once, although both layers can answer "greeting" and "title".
            assertEquals(Set.of("greeting", "title"), Set.copyOf(Collections.list(bundle.getKeys())));
            assertThrows(MissingResourceException.class, () -> bundle.getString("extra"));
        }
        
        ResourceBundle prefixed = OverridingBundle.loadBundleWithKeyPrefix(BASE, Locale.ROOT, loader, "ui");
        // With the "ui" prefix, greeting answers "Hi", while title, lacking a prefixed value,
        // still reads the override.
        assertEquals("Hi", prefixed.getString("greeting"));
        assertEquals("Overridden", prefixed.getString("title"));
        
        // The binder follows the same prefixed lookup when filling the fields.
        MessageBinder.bindWithKeyPrefix(BASE, PrefixedMessages.class, "ui");
        assertEquals("Hi", PrefixedMessages.greeting);
        assertEquals("Overridden", PrefixedMessages.title);
    }
    
    @Test
    void overrideControlLaysTheBundleInsideGetBundle() {
        ResourceBundle.clearCache(loader); // MessageBinderTest may have cached the plain base bundle
        ResourceBundle bundle = ResourceBundle.getBundle(BASE, Locale.ROOT,
                new OverridingBundle.OverrideControl(OVERRIDE, loader));
        assertEquals("Overridden", bundle.getString("title"));
        assertEquals("Hello", bundle.getString("greeting"));
    }
}
