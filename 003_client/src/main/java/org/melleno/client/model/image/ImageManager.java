/*
 * Looks up and removes images through the image and file-info DAOs, which are supplied through
 * setters. findImage accepts either an id or a handle. Decorated handles are unwrapped first, and
 * only database handles resolve. removeImage deletes the image's spec, keywords and row, deletes
 * its file info when the image is its only user, and queues an ImageDeletedModelDelta. It returns
 * the file path whose record was removed, or null.
 */
package org.melleno.client.model.image;

import java.util.Arrays;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.delta.ImageDeletedModelDelta;
import org.melleno.client.model.image.dao.ImageDao;
import org.melleno.client.model.image.dao.ImageFileInfoDao;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.IImageKeywordManager;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ImageManager implements IImageManager {

	private ImageDao imageDao;
	
	private ImageFileInfoDao imageFileInfoDao;
	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IImage findImage(long imageId) {
		return imageDao.findById(imageId);
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public List<Long> listAllImageIds() {
		// Arrays.asList wraps the DAO's array in a fixed-size list, so callers cannot add or
		// remove entries.
		return Arrays.asList(imageDao.listAllImageIds());
	}
	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public List<IDecoratedImageHandle> listAllDecoratedImageHandles() {
		return imageDao.listAllDecoratedImageHandles();
	}
	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IImage findImage(IImageHandle imageHandle) {
		PGAssert.assertNotNullParameter("imageHandle", imageHandle);
		// Unwrapping first lets a decorated database handle resolve the same way a plain one does.
		if (imageHandle instanceof IDecoratedImageHandle) {
			imageHandle = ((IDecoratedImageHandle) imageHandle).getImageHandle();
		}
		// Handles of any other kind are not looked up, and the method returns null.
		if (!(imageHandle instanceof DbImageHandle)) {
			return null;
		}
		return findImage(((DbImageHandle) imageHandle).getImageId());
	}
	
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public String removeImage(IImageHandle imageHandle) {
        String deletedFilePath = null;
        
        // Find the image
        IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
        IImage image;
        if ((image = imageManager.findImage(imageHandle)) == null) {
            return null;
        }
        
        IImageFileInfo imageFileInfo = image.getImageFileInfo();
        // The path is captured before anything is deleted so it can still be returned after the
        // file info record is gone.
        String path = (imageFileInfo != null)
                ? imageFileInfo.getFilePath() : null;
        
        // delete associated image spec
        image.deleteImageSpec();
        
        // remove the keywords
        IImageKeywordManager imageKeywordManager = PGCore.getInstance().getModel().getImageKeywordManager();
        imageKeywordManager.removeKeywords(image);
        
        // delete the ImageFileInfo, if it is no longer used.
        if (imageFileInfo != null) {
            IImage[] images = imageFileInfo.listImages();
            // The image is still stored at this point, so a count of one is taken to mean only
            // this image uses the file info. For example, if two images share one file, the record
            // is kept and the method returns null.
            if (images.length == 1) {
                imageFileInfoDao.delete(imageFileInfo);
                deletedFilePath = path;
            }
        }
        
        // delete the image
        imageDao.delete(image);

        // send delta
        ImageDeletedModelDelta imgDelta = new ImageDeletedModelDelta(imageHandle);
        PGCore.getInstance().getModel().addPendingModelDelta(imgDelta);

        return deletedFilePath;
    }

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void removeAllImages() {
		// Ids are listed up front and each image is looked up again, skipping ids that no longer
		// resolve. Every removal queues its own delta.
		for (Long imageId : listAllImageIds()) {
			IImage image = findImage(imageId);
			if (image != null) {
				this.removeImage(new DbImageHandle(image));
			}
		}
	}

	public void setImageDao(ImageDao imageDao) {
		this.imageDao = imageDao;
	}

	public void setImageFileInfoDao(ImageFileInfoDao imageFileInfoDao) {
		this.imageFileInfoDao = imageFileInfoDao;
	}

}
