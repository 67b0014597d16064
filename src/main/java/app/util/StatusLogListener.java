/*
 * Forwards Eclipse runtime log statuses to SLF4J, using one logger per plug-in id and mapping
 * WARNING to warn, INFO to info, OK to debug and every other severity to error. Child statuses are
 * forwarded recursively and inherit the parent's plug-in id when they have none. One known
 * registry notice is dropped.
 */
package app.util;

import java.util.Objects;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusLogListener implements ILogListener {
    
    public static final StatusLogListener INSTANCE = new StatusLogListener();
    
    private StatusLogListener() {
    }
    
    @Override
    public void logging(IStatus status, String plugin) {
        if (!isLoggable(status, plugin))
            return;
        
        String message = Objects.toString(status.getMessage(), "");
        Throwable exception = status.getException();
        
        // A status with no message and no exception is not logged itself, but its children are
        // still visited below.
        if (!message.isEmpty() || exception != null) {
            Logger log = LoggerFactory.getLogger(loggerName(status, plugin));
            switch (status.getSeverity()) {
            default:
                log.error(message, exception);
                break;
            case IStatus.WARNING:
                log.warn(message, exception);
                break;
            case IStatus.INFO:
                log.info(message, exception);
                break;
            case IStatus.OK:
                log.debug(message, exception);
                break;
            }
        }
        
        for (IStatus child : status.getChildren()) {
            logging(child, Objects.toString(child.getPlugin(), plugin));
        }
    }
    
    private boolean isLoggable(IStatus status, String plugin) {
        switch (Objects.toString(status.getPlugin(), "")) {
        case "org.eclipse.equinox.registry":
            // Only that exact message with code 0 and no exception is suppressed; any other status
            // from the registry plug-in is logged.
            if (status.getCode() == 0 && status.getException() == null) {
                switch (Objects.toString(status.getMessage(), "")) {
                case "The bundle org.eclipse.equinox.registry was not activated.":
                    return false;
                }
            }
            break;
        }
        return true;
    }
    
    private String loggerName(IStatus status, String plugin) {
        return Objects.toString(status.getPlugin(), plugin);
    }
}
