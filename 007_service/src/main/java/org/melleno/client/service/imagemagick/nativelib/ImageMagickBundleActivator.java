/*
 * An OSGi plugin activator that, on start, stores its BundleContext and itself as a static
 * instance. It then lazily resolves and caches URLs for the convert and identify executables kept
 * as entries at the bundle root. getInstance and the URL lookup throw a RuntimeException until
 * start has run. The inner helper lets tests overwrite the cached URLs and the static instance,
 * and read the resource paths.
 */
package org.melleno.client.service.imagemagick.nativelib;

import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ImageMagickBundleActivator extends Plugin {

	private static final String ConvertExeResourcePath = "/convert.exe";
	private static final String IdentifyExeResourcePath = "/identify.exe";

	private static ImageMagickBundleActivator bundleInstance;
	private BundleContext bundleContext;
	private URL convertExeUrl;
	private URL identifyExeUrl;

	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		this.bundleContext = context;
		
		// The static instance is published after the context is stored, so a caller that passes
		// checkStarted finds bundleContext already set.
		bundleInstance = this;
	}

	private static void checkStarted() {
		if (bundleInstance == null) {
			throw new RuntimeException("Bundle not yet started.");
		}
	}


	public static ImageMagickBundleActivator getInstance () {
		checkStarted();
		return bundleInstance;
	}
	
	
	/**
	 * Synchronized so that concurrent first calls share one cached URL. If the entry is missing,
	 * getExeUrl throws and the field stays null, so the next call tries again.
	 */
	public synchronized URL getConvertExeUrl() {

		if (convertExeUrl == null) {
			this.convertExeUrl = getExeUrl(ConvertExeResourcePath);
		}
		
		return this.convertExeUrl;
	}


	public synchronized URL getIdentifyExeUrl() {
		if (identifyExeUrl == null) {
			this.identifyExeUrl = getExeUrl(IdentifyExeResourcePath);
		}
		
		return identifyExeUrl;
	}


	/**
	 * Bundle.getEntry looks in the bundle's own content rather than its class path. A missing file
	 * is reported with the path and the bundle id.
	 */
	private URL getExeUrl(String resource) {
		
		checkStarted();

		Bundle bundle = bundleContext.getBundle();
			
		URL url = bundle.getEntry(resource);

		if (url == null) {
			throw new RuntimeException("Failed to find external exe at resource path: " + resource + 
										"  of bundle: " + bundle.getBundleId());
		}
		
		return url;
	}

	
	public InnerTestHelper createInnerTestHelper() {
		return new InnerTestHelper();
	}
	
	
	public class InnerTestHelper {
		
		/**
		 * Once a non-null URL is set here, the getter returns it without consulting the bundle.
		 */
		public void setConvertExeUrl(URL dcrawUrl) {
			ImageMagickBundleActivator.this.convertExeUrl = dcrawUrl;
		}


		public void setIdentifyExeUrl(URL dcrawUrl) {
			ImageMagickBundleActivator.this.identifyExeUrl = dcrawUrl;
		}

		public void setInstance(ImageMagickBundleActivator bundleInstance) {
			ImageMagickBundleActivator.bundleInstance = bundleInstance;
		}

		
		public String getConvertExeResourcePath() {
			return ImageMagickBundleActivator.ConvertExeResourcePath;
		}
		
		
		public String getIdentifyExeResourcePath() {
			return ImageMagickBundleActivator.IdentifyExeResourcePath;
		}
	}

}
