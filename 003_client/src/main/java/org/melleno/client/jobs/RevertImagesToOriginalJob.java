/*
 * For each handle, reverts the image to its original and then refreshes everything cached for it.
 * A decorated handle is first unwrapped; if the inner handle is database-backed, the stored image
 * is found by id and reverted inside a model transaction. After that, every handle,
 * database-backed or not, has its image-service cache entry cleared, its rendered images removed
 * and its original thumbnail regenerated, using the handle as passed in. Each handle runs in its
 * own try block, so a failure is logged and the loop moves on. Progress advances one unit per
 * handle, and the job always returns OK.
 */
package org.melleno.client.jobs;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reverts images to their original state. Thumbnails of the reverted images will be regenerated.
 * 
 */
public class RevertImagesToOriginalJob extends PGJob {

    Logger log = LoggerFactory.getLogger(this.getClass());

    private List<IImageHandle> handles;

    public RevertImagesToOriginalJob(List<IImageHandle> handles) {
        super("Reverting to original...");
        this.handles = handles;
    }

    @Override
    protected IStatus runImpl(IProgressMonitor monitor) {
        // handles must be non-null, since its size is read here and again for the progress total.
        log.debug("Reverting {} images to originals", handles.size());
        if (monitor != null) {
            monitor.beginTask("Reverting to original", handles.size());
        }

        for (IImageHandle handle : handles) {
            try {
                log.debug("Reverting {} to original.", handle);

                IImageHandle imageHandle = handle;
                // A decorated handle wraps another handle; only the wrapped one is tested for
                // database backing.
                if (imageHandle instanceof IDecoratedImageHandle) {
                    imageHandle = ((IDecoratedImageHandle)imageHandle).getImageHandle();
                }

                // Handles that are not database-backed skip the revert but still go through the
                // cache and thumbnail steps below.
                if (imageHandle instanceof DbImageHandle) {
                    // Final copies are needed so the anonymous transaction class can capture them.
                    final IImageHandle handle2 = imageHandle;
                    final long imageId = ((DbImageHandle)imageHandle).getImageId();
                    PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {

                        @Override
                        public void doInTransaction(IModel model) {
                            IImageManager imageManager = model.getImageManager();
                            // A missing image only produces a warning and an early return from the
                            // transaction, so the cache steps below still run for this handle.
                            IImage image = imageManager.findImage(imageId);
                            if (image == null) {
                                log.warn("No image while reverting to original for image handle {}", handle2);
                                return;
                            }
                            image.revertToOriginal();
                        }
                    });
                }
                // These steps run after the database revert and use the original, possibly
                // decorated, handle rather than the unwrapped one.
                clearImageCache(handle);
                removeRenderedImages(handle);
                regenerateOriginalThumbnail(handle);

            } catch (Exception e) {
                // Don't let exceptions in one revert prevent others from trying...
                log.error("Exception while reverting " + handle + " to original.", e);
            }

            if (monitor != null) {
                monitor.worked(1);
            }
        }

        return Status.OK_STATUS;
    }

    /**
     * Holds the same logic as the inline block in runImpl: it unwraps a decorated handle, returns
     * for handles that are not database-backed, and otherwise reverts the image found by id inside
     * a transaction, warning if no image is found.
     */
    private void revertImageInDatabase(IImageHandle imageHandle) {
        if (imageHandle instanceof IDecoratedImageHandle) {
            imageHandle = ((IDecoratedImageHandle)imageHandle).getImageHandle();
        }
        if (!(imageHandle instanceof DbImageHandle)) {
            return;
        }
        final IImageHandle handle2 = imageHandle;
        final long imageId = ((DbImageHandle)imageHandle).getImageId();
        PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {

            @Override
            public void doInTransaction(IModel model) {
                IImageManager imageManager = model.getImageManager();
                IImage image = imageManager.findImage(imageId);
                if (image == null) {
                    log.warn("No image while reverting to original for image handle {}", handle2);
                    return;
                }
                image.revertToOriginal();
            }
        });
    }

    private static void regenerateOriginalThumbnail(IImageHandle handle) {
        IThumbnailProvider thumbnailProvider = PGCore.getInstance().getThumbnailProvider();
        // Rebuilds the thumbnail for the handle from the original image through the shared
        // thumbnail provider.
        thumbnailProvider.regenerateOriginalThumbnail(handle);
    }

    private static void clearImageCache(IImageHandle handle) {
        // Drops the image service's cached entry for this handle.
        PGCore.getInstance().getImageService().clearCacheEntry(handle);
    }

    private static void removeRenderedImages(IImageHandle handle) {
        IRenderedImageCache imageCache = PGCore.getInstance().getRenderedImageCache();
        // Passes false here, whereas the remove/delete job passes true to the same call.
        imageCache.removeAllImages(handle, false);
    }

}
