/*
 * Adds setters to the load parameter, so callers can choose which parts dcraw produces and whether
 * 16-bit or TIFF output is used.
 */
package org.melleno.client.service.dcraw;

public interface ILoadRawImageParameterMutable extends ILoadRawImageParameter {

    void setLoadingMetadata(boolean loadingMetadata);
    
	void setLoadingPixelData(boolean loadingPixelData);
	
	void setLoadingEmbeddedThumbnail(boolean loadingEmbeddedThumbnail);
	
	void setLoading16BitsPerChannel(boolean loading16BitsPerChannel);
	
	void setOutputTiff(boolean outputTiff);
	
}
