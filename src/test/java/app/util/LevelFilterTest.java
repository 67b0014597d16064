/*
 * Configures a separate LoggerContext from inline XML with Joran. A ListAppender carries a
 * LevelFilter with a WARN threshold, and the root logger is at DEBUG, so all four events reach the
 * filter. The filter denies the events at WARN and above, so only debug and info are stored.
 * Without a threshold, start leaves the filter unstarted and decide answers NEUTRAL.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import ch.qos.logback.core.spi.FilterReply;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LevelFilterTest {
	/**
	 * Suppresses the warning from the unchecked cast of the appender below.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void deniesEventsAtOrAboveTheConfiguredThreshold() throws Exception {
		// A new context keeps this configuration apart from the default logback context that other
		// tests log to.
		LoggerContext context = new LoggerContext();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		// Joran builds the filter from its class name and sets the nested threshold element on it
		// as a property.
		configurator.doConfigure(new ByteArrayInputStream((
				"<configuration>"
				+ "<appender name='list' class='ch.qos.logback.core.read.ListAppender'>"
				+ "<filter class='app.util.LevelFilter'><threshold>WARN</threshold></filter>"
				+ "</appender>"
				+ "<root level='DEBUG'><appender-ref ref='list'/></root>"
				+ "</configuration>").getBytes(StandardCharsets.UTF_8)));

		ch.qos.logback.classic.Logger logger = context.getLogger("test");
		logger.debug("debug");
		logger.info("info");
		logger.warn("warn");
		logger.error("error");

		// Joran created the appender, so the test looks it up by name on the root logger.
		ListAppender<ILoggingEvent> appender =
				(ListAppender<ILoggingEvent>) context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).getAppender("list");
		assertEquals(List.of("debug", "info"),
				appender.list.stream().map(ILoggingEvent::getMessage).collect(Collectors.toList()));
	}

	@Test
	void withoutAThresholdDoesNotStartAndStaysNeutral() {
		LevelFilter filter = new LevelFilter();
		filter.start();
		assertFalse(filter.isStarted());
		LoggingEvent event = new LoggingEvent();
		event.setLevel(Level.ERROR);
		// An ERROR event is passed on with NEUTRAL rather than denied, because the filter has no
		// threshold.
		assertEquals(FilterReply.NEUTRAL, filter.decide(event));
	}
}
