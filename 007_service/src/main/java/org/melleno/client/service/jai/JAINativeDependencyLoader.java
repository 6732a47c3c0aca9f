/*
 * Loads the JAI and Image I/O native libraries in a fixed order, then has ImageIO rescan for
 * plugins.
 */
package org.melleno.client.service.jai;

import javax.imageio.ImageIO;

public class JAINativeDependencyLoader {

    
    public void load() {

		String[] nativeLibraries = {
				"mlib_jai",
				"mlib_jai_mmx",
				"mlib_jai_util",
				"clib_jiio",
				"clib_jiio_sse2",
				"clib_jiio_util",
		};
			
		
		for (String libName : nativeLibraries) {
			try {
					System.loadLibrary(libName);
			} catch (LinkageError e) {
				System.err.println(this.getClass().getSimpleName() + ": Failed to load native library: " + libName);
				throw e;
			}
		}

		ImageIO.scanForPlugins();
			
	}		


}
