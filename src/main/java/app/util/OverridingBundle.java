/*
 * Resource bundle that layers an override bundle over a base bundle: the base becomes the parent
 * and supplies the key set, while lookups prefer the override. Bundles are wrapped in one of two
 * ways. The static load methods use a process-wide provider that maps a locale to an override
 * bundle. OverrideControl instead pairs each bundle that ResourceBundle.getBundle creates with one
 * loaded under another name and loader. Without a provider or an override, callers get the base
 * bundle unchanged.
 */
package app.util;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Function;

public class OverridingBundle extends ResourceBundle {
    
    /**
     * Set at most once through setDefaultProvider and read by wrapBundle on each load; while it is
     * null, nothing is wrapped.
     */
    static Function<Locale, ResourceBundle> defaultProvider;
    
    protected final ResourceBundle overrideBundle;
    protected final String keyPrefix;
    
    protected OverridingBundle(ResourceBundle base, ResourceBundle override) {
        this(base, override, null);
    }
    
    protected OverridingBundle(ResourceBundle base, ResourceBundle override,
            String keyPrefix) {
        this.overrideBundle = Objects.requireNonNull(override, "override");
        this.keyPrefix = keyPrefix;
        // The base is kept only as the parent, which getKeys, getBaseBundleName and
        // handleGetObject read.
        this.setParent(Objects.requireNonNull(base, "base"));
    }
    
    public static void setDefaultProvider(
            Function<Locale, ResourceBundle> provider) {
        Objects.requireNonNull(provider, "provider");
        // A second call throws IllegalStateException, so the provider cannot be swapped once it is
        // set.
        Preconditions.checkState(defaultProvider == null,
                "defaultProvider has set");
        defaultProvider = provider;
    }
    
    public static ResourceBundle getDefaultBundle(String baseName) {
        return loadBundle(baseName, Locale.getDefault());
    }
    
    public static ResourceBundle loadBundle(String baseName, Locale locale) {
        ResourceBundle base = ResourceBundle.getBundle(baseName, locale);
        return wrapBundle(locale, base, null);
    }
    
    public static ResourceBundle loadBundleWithLoader(String baseName,
            Locale locale, ClassLoader loader) {
        ResourceBundle base = ResourceBundle.getBundle(baseName, locale, loader);
        return wrapBundle(locale, base, null);
    }
    
    public static ResourceBundle loadBundleWithKeyPrefix(String baseName,
            Locale locale, ClassLoader loader, String keyPrefix) {
        ResourceBundle base = ResourceBundle.getBundle(baseName, locale, loader);
        return wrapBundle(locale, base, keyPrefix);
    }
    
    static ResourceBundle wrapBundle(Locale locale, ResourceBundle base,
            String keyPrefix) {
        Function<Locale, ResourceBundle> provider =
                OverridingBundle.defaultProvider;
        if (provider != null) {
            ResourceBundle override = provider.apply(locale);
            // A provider that returns null for a locale leaves that locale unwrapped.
            if (override != null)
                return new OverridingBundle(base, override, keyPrefix);
        }
        return base;
    }
    
    @Override
    public String getBaseBundleName() {
        String baseName = parent.getBaseBundleName();
        // Yields null when the base has no name, and otherwise the base name followed by the
        // override's name in brackets.
        return baseName == null ? null
                : baseName + " [with overrided by: " +
                        overrideBundle.getBaseBundleName() + "]";
    }
    
    @Override
    public Enumeration<String> getKeys() {
        // Only base keys are listed, so keys that exist solely in the override are not enumerated.
        return this.parent.getKeys();
    }
    
    @Override
    protected Object handleGetObject(String key) {
        // The base lookup runs first, and ResourceBundle.getObject throws MissingResourceException
        // for a key absent from the base, so the override can only replace keys the base already
        // has.
        Object value = parent.getObject(key);
        String prefixedKey = prefixedKey(key);
        // With keyPrefix ui and key title, the override key ui.title wins, then the override key
        // title, and then the base value.
        if (prefixedKey != null && overrideBundle.containsKey(prefixedKey)) {
            return overrideBundle.getObject(prefixedKey);
        } else if (overrideBundle.containsKey(key)) {
            return overrideBundle.getObject(key);
        } else {
            return value;
        }
    }
    
    protected String prefixedKey(String key) {
        return keyPrefix != null ? keyPrefix + "." + key : null;
    }
    
    public static class OverrideControl extends Control {
        
        protected final String overrideName;
        protected final ClassLoader overrideLoader;
        
        public OverrideControl(String overrideName, ClassLoader overrideLoader) {
            this.overrideName = Objects.requireNonNull(overrideName,
                    "overrideName");
            this.overrideLoader = Objects.requireNonNull(overrideLoader,
                    "overrideLoader");
        }
        
        @Override
        public ResourceBundle newBundle(String baseName, Locale locale,
                String format, ClassLoader loader, boolean reload)
        throws IllegalAccessException, InstantiationException, IOException {
            ResourceBundle bundle = super.newBundle(baseName, locale, format,
                    loader, reload);
            try {
                ResourceBundle overrideBundle = ResourceBundle.getBundle(
                        overrideName, locale, overrideLoader);
                return new OverridingBundle(bundle, overrideBundle);
            } catch (MissingResourceException e) {
                return bundle;
            }
        }
    }
}
