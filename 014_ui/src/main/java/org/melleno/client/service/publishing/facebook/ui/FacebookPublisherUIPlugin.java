/*
 * Keeps a static reference to the running Eclipse UI plugin, set when the bundle starts and
 * cleared when it stops, so other code can reach it through getInstance.
 */
package org.melleno.client.service.publishing.facebook.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookPublisherUIPlugin extends AbstractUIPlugin {
	private Logger log = LoggerFactory.getLogger(this.getClass());

	public static final String PLUGIN_ID = "org.melleno.client.service.publishing.facebook.ui";
	private static FacebookPublisherUIPlugin instance;

	public FacebookPublisherUIPlugin() {
		log.trace("Instantiated");
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getInstance yields null until startup succeeds.
		instance = this;

		log.trace("Started");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so callers no longer get the instance while it shuts down.
		instance = null;
		super.stop(context);

		log.trace("Stopped");
	}

	public static FacebookPublisherUIPlugin getInstance() {
		return instance;
	}
}
