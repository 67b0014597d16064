/*
 * Runs a subclass's health check periodically on its own daemon thread and counts consecutive
 * failures, where a false result and a thrown exception both count. The constructor starts the
 * schedule, run() routes each result to onSuccess or onFailure, and onFailure asks shouldAlert
 * whether to call the subclass's onAlert. A success resets the count, and stop() cancels the
 * schedule and shuts down the executor.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HeartbeatTask implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(HeartbeatTask.class);

	private static final AtomicInteger threadCounter = new AtomicInteger(0);
	/**
	 * Daemon threads keep a heartbeat from holding the JVM open; the counter numbers threads
	 * across all instances.
	 */
	private static final ThreadFactory threadFactory = runnable -> {
		Thread thread = new Thread(runnable, "Heartbeat-" + threadCounter.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	};

	private final ScheduledExecutorService executor;
	private final ScheduledFuture<?> future;
	private final int maxFailures;

	/**
	 * In the shown code it changes only in onSuccess and onFailure, both reached from run() on the
	 * single executor thread.
	 */
	private int failureCount;

	public HeartbeatTask(int maxFailures, long period, TimeUnit unit) {
		this.maxFailures = maxFailures;
		executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
		// The first check runs one period after construction and then every period; at a fixed
		// rate a slow check delays later runs instead of overlapping them.
		future = executor.scheduleAtFixedRate(this, period, period, unit);
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = check();
		}
		catch (Throwable e) {
			// An exception from check() counts as a failure and is passed on, so by default it
			// alerts at once.
			onFailure(e);
			return;
		}

		if (ok) {
			onSuccess();
		}
		else {
			onFailure(null);
		}
	}

	public void stop() {
		future.cancel(true);
		executor.shutdown();
	}

	protected abstract boolean check() throws Exception;

	protected void onSuccess() {
		failureCount = 0;
	}

	protected void onFailure(Throwable e) {
		try {
			// Saturates at Integer.MAX_VALUE so a long outage cannot wrap the count negative.
			failureCount += (failureCount < Integer.MAX_VALUE ? 1 : 0);

			if (shouldAlert(e, failureCount)) {
				onAlert(failureCount, e);
			}
		}
		catch (Exception e1) {
			// An exception escaping run() on a fixed-rate schedule would suppress all later runs,
			// so exceptions from shouldAlert or onAlert are logged here instead.
			logger.error("An unexpected exception has occurred.", e1);
		}
	}

	/**
	 * An exception alerts at any count; a false result alerts once the count reaches maxFailures
	 * and on each failure after. With maxFailures 3: three false results alert with 3, a fourth
	 * alerts with 4, and a success resets the count to 0.
	 */
	protected boolean shouldAlert(Throwable e, int failureCount) {
		return (e != null) || (failureCount >= maxFailures);
	}

	protected abstract void onAlert(int failureCount, Throwable e);
}
