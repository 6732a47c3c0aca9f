/*
 * Checks that ConnectivityServiceRegistry notifies only the listeners subscribed to the service
 * that became available. One fake service reports unavailable once and then available, while the
 * other never does. The test waits for the first listener's notification, which arrives
 * asynchronously, then unsubscribes both and checks that the second listener was never called.
 */
package org.melleno.client.service.connectivity.legacy;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ConnectivityServiceRegistryTest {

	/** A service whose check finds it unavailable the given number of times, then available. */
	private static class Service implements IConnectivityRequiredService {
		private final AtomicInteger checksUnavailable;

		Service(int checksUnavailable) {
			this.checksUnavailable = new AtomicInteger(checksUnavailable);
		}

		public String getName() {
			return "service";
		}

		public boolean isServiceAvailable() {
			// getAndDecrement returns the count before lowering it, so a start of 1 gives
			// unavailable on the first check (1) and available on the second (0). The atomic
			// counter stays correct if the checks come from another thread.
			return checksUnavailable.getAndDecrement() <= 0;
		}

		public List<String> getURLs() {
			return Collections.emptyList();
		}
	}

	private static class Listener implements IConnectivityListener {
		final AtomicInteger serviceAvailable = new AtomicInteger();

		public void onNetworkAvailable() {
		}

		public void onServiceAvailable() {
			serviceAvailable.incrementAndGet();
		}
	}

	@Test(timeout = 30000)
	public void aServiceThatBecomesAvailableTellsItsOwnListenersOnly() throws Exception {
		ConnectivityServiceRegistry registry = new ConnectivityServiceRegistry();
		Service comesBack = new Service(1);
		// Integer.MAX_VALUE unavailable checks cannot be used up within the 30-second timeout, so
		// this service stays unavailable for the whole test.
		Service staysAway = new Service(Integer.MAX_VALUE);
		Listener comesBackListener = new Listener();
		Listener staysAwayListener = new Listener();
		registry.subscribeToServiceAvailability(comesBack, comesBackListener);
		registry.subscribeToServiceAvailability(staysAway, staysAwayListener);

		// Polls because the notification comes asynchronously; if it never arrives, the test
		// timeout ends the run.
		while (comesBackListener.serviceAvailable.get() == 0) {
			Thread.sleep(100);
		}
		// Both subscriptions are removed before the final count is read.
		registry.unsubscribeFromServiceAvailability(comesBack, comesBackListener);
		registry.unsubscribeFromServiceAvailability(staysAway, staysAwayListener);

		assertEquals(0, staysAwayListener.serviceAvailable.get());
	}
}
