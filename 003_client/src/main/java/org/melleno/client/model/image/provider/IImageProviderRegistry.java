package org.melleno.client.model.image.provider;

import java.io.File;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Registry for {@link IImageProvider}, used to return a File from the proper
 * provider implementation.
 * 
 * 
 * @see IImageProvider
 */
public interface IImageProviderRegistry {
    
    IImageProvider findImageProvider(IImageHandle imageHandle);
    
    /**
     * Returns a short-lived {@link File} object from the given handle.
     */
    File getImageFile(IImageHandle imageHandle);

}
