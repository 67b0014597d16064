/*
 * Walks every adapter factory registered with the Eclipse AdapterManager and checks that each
 * class name it declares can be loaded, logging a warning for each name that cannot. Adaptable
 * type names come from the map keys, and adapter type names are read only from factories that
 * implement IAdapterFactoryExt.
 */
package app.util;

import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.internal.runtime.IAdapterFactoryExt;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterClassChecker {
    private static final Logger log =
            LoggerFactory.getLogger(AdapterClassChecker.class);
    
    public static void checkAdapterTypes() {
        Map<String, List<IAdapterFactory>> factories =
                AdapterManager.getDefault().getFactories();
        for (Map.Entry<String, List<IAdapterFactory>> e : factories.entrySet()) {
            // adaptableType -> factory
            checkClassExists(e.getKey(), "<factory adaptableType=\"{0}\">");
            
            for (IAdapterFactory f : e.getValue()) {
                // Other factories expose no adapter names, so for them only the adaptable type is
                // checked.
                if (!(f instanceof IAdapterFactoryExt))
                    continue;
                
                // adaptableType -> <adapter type="">
                for (String adapterName :
                        ((IAdapterFactoryExt) f).getAdapterNames()) {
                    checkClassExists(adapterName, "<adapter type=\"{0}\">");
                }
            }
        }
    }
    
    private static void checkClassExists(String className, String source) {
        try {
            // Class.forName resolves through this class's own loader, so a type that only another
            // bundle's loader can see is also reported as missing.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            log.warn("A java type is not found for {}",
                    NLS.bind(source, className));
        }
    }
}
