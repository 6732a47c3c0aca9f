/*
 * On start, records the bundle context and a static singleton; callers then fetch the instance and
 * lazily resolve, once, the URL of the executable at the bundle root. Accessors throw until start
 * has run. An inner helper lets tests replace the cached URL and the singleton.
 */
package org.melleno.client.jhead;

import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Provides convenient access to the jhead.exe located in this plugin's root.
 */
public class JheadBundleActivator extends Plugin {
    private BundleContext bundleContext;
    private URL jheadUrl;
    /**
     * Set only by start or the test helper, so getInstance throws until the framework has started
     * this bundle.
     */
    private static JheadBundleActivator bundleInstance;
    private static final String JheadExeResourcePath = "/jhead.exe";

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        bundleContext = context;
        bundleInstance = this;
    }

    private static void checkStarted() {
        if (bundleInstance == null) {
            throw new RuntimeException("Bundle not yet started.");
        }
    }

    public static JheadBundleActivator getInstance() {
        checkStarted();
        return bundleInstance;
    }

    /**
     * Synchronized so concurrent first calls look up and cache the entry once; a missing entry
     * throws before caching, so a later call tries again.
     */
    public synchronized URL getJheadExeUrl() {
        if (jheadUrl == null) {
            checkStarted();
            final Bundle bundle = bundleContext.getBundle();
            final URL url = bundle.getEntry(JheadExeResourcePath);            
            if(url == null) {
                throw new RuntimeException("Failed to find jhead at resource path: " + JheadExeResourcePath + "  of bundle: " + bundle.getBundleId());
            }
            this.jheadUrl = url;
        }
        return jheadUrl;
    }
    
    public InnerTestHelper createInnerTestHelper() {
        return new InnerTestHelper();
    }
    
    public class InnerTestHelper {
        public void setJheadUrl(final URL jheadUrl) {
            // Once this is non-null, getJheadExeUrl returns it without checking start or reading
            // the bundle.
            JheadBundleActivator.this.jheadUrl = jheadUrl;
        }
        public void setInstance(final JheadBundleActivator bundleInstance) {
            JheadBundleActivator.bundleInstance = bundleInstance;
        }
        public String getJheadExeResourcePath() {
            return JheadExeResourcePath;
        }
    }
}
