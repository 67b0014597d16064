/*
 * Fills a class's message fields from a resource bundle. The bundle is loaded for the default
 * locale through OverridingBundle, and then each eligible static String field is set to the
 * message whose key equals the field name. When a SecurityManager is installed, both the loading
 * and the reflective writes run inside doPrivileged.
 */
package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBinder {
    private static final Logger log = LoggerFactory.getLogger(MessageBinder.class);
    
    /**
     * fillFields masks a field's modifiers with PUBLIC_STATIC_FINAL and keeps the field only when
     * the result equals PUBLIC_STATIC. A public static final field gives all three bits and is
     * skipped, and a package-private static field gives only STATIC and is skipped too.
     */
    static final int PUBLIC_STATIC = Modifier.PUBLIC | Modifier.STATIC;
    static final int PUBLIC_STATIC_FINAL =
            Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;
    
    public static void bind(String bundleName, Class<?> clazz) {
        bindWithKeyPrefix(bundleName, clazz, null);
    }
    
    public static void bindWithKeyPrefix(String bundleName, Class<?> clazz,
            String keyPrefix) {
        Objects.requireNonNull(bundleName, "baseName");
        Objects.requireNonNull(clazz, "clazz");
        
        SecurityManager security = System.getSecurityManager();
        if (security == null) {
            fillFields(loadBundle(bundleName, clazz, keyPrefix), clazz);
        } else {
            AccessController.doPrivileged(
                    (PrivilegedAction<Object>) () -> {
                        fillFields(loadBundle(bundleName, clazz, keyPrefix),
                                clazz);
                        return null;
                    });
        }
    }
    
    static ResourceBundle loadBundle(String bundleName, Class<?> clazz,
            String keyPrefix) {
        // Uses the target class's loader so the bundle is found next to that class, and passes
        // keyPrefix on for override lookups.
        return OverridingBundle.loadBundleWithKeyPrefix(bundleName,
                Locale.getDefault(), clazz.getClassLoader(), keyPrefix);
    }
    
    // Only non-final public static String fields receive messages
    static void fillFields(ResourceBundle bundle, Class<?> clazz) {
        final boolean isPublic = (clazz.getModifiers() & Modifier.PUBLIC) != 0;
        for (Field field : clazz.getDeclaredFields()) {
            int modifier = field.getModifiers() & PUBLIC_STATIC_FINAL;
            if (modifier != PUBLIC_STATIC)
                continue;
            if (field.getType() != String.class)
                continue;
            fillField(bundle, field, isPublic);
        }
    }
    
    static void fillField(ResourceBundle bundle, Field field,
            boolean isPublic) {
        // Public fields of a non-public class still fail reflective access from another package,
        // so access is opened here first.
        if (!isPublic)
            field.setAccessible(true);
        
        String key = field.getName();
        if (bundle.containsKey(key)) {
            try {
                field.set(null, bundle.getString(key));
            } catch (Exception e) {
                log.warn("Exception setting field value.", e);
            }
        } else {
            try {
                // A missing key leaves a visible placeholder that names the key and the bundle
                // instead of null. Write failures are logged, not thrown, so one bad field does
                // not stop the rest.
                field.set(null,
                        NLS.bind("NLS missing message: {0} in: {1}", key,
                                bundle.getBaseBundleName()));
            } catch (Exception e) {
                log.error("Error setting the missing message value for: " + key,
                        e);
            }
        }
    }
}
