/*
 * For each handle, drops its rendered-image cache entries, then removes the image from the model
 * in a transaction. When delete is set, it also deletes the file whose full name the model removal
 * returns, preferring the recycle bin when the file service supports it. The cache step and the
 * model step sit in separate try blocks, so a cache failure does not stop the removal, and a
 * failure on one handle is logged without stopping the rest. Progress advances one unit per handle
 * whether or not it succeeded, and the job returns OK in every case.
 */
package org.melleno.client.jobs;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.core.bootstrap.file.IFileService;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveOrDeleteImagesJob extends PGJob {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    private List<IImageHandle> handles;
    /**
     * When true, the backing file is deleted as well as the model entry.
     */
    private boolean delete = false;

    /**
     * Remove or delete a list of image handles from the model and the rendered image cache.
     * 
     * @param handles the Image Handles to delete
     * @param delete <code>true</code> iff the file should also be deleted, otherwise it is only removed from the model.
     */
    public RemoveOrDeleteImagesJob(List<IImageHandle> handles, boolean delete) {
        super(delete ? "Deleting photos..." : "Removing photos...");
        this.handles = handles;
        this.delete = delete;
    }

    @Override
    protected IStatus runImpl(IProgressMonitor monitor) {
        if (monitor != null) {
            // Total work equals the handle count, so handles must not be null.
            monitor.beginTask(delete ? "Deleting photos" : "Removing photos", handles.size());
        }

        for (IImageHandle handle : handles) {
            try {
                removeRenderedImages(handle);
            } catch (Exception e) {
                log.error("Failed to delete "
                        + IRenderedImageCache.class.getSimpleName()
                        + " entry for image handle "
                        + handle
                        + ". Cause: "
                        + e);
                log.error(e.getMessage(), e);
            }

            try {
                // The file is deleted only after the model removal returns its name; if the
                // removal throws, the file is left alone.
                String fullFilename = removeImageFromModel(handle);
                if (delete) {
                    deleteFile(fullFilename);
                }
            } catch (Exception e) {
                log.error("Failed to remove/delete image with handle " + handle + ". Cause: " + e, e);
            }

            if (monitor != null) {
                monitor.worked(1);
            }
        }

        return Status.OK_STATUS;
    }

    private String removeImageFromModel(final IImageHandle handle) {
        // Runs the removal inside a transaction and passes the removeImage result back as the full
        // filename.
        return PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<String>() {

            @Override
            public String doInTransaction(IModel model) {
                IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
                return imageManager.removeImage(handle);
            }

        });
    }

    private static void deleteFile(String fullFilename) {
        // A null name from removeImage means there is no file to delete.
        if (fullFilename == null) {
            return;
        }

        File file = new File(fullFilename);
        IFileService fileService = PGBootstrap.getInstance().getFileService();

        // The recycle bin is used whenever the file service reports support for it; otherwise the
        // file is deleted directly.
        if (fileService.isDeleteToRecycleBinSupported()) {
            fileService.deleteToRecycleBin(file);
        } else {
            fileService.deleteFile(file);
        }
    }

    private static void removeRenderedImages(IImageHandle handle) {
        IRenderedImageCache imageCache = PGCore.getInstance().getRenderedImageCache();
        // Passes true here, whereas the revert job passes false to the same call.
        imageCache.removeAllImages(handle, true);
    }

}
