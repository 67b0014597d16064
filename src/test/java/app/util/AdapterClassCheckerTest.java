/*
 * Captures the warnings that AdapterClassChecker logs, using a logback ListAppender on its logger.
 * The test registers factories on the shared AdapterManager by type name and expects one warning
 * for each adaptable or adapter name that does not load as a class. NamedFactory implements
 * IAdapterFactoryExt so the manager can read its adapter names as strings without loading any
 * class. Both checks write to the same appender. The second expected list therefore holds only new
 * warnings, which shows that the loadable factory adds none on either run.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.internal.runtime.IAdapterFactoryExt;
import org.eclipse.core.runtime.IAdapterFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class AdapterClassCheckerTest {
    /**
     * The cast to the logback Logger is what allows an appender to be attached, and it works only
     * when SLF4J is bound to logback.
     */
    private final Logger logger = (Logger) LoggerFactory.getLogger(AdapterClassChecker.class);
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();
    /**
     * Both its adaptable type and its adapter name load, so this factory should never cause a
     * warning.
     */
    private final IAdapterFactory existing = new NamedFactory("java.lang.String");
    /**
     * Integer loads but no.such.Adapter does not, so this factory yields one adapter warning.
     */
    private final IAdapterFactory missing = new NamedFactory("java.lang.Integer", "no.such.Adapter");
    
    @BeforeEach
    void captureWarnings() {
        // A ListAppender that has not been started drops events, so it is started before it is
        // attached.
        appender.start();
        logger.addAppender(appender);
    }
    
    @AfterEach
    void unregister() {
        logger.detachAppender(appender);
        // The manager outlives each test, so both factories are removed after every test.
        AdapterManager.getDefault().unregisterAdapters(existing);
        AdapterManager.getDefault().unregisterAdapters(missing);
    }
    
    @Test
    void warnsForEachTypeThatIsNotALoadableClass() {
        // The second argument is the adaptable type name. It loads here, so the check should stay
        // silent.
        AdapterManager.getDefault().registerFactory(existing, "java.lang.Object");
        AdapterClassChecker.checkAdapterTypes();
        assertEquals(List.of(), warnings());
        
        AdapterManager.getDefault().registerFactory(missing, "no.such.Adaptable");
        AdapterClassChecker.checkAdapterTypes();
        // The warning for the factory's adaptable type comes before the warning for its adapter
        // type.
        assertEquals(List.of(
                "A java type is not found for <factory adaptableType=\"no.such.Adaptable\">",
                "A java type is not found for <adapter type=\"no.such.Adapter\">"),
                warnings());
    }
    
    private List<String> warnings() {
        return appender.list.stream().map(ILoggingEvent::getFormattedMessage)
                .collect(Collectors.toList());
    }
    
    /**
     * Has an empty getAdapterList and returns itself from loadFactory. As a result, the checker
     * sees only the adapter names passed to the constructor.
     */
    private static class NamedFactory implements IAdapterFactory, IAdapterFactoryExt {
        private final String[] adapterNames;
        
        NamedFactory(String... adapterNames) {
            this.adapterNames = adapterNames;
        }
        
        @Override
        public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
            return null;
        }
        
        @Override
        public Class<?>[] getAdapterList() {
            return new Class<?>[0];
        }
        
        @Override
        public IAdapterFactory loadFactory(boolean force) {
            return this;
        }
        
        @Override
        public String[] getAdapterNames() {
            return adapterNames;
        }
    }
}
