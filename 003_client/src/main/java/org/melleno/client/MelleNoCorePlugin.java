/*
 * Eclipse plugin activator that keeps a static handle to the last constructed instance and stores
 * the bundle context passed to start, so other code can reach both through getInstance and
 * getBundleContext.
 */
package org.melleno.client;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MelleNoCorePlugin extends Plugin {

	static public final String ID = "org.melleno.client.core";

	static private MelleNoCorePlugin instance = null;
	
	private BundleContext bundleContext;
	
	public MelleNoCorePlugin() {
		super();
		instance = this;
	}
	
	static public MelleNoCorePlugin getInstance() {
		return instance;
	}
	
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		
		this.bundleContext = context;
	}
	
	@Override
	public void stop(final BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns null until start has run.
	 */
	public BundleContext getBundleContext() {
		return bundleContext;
	}	
}
