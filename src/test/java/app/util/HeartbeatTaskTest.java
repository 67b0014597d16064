/*
 * Runs a HeartbeatTask whose check replays a script of outcomes and records each alert.
 * Construction alone starts the checks, on a thread other than the test's. For that reason the
 * shared lists are CopyOnWriteArrayList, and a latch waits for the two expected alerts. After
 * stop, the test checks that the thread is a daemon and that it ends.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class HeartbeatTaskTest {
	@Test
	void alertsAfterMaxFailuresOrAtOnceOnAnException() throws Exception {
		Exception broken = new Exception("broken");
		// false, false: the second failure alerts; true resets the count; the exception alerts at once
		Iterator<Object> outcomes = List.<Object>of(false, false, true, broken).iterator();
		List<String> alerts = new CopyOnWriteArrayList<>();
		List<Thread> threads = new CopyOnWriteArrayList<>();
		CountDownLatch alerted = new CountDownLatch(2);

		// 2 is the failure count that raises an alert, matching the "2 null" alert after two false
		// results. Checks repeat every 10 ms.
		HeartbeatTask task = new HeartbeatTask(2, 10, TimeUnit.MILLISECONDS) {
			@Override
			protected boolean check() throws Exception {
				threads.add(Thread.currentThread());
				// Once the script runs out, every check passes, so no third alert can be added
				// after the latch opens.
				Object outcome = outcomes.hasNext() ? outcomes.next() : true;
				if (outcome instanceof Exception) {
					throw (Exception) outcome;
				}
				return (Boolean) outcome;
			}

			@Override
			protected void onAlert(int failureCount, Throwable e) {
				alerts.add(failureCount + " " + e);
				alerted.countDown();
			}
		};
		assertTrue(alerted.await(30, TimeUnit.SECONDS));
		task.stop();

		// The exception alerts with a count of 1, and the throwable is passed along. A failure
		// that returns false passes null instead.
		assertEquals(List.of("2 null", "1 " + broken), alerts);
		Thread thread = threads.get(0);
		assertTrue(thread.isDaemon());
		// join waits up to 30 seconds for the thread to end after stop.
		thread.join(30_000);
		assertFalse(thread.isAlive());
	}
}
