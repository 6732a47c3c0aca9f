/*
 * Bundle activator for the UI plug-in that keeps a static handle to itself and stores the OSGi
 * bundle context passed to start.
 */
package org.melleno.client.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MelleNoUIPlugin extends AbstractUIPlugin
{

	public static final String PLUGIN_ID = "org.melleno.client.ui";
	
	// The shared instance
	private static MelleNoUIPlugin instance = null;
	
	private BundleContext bundleContext;

	public MelleNoUIPlugin()
	{
		// getInstance returns null until the framework constructs this activator.
		instance = this;
	}

	public static MelleNoUIPlugin getInstance()
	{
		return instance;
	}

	@Override
	public void start(BundleContext context)
		throws Exception
	{
		super.start(context);
		// getBundleContext returns null until the bundle has started.
		this.bundleContext = context;
	}
	
	public BundleContext getBundleContext()
	{
		return this.bundleContext;
	}
}
