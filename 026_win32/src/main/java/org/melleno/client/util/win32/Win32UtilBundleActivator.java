/*
 * Tracks the running plugin in a static field so static callers can reach it, and resolves the URL
 * of an executable packaged inside the bundle. start must run before getInstance or the URL
 * lookup, or they throw. The URL is looked up once and then cached. A nested helper lets tests
 * inject the instance and the URL directly.
 */
package org.melleno.client.util.win32;

import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Win32UtilBundleActivator extends Plugin {

	/**
	 * Non-static, so setDeleteToRecycleBinExeUrl writes the field of the activator that created
	 * the helper, while setInstance replaces the shared static instance.
	 */
	public class InnerTestHelper {
		
		public void setDeleteToRecycleBinExeUrl(URL exeUrl) {
			deleteToRecycleBinExeUrl = exeUrl;
		}
		
		public void setInstance(Win32UtilBundleActivator bundleInstance) {
			Win32UtilBundleActivator.bundleInstance = bundleInstance;
		}
		
		public String getDeleteToRecycleBinExeResourcePath() {
			return DeleteToRecycleBinExeResourcePath;
		}
	}

	private static final String DeleteToRecycleBinExeResourcePath = "/DeleteToRecycleBin.exe";
	private static Win32UtilBundleActivator bundleInstance;
	private BundleContext bundleContext;
	private URL deleteToRecycleBinExeUrl;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		bundleContext = context;
		bundleInstance = this;
	}

	private static void checkStarted() {
		if (bundleInstance == null) {
			throw new RuntimeException("Bundle not yet started.");
		}
	}
	
	public static Win32UtilBundleActivator getInstance() {
		checkStarted();
		return bundleInstance;
	}

	/**
	 * Synchronized so concurrent first calls store one URL; a URL injected through the helper
	 * skips the bundle lookup.
	 */
	public synchronized URL getDeleteToRecycleBinExeUrl() {
		if (deleteToRecycleBinExeUrl == null) {
			deleteToRecycleBinExeUrl = getExeUrl(DeleteToRecycleBinExeResourcePath);
		}
		return deleteToRecycleBinExeUrl;
	}
	
	private URL getExeUrl(String resource) {
		checkStarted();
		
		Bundle bundle = bundleContext.getBundle();
		// A null result means the path is absent from the bundle, and it becomes an exception
		// naming the bundle id.
		URL url = bundle.getEntry(resource);

		if (url == null) {
			throw new RuntimeException("Failed to find external exe at resource path: " + resource
					+ "  of bundle: " + bundle.getBundleId());
		}
		
		return url;
	}
	
	public InnerTestHelper createInnerTestHelper() {
		return new InnerTestHelper();
	}
}
