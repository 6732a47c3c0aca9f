package org.melleno.client.model.image.provider;

import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageFileInfo;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Retrieves {@link File}s from image versions that are both managed by and pointed to by the database.
 * <p> 
 * !!! This class is *thread-safe* !!!
 * 
 * @see ImageProviderRegistry
 * @see IImageProvider
 */
public class DbImageProvider implements IImageProvider {

    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns a short-lived {@link File} object from the given handle. Note that the handle is
     * assumed to be a {@link DbImageHandle}. If not, an exception will be thrown. If no file
     * path can be found for the handle, null is returned.
     */
    @Override
    public File getImageFile(IImageHandle imageHandle) {
        if (imageHandle instanceof IDecoratedImageHandle) {
            // if given a decorated image handle, navigate to the underlying handle
            imageHandle = ((IDecoratedImageHandle) imageHandle).getImageHandle();
        }
        if (!(imageHandle instanceof DbImageHandle)) {
            throw new PGException("ImageHandle was the wrong type: " +
                    (imageHandle != null ? imageHandle.getClass() : null) +
                    "  Expected: " + DbImageHandle.class.getSimpleName());
        }
        DbImageHandle dbImageHandle = (DbImageHandle) imageHandle;
        final long imageId = dbImageHandle.getImageId();
        String _filePath = null;
        
        try {
            // Run query in tx to look up IImage object and extract file path, then return
            IModel model = PGCore.getInstance().getModel();
            _filePath = model.doInTransaction(new ITransactionalWorkTyped<String>() {
                @Override
                public String doInTransaction(IModel model) {
                    String filePath = findFilePath(imageId, model);
                    return filePath;
                }
            });
        } catch (RuntimeException ex) {
            logger.error(" getImageFile(): exception while retrieving file path for image handle: " + imageHandle, ex);
        }
        
        final String filePath = _filePath;
        
        return (filePath != null) ? new File(filePath) : null;
    }

    @Transactional(propagation = Propagation.MANDATORY)
    private String findFilePath(long imageId, IModel model) {
        IImageManager imageManager = model.getImageManager();
        IImage image = imageManager.findImage(imageId);
        if (null == image) {
            logger.debug("Image version with id [ {} ] could not be found. Image file path thus could not be provided.", imageId);
            return null;
        }
        
        IImageFileInfo fileInfo = image.getImageFileInfo();
        String filePath = fileInfo.getFilePath();
        return filePath;
    }
    
    
}
