/*
 * Registers StatusLogListener with RuntimeLog and captures what it writes to logback. Each status
 * goes to a logger named by its plugin id, at a level mapped from its severity: ERROR to ERROR,
 * WARNING to WARN, INFO to INFO and OK to DEBUG. A MultiStatus is logged first, then each child
 * under the child's own plugin id. The registry's "not activated" notice and statuses with empty
 * messages are dropped, while other registry statuses pass through.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.internal.runtime.RuntimeLog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class StatusLogListenerTest {
    /**
     * The registry logger shows that only the notice is dropped and other registry messages still
     * arrive.
     */
    private static final String[] LOGGERS = { "test.plugin", "org.eclipse.equinox.registry" };
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();
    
    @BeforeEach
    void listen() {
        appender.start();
        for (String name : LOGGERS) {
            Logger logger = (Logger) LoggerFactory.getLogger(name);
            // DEBUG lets the OK status, which maps to DEBUG, reach the appender.
            logger.setLevel(Level.DEBUG);
            logger.addAppender(appender);
        }
        // The listener is added only after the appender is attached, so no logged status is
        // missed.
        RuntimeLog.addLogListener(StatusLogListener.INSTANCE);
    }
    
    @AfterEach
    void stopListening() {
        // RuntimeLog is used through static methods, so the listener would stay registered across
        // tests unless it is removed here.
        RuntimeLog.removeLogListener(StatusLogListener.INSTANCE);
        for (String name : LOGGERS) {
            ((Logger) LoggerFactory.getLogger(name)).detachAppender(appender);
        }
    }
    
    @Test
    void logsEachStatusAndChildAtItsSeverity() {
        RuntimeLog.log(new Status(IStatus.ERROR, "test.plugin", "failed"));
        MultiStatus multi = new MultiStatus("test.plugin", 0, "parent");
        // "test.plugin.child" is a descendant of "test.plugin" in logback, so it inherits DEBUG,
        // and its events reach the appender attached there.
        multi.add(new Status(IStatus.INFO, "test.plugin.child", "child"));
        multi.add(new Status(IStatus.OK, "test.plugin", "fine"));
        // MultiStatus.add raises the parent's severity to that of its most severe child, so the
        // parent is logged at INFO.
        RuntimeLog.log(multi);
        
        assertEquals(List.of("ERROR test.plugin failed", "INFO test.plugin parent",
                "INFO test.plugin.child child", "DEBUG test.plugin fine"), logged());
    }
    
    @Test
    void dropsTheRegistryNoticeAndEmptyStatuses() {
        RuntimeLog.log(new Status(IStatus.INFO, "org.eclipse.equinox.registry",
                "The bundle org.eclipse.equinox.registry was not activated."));
        RuntimeLog.log(new Status(IStatus.WARNING, "test.plugin", ""));
        RuntimeLog.log(new Status(IStatus.WARNING, "org.eclipse.equinox.registry", "other"));
        
        assertEquals(List.of("WARN org.eclipse.equinox.registry other"), logged());
    }
    
    private List<String> logged() {
        return appender.list.stream()
                .map(e -> e.getLevel() + " " + e.getLoggerName() + " " + e.getFormattedMessage())
                .collect(Collectors.toList());
    }
}
