package org.melleno.client.ui.imaging;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.melleno.client.ui.imaging";

	//The shared instance
	private static Activator plugin;

	
    public void start(BundleContext context) throws Exception {
  		super.start(context);
		// The shared instance is set only after super.start succeeds, so getDefault() returns null
		// before start and after stop.
		plugin = this;
    }

    
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
	}

    
    /**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// This literal matches PLUGIN_ID; keep the two equal when either changes.
		return imageDescriptorFromPlugin("org.melleno.client.ui.imaging", path);
	}
}
