package org.melleno.client.service.dcraw;

/**
 * Immutable parameter for loading raw image.
 */
public interface ILoadRawImageParameter {

    boolean isLoadingMetadata();
	
	boolean isLoadingPixelData();
	
	boolean isLoadingEmbeddedThumbnail();
	
	boolean isLoading16BitsPerChannel();
	
	boolean isOutputTiff();
	
}
