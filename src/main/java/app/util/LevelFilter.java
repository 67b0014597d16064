/*
 * Logback filter that rejects events at or above a configured level and stays neutral on all
 * others, and does nothing until it has been started with a threshold.
 */
package app.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

public class LevelFilter extends Filter<ILoggingEvent> {
	
	protected Level threshold;
	
	// Denies events at or above the threshold level
	@Override
	public FilterReply decide(ILoggingEvent event) {
		if (!isStarted())
			return FilterReply.NEUTRAL;
		
		return event.getLevel().isGreaterOrEqual(threshold) ? FilterReply.DENY : FilterReply.NEUTRAL;
	}
	
	public void setThreshold(String threshold) {
		// An unrecognised level name becomes logback's default, DEBUG.
		this.threshold = Level.toLevel(threshold);
	}
	
	@Override
	public void start() {
		if (this.threshold != null)
			super.start();
	}
}
