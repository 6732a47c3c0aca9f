/*
 * Mutable holder of the flags that DcrawService reads to decide which dcraw passes to run and
 * which command options to add. Instances are handed out by createLoadRawImageParameter.
 */
package org.melleno.client.service.dcraw;

public class LoadRawImageParameter implements ILoadRawImageParameterMutable {

    private boolean loadingMetadata = false;
    
	/**
	 * The defaults request pixel data only, so a fresh instance passes the service's checks.
	 * Enabling the thumbnail also needs this flag switched off, because the service rejects both
	 * together.
	 */
	private boolean loadingPixelData = true;
	
	private boolean loadingEmbeddedThumbnail = false;
	
	private boolean loading16BitsPerChannel = false;
	
	/**
	 * When set, the service adds -T so dcraw writes TIFF output.
	 */
	private boolean outputTiff = false;
	
	public LoadRawImageParameter() {
	}
	
    public boolean isLoadingMetadata() {
        return loadingMetadata;
    }
    
    public void setLoadingMetadata(boolean loadingMetadata) {
        this.loadingMetadata = loadingMetadata;
    }
    
    public boolean isLoadingPixelData() {
		return loadingPixelData;
	}

	@Override
	public void setLoadingPixelData(boolean loadingPixelData) {
		this.loadingPixelData = loadingPixelData;
	}

	public boolean isLoadingEmbeddedThumbnail() {
		return loadingEmbeddedThumbnail;
	}

	@Override
	public void setLoadingEmbeddedThumbnail(boolean loadingEmbeddedThumbnail) {
		this.loadingEmbeddedThumbnail = loadingEmbeddedThumbnail;
	}

	public boolean isLoading16BitsPerChannel() {
		return loading16BitsPerChannel;
	}

	@Override
	public void setLoading16BitsPerChannel(boolean loading16BitsPerChannel) {
		this.loading16BitsPerChannel = loading16BitsPerChannel;
	}

	public boolean isOutputTiff() {
		return outputTiff;
	}

	@Override
	public void setOutputTiff(boolean outputTiff) {
		this.outputTiff = outputTiff;
	}

}
