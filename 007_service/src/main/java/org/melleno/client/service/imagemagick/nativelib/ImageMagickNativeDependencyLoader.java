package org.melleno.client.service.imagemagick.nativelib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageMagickNativeDependencyLoader {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	    
    /**
     * NOTE: For Windows,  required for the JMagick bindings.
     */
    public void load() {

		// Hack to load to sequence of libraries (in correct order) in Windows
    	
		String[] libNames = { 
        		"msvcr71",
        		"msvcp71",
        		"mfc71",
        		"X11",
        		"Xext",

        		"CORE_RL_bzlib_",
        		"CORE_RL_jbig_",
        		"CORE_RL_jp2_",
	    		"CORE_RL_jpeg_",
	    		"CORE_RL_lcms_",
        		"CORE_RL_libxml_",
	    		"CORE_RL_zlib_",
        		"CORE_RL_tiff_",
        		"CORE_RL_png_",
        		"CORE_RL_ttf_",		// freetype
        		"CORE_RL_xlib_",
        		"CORE_RL_magick_",

        		"jmagick"
        };     		
		
		
		for(String libName:libNames ){
			if(log.isDebugEnabled()){
				log.debug("Calling loadLibrary on: " + libName);
			}
			
			try {
				System.loadLibrary(libName);
			}
			catch (LinkageError e) {
				log.error(this.getClass().getSimpleName() + ": Failed to load native library: " + libName, e);
				throw e;
			}
		}

				
    	// Libraries are already loaded above, so JMagick must not load them itself.
		System.setProperty("jmagick.bypassloadlibrary", "true");
			
	}

}
