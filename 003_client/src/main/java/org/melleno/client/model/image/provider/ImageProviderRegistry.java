package org.melleno.client.model.image.provider;

import java.io.File;

import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Registry for {@link IImageProvider} implementations, used to return a File from the proper
 * provider implementation based on the input {@link IImageHandle} type. Core providers are
 * created during initialization.
 * <p> 
 * !!! This class is *thread-safe* !!!
 * 
 * @see IImageProvider
 * @see FilesystemImageProvider
 * @see DbImageProvider
 */
public class ImageProviderRegistry implements IImageProviderRegistry {
    
    private IImageProvider filesystemProvider = new FilesystemImageProvider();
    private IImageProvider dbProvider = new DbImageProvider();
    
    @Override
    public IImageProvider findImageProvider(IImageHandle imageHandle) {
        if (imageHandle instanceof IDecoratedImageHandle) {
            // if given a decorated image handle, navigate to the underlying handle
            imageHandle = ((IDecoratedImageHandle) imageHandle).getImageHandle();
        }
        if (imageHandle instanceof FilesystemImageHandle) {
            return filesystemProvider;
        } else if (imageHandle instanceof DbImageHandle) {
            return dbProvider;
        }
        return null;
    }
    
    @Override
    public File getImageFile(IImageHandle imageHandle) {
        File file = null;
        IImageProvider provider = findImageProvider(imageHandle);
        if (provider != null) {
            file = provider.getImageFile(imageHandle);
        }
        return file;
    }

}
