package org.melleno.client.exiftool;

import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ExifToolBundleActivator extends Plugin {
	////////////////////////////////////////////////////////////////////////////
	//  CONSTANTS AND ENUMS
	////////////////////////////////////////////////////////////////////////////
	
	/** The resource path of the exiftool executable within the bundle. */
	private static final String ExifToolExeResourcePath = "/exiftool.exe";
	
	
	////////////////////////////////////////////////////////////////////////////
	//  STATIC FIELDS
	////////////////////////////////////////////////////////////////////////////

	/** A reference to the single instance of our Activator, set when the bundle is started. */
	private static ExifToolBundleActivator bundleInstance;
	
	
	////////////////////////////////////////////////////////////////////////////
	//  MEMBER FIELDS
	////////////////////////////////////////////////////////////////////////////
	
	/** A reference to the BundleContext that was passed in on start, or null if the bundle has not been started. */
	private BundleContext bundleContext;
	
	/** Cached URL of the exiftool executable entry. */
	private URL exifToolUrl;
	
	////////////////////////////////////////////////////////////////////////////
	//  PUBLIC METHODS
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		bundleContext = context;
		
		bundleInstance = this;
	}
	
	/**
	 * Make sure the bundle instance has been started and throw a runtime
	 * exception if not.
	 */
	private static void checkStarted() {
		if (bundleInstance == null) {
			throw new RuntimeException("Bundle not yet started.");
		}
	}

	public static ExifToolBundleActivator getInstance() {
		checkStarted();
		return bundleInstance;
	}

	/**
	 * Gets the URL for the exiftool executable built into the bundle. The
	 * entry is looked up once and cached; a runtime exception is thrown if
	 * the bundle has not been started or the entry is missing.
	 * 
	 * @return The URL of the exiftool bundle entry.
	 */
	public synchronized URL getExifToolExeUrl() {
		if (exifToolUrl == null) {
			checkStarted();
			Bundle bundle = bundleContext.getBundle();
			URL url = bundle.getEntry(ExifToolExeResourcePath);
			if (url == null) {
				throw new RuntimeException("Failed to find exiftool at resource path: " + ExifToolExeResourcePath + " "
						+ " of bundle: " + bundle.getBundleId());
			}
			exifToolUrl = url;
		}
		return exifToolUrl;
	}
	
	/** Creates a helper that lets tests set the activator's internal state. */
	public InnerTestHelper createInnerTestHelper() {
		return new InnerTestHelper();
	}
	
	////////////////////////////////////////////////////////////////////////////
	//  INNER CLASSES
	////////////////////////////////////////////////////////////////////////////
	
	public class InnerTestHelper {
		public void setExifToolUrl(URL exifToolUrl) {
			ExifToolBundleActivator.this.exifToolUrl = exifToolUrl;
		}
		public void setInstance(ExifToolBundleActivator bundleInstance) {
			ExifToolBundleActivator.bundleInstance = bundleInstance;
		}
		public String getExifToolExeResourcePath() {
			return ExifToolExeResourcePath;
		}
	}
}
