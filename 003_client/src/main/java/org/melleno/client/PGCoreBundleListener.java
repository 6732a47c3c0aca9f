/*
 * Listens to bundle events and, each time the watched bundle reports STARTED, calls
 * startPostBundleStarted on the shared PGCore instance; events for other bundles or of other types
 * are ignored.
 */
package org.melleno.client;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/*
 * Notifies the core once the given bundle has started.
 */


public class PGCoreBundleListener implements BundleListener {
	
	private Bundle bundle;
	
	public PGCoreBundleListener(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public void bundleChanged(BundleEvent event) {
		// Bundles are compared by reference, not equals.
		if(event.getBundle() != bundle)
			return;
		
		final int type = event.getType();
		final boolean started = type == BundleEvent.STARTED;
		
		if(started) {
			final PGCore core = PGCore.getInstance();
			core.startPostBundleStarted();			
		}
	}	
}
