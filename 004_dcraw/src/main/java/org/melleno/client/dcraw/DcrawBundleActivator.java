/*
 * Tracks the started plugin in a static field and resolves, once per instance, the URL of the
 * dcraw.exe entry packaged in its bundle. start must run before getInstance or getDcrawExeUrl,
 * which otherwise throw a RuntimeException; an inner helper lets tests overwrite the cached URL
 * and the static instance.
 */
package org.melleno.client.dcraw;

import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Activated by the container.
 */
public class DcrawBundleActivator extends Plugin {

	private static DcrawBundleActivator bundleInstance;

	private BundleContext bundleContext;

	private static final String DcrawExeResourcePath = "/dcraw.exe";

	private URL dcrawUrl;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		bundleContext = context;
		// Assigned after bundleContext, so a passing started check implies the context is set.
		bundleInstance = this;
	}
	
	private static void checkStarted() {
		if (null == bundleInstance) {
			throw new RuntimeException("Bundle not yet started.");
		}
	}

	public static DcrawBundleActivator getInstance() {
		checkStarted();
		return bundleInstance;
	}

	public synchronized URL getDcrawExeUrl() {
		// Once a URL is cached, even one set by a test, the bundle lookup and the started check
		// are skipped.
		if (null == dcrawUrl) {
			checkStarted();
			final Bundle bundle = bundleContext.getBundle();
			final URL url = bundle.getEntry(DcrawExeResourcePath);
			// getEntry gives null when the bundle holds no such entry.
			if (null == url) {
				throw new RuntimeException(
						"Failed to find dcraw at resource path: " + DcrawExeResourcePath + "  of bundle: " + bundle.getBundleId());
			}
			dcrawUrl = url;
		}
		return dcrawUrl;
	}

	// Gives tests access to internal state.
	public class InnerTestHelper {

		public void setDcrawUrl(URL dcrawUrl) {
			DcrawBundleActivator.this.dcrawUrl = dcrawUrl;
		}

		public void setInstance(DcrawBundleActivator bundleInstance) {
			DcrawBundleActivator.bundleInstance = bundleInstance;
		}

		public String getDcrawExeResourcePath() {
			return DcrawExeResourcePath;
		}

	}

	public InnerTestHelper createInnerTestHelper() {
		return new InnerTestHelper();
	}
}
