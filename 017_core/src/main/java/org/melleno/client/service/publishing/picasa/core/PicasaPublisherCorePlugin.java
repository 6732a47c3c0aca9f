/*
 * OSGi plugin activator that records itself as a static singleton when constructed, and on start
 * keeps the bundle context and registers a bundle listener for its own bundle.
 */
package org.melleno.client.service.publishing.picasa.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.melleno.client.PGCoreBundleListener;

public class PicasaPublisherCorePlugin extends Plugin {
    public static final String ID = "org.melleno.client.service.publishing.picasa.core";

    /**
     * Assigned in the constructor, so getInstance returns null until the framework has created the
     * plugin.
     */
    private static PicasaPublisherCorePlugin instance = null;

    private BundleContext bundleContext;

    public PicasaPublisherCorePlugin() {
        instance = this;
    }

    public static PicasaPublisherCorePlugin getInstance() {
        return instance;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Kept so getBundleContext can return it; before start runs it returns null.
        bundleContext = context;
        bundleContext.addBundleListener(new PGCoreBundleListener(getBundle()));
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }
}
