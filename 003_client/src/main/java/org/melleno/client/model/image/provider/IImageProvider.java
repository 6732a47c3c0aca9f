package org.melleno.client.model.image.provider;

import java.io.File;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Returns {@link File}s from {@link IImageHandle}s.  The {@link IImageProvider} returns
 * a short-lived {@link File} object or null, if one cannot be found.
 * 
 */
public interface IImageProvider {
    
    public File getImageFile(IImageHandle imageHandle);
}
