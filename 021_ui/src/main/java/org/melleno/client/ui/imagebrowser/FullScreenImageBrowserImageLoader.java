/*
 * Loads the image shown in the full-screen browser in two stages. Opening an image asks the image
 * service for a high-priority preview sized to the pane, or to the screen bounds when the pane has
 * no size yet; a later call from zoomIn or the timer callback asks for the original. Results come
 * either straight from the service's container lookup or through the registered data listener, and
 * both paths end in applyImageContainer, which stores the image and gives the pane a rendering
 * controller for it. The lock keeps currentHandle, currentImage and currentQuality consistent
 * while their volatile modifier lets the listener check them without locking, and dispose stops
 * the timer thread and unregisters the listener.
 */
package org.melleno.client.ui.imagebrowser;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.locks.ReentrantLock;

import org.melleno.client.PGCore;
import org.melleno.client.common.IDisposable;
import org.melleno.client.common.ResettableTimerThread;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.imageservice.IImageDataListener;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.imageservice.LoadImagePriority;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.imagepane.ImagePane;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.IntermediaryImageRenderingController;
import org.melleno.client.ui.notification.NotificationPopupHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullScreenImageBrowserImageLoader implements IDisposable
{

   Logger logger = LoggerFactory.getLogger(this.getClass());

   private FullScreenImageBrowserController controller;

   /**
    * Set once the original has been requested or an original-quality image has been applied, and
    * cleared for each newly opened image, so the full-size request is made at most once per opened
    * image.
    */
   private volatile boolean fullSizeRequested;

   /**
    * Drives FullSizeImageTimerCallback; it is set to null in dispose, which is why
    * resetFullSizeTimer and startInitialImageFileLoading check it before resetting.
    */
   private ResettableTimerThread timerThread;

   private ImageBrowserImageDataListener imageDataListener;

   /**
    * Must be reentrant: requestFullSizeImage holds it while calling requestImageLoad, which locks
    * again, and requestImageLoad and applyImageContainer call setCurrentImage while holding it.
    */
   private ReentrantLock lock = new ReentrantLock();

   /**
    * Handle whose image is shown or being loaded; the listener drops every event for any other
    * handle.
    */
   volatile IImageHandle currentHandle;

   /**
    * Image and quality are always written together through setCurrentImage; a null image tells the
    * listener to accept the next image for the handle whatever its quality.
    */
   volatile java.awt.image.BufferedImage currentImage;

   volatile DisplayableImageQuality currentQuality;

   /**
    * Last handle reported as failing, so the error popup appears once per image; cleared when a
    * different handle is requested.
    */
   IImageHandle failedHandle;

   public FullScreenImageBrowserImageLoader(FullScreenImageBrowserController controller)
   {
      this.controller = controller;
      // The callback holds only this loader and calls requestFullSizeImage whenever the timer
      // thread runs it.
      timerThread = new ResettableTimerThread(new FullSizeImageTimerCallback(this), 1000L, false);
      timerThread.start();

      // listen for image data updates from the image service
      IImageService imageService = PGCore.getInstance().getImageService();
      imageDataListener = new ImageBrowserImageDataListener(this);
      // From here until dispose, image-data events from the service reach this loader, and the
      // listener filters them by handle.
      imageService.addImageDataListener(imageDataListener);
   }

   public void dispose()
   {
      if (timerThread != null)
      {
         timerThread.requestStop();
         timerThread = null;
      }

      IImageService imageService = PGCore.getInstance().getImageService();
      // Removes the listener registered in the constructor so no further image updates are applied
      // after disposal.
      imageService.removeImageDataListener(imageDataListener);

      logger.debug("Disposed");
   }

   private void resetFullSizeTimer()
   {
      if (timerThread != null) timerThread.resetTimer();
   }

   /**
    * This method should only be called when a new image is opened
    */
   public void startInitialImageFileLoading(IImageHandle imageHandle, IGalleryContentProvider contentProvider)
   {
      if (timerThread != null) timerThread.resetTimer();
      timerThread.stopTimer();

      // Clears the one-shot flag so the newly opened image can get its own original-size request.
      fullSizeRequested = false;

      // request an image whose dimensions fill the image pane
      ImagePane imagePane = getImagePaneController().getImagePaneAggregate().getImagePane();
      int paneWidth = imagePane.getWidth();
      int paneHeight = imagePane.getHeight();
      // if either of the dimensions are non-positive set the missing dimensions
      // from the graphics configuration bounds
      if (paneWidth <= 0 || paneHeight <= 0)
      {
         Rectangle screenSize = imagePane.getGraphicsConfiguration().getBounds();
         if (paneWidth <= 0 && screenSize.width > 0) paneWidth = screenSize.width;
         if (paneHeight <= 0 && screenSize.height > 0) paneHeight = screenSize.height;
      }
      PGSize requestedSize = new PGSize(paneWidth, paneHeight);
      // The first load for an image is a medium preview; the original follows only through
      // requestFullSizeImage.
      requestImageLoad(imageHandle, requestedSize, DisplayableImageQuality.PreviewMedium);
   }

   /**
    * Builds a high-priority load parameter, records the handle as current and, when the service
    * already returns a container, applies it at once; other results reach the loader through
    * ImageBrowserImageDataListener.
    */
   private void requestImageLoad(IImageHandle handle, PGSize requestedDisplayableImageSize,
      DisplayableImageQuality requestedDisplayableImageQuality)
   {
      if (logger.isDebugEnabled())
      {
         StringBuilder debug = new StringBuilder();
         debug.append("Requesting image file load for image handle: ");
         debug.append(handle);
         debug.append("  size: ");
         debug.append(requestedDisplayableImageSize);
         debug.append(" quality: ");
         debug.append(requestedDisplayableImageQuality);
         logger.debug(debug.toString());
      }

      IImageService imageService = PGCore.getInstance().getImageService();
      ILoadImageParameterMutable parameter =
         imageService.getLoadImageParameterFactory().createLoadImageParameter(handle);
      parameter.setRequestedDisplayableImageSize(requestedDisplayableImageSize);
      parameter.setRequestedDisplayableImageQuality(requestedDisplayableImageQuality);
      parameter.setLoadImagePriority(LoadImagePriority.High);

      lock.lock();
      try
      {
         // Moving to a different handle drops the old image and quality, so the listener takes the
         // first image of the new handle regardless of quality, and forgets the previous failure.
         if (currentHandle == null || !currentHandle.equals(handle))
         {
            // switching to a different image, so clear the current image data
            setCurrentImage(null, null);
            failedHandle = null;
         }

         // Set before the container lookup so listener events for this handle are accepted from
         // this point on.
         currentHandle = handle;

         IImageContainer container = imageService.getImageContainer(parameter);

         if (container != null)
         {
            applyImageContainer(container);
         }
      }
      finally
      {
         lock.unlock();
      }
   }

   private static void doNothing()
   {
      // do nothing
   }

   private void setCurrentImage(java.awt.image.BufferedImage image, DisplayableImageQuality quality)
   {
      lock.lock();
      try
      {
         currentImage = image;
         currentQuality = quality;
      }
      finally
      {
         lock.unlock();
      }
   }

   private ImagePaneController getImagePaneController()
   {
      return controller.getImagePaneController();
   }

   private PGSize getImagePaneSize()
   {
      ImagePane imagePane = getImagePaneController().getImagePaneAggregate().getImagePane();
      int paneWidth = imagePane.getWidth();
      int paneHeight = imagePane.getHeight();
      // if either of the dimensions are non-positive set the missing dimensions
      // from the graphics configuration bounds
      if (paneWidth <= 0 || paneHeight <= 0)
      {
         Rectangle screenSize = imagePane.getGraphicsConfiguration().getBounds();
         if (paneWidth <= 0 && screenSize.width > 0) paneWidth = screenSize.width;
         if (paneHeight <= 0 && screenSize.height > 0) paneHeight = screenSize.height;
      }
      PGSize requestedSize = new PGSize(paneWidth, paneHeight);
      return requestedSize;
   }

   /**
    * Load a full size image for the current image pane
    */
   public void requestFullSizeImage()
   {
      lock.lock();
      try
      {
         // Both early returns make this a no-op before any image is shown and after the first
         // request, so zoomIn and the timer callback can both call it freely.
         if (fullSizeRequested) return;
         // only request a full size image if an image has been loaded
         if (currentImage == null) return;
         fullSizeRequested = true;
         // Passes a null size with Original quality, so this load carries no pane-based size.
         requestImageLoad(currentHandle, null, DisplayableImageQuality.Original);
      }
      finally
      {
         lock.unlock();
      }
   }

   /**
    * Builds a debug line such as "Using image update for handle: h Dimensions: 4000x3000 Quality:
    * Original", leaving out the dimensions when the container has no displayable image.
    */
   private static String describeImageUpdate(IImageHandle loadingHandle, IImageContainer container, boolean consume)
   {
      StringBuffer buffer = new StringBuffer();
      if (consume)
      {
         buffer.append("Using");
      }
      else
      {
         buffer.append("Rejecting");
      }
      buffer.append(" image update for handle: ");
      buffer.append(loadingHandle);

      BufferedImage image = container.getDisplayableImage();
      if (image != null)
      {
         buffer.append(" Dimensions: ");
         buffer.append(image.getWidth());
         buffer.append("x");
         buffer.append(image.getHeight());
      }
      buffer.append(" Quality: ");
      buffer.append(container.getDisplayableImageQuality());

      return buffer.toString();

   }

   /**
    * Shows an error notification for an image that could not be loaded.
    *
    * @param handle
    *           the image handle that failed to load
    */
   private void showLoadFailure(IImageHandle handle)
   {
      // don't repeatedly notify for the same handle
      if (failedHandle != null && failedHandle.equals(handle)) return;

      // Recorded before the popup is built so later failures for the same handle show nothing
      // until a different image is requested.
      failedHandle = handle;

      NotificationPopupHelper popupHelper = new NotificationPopupHelper();
      String messageType = "Error";

      StringBuffer message = new StringBuffer();
      message.append("Failed to load photo: ");
      // Falls back to "[unknown]" when the handle or its name is null.
      if (handle != null && handle.getName() != null)
      {
         message.append(handle.getName());
      }
      else
      {
         message.append("[unknown]");
      }

      popupHelper.setEffectiveDelayClose(5000);
      popupHelper.simpleNotificationPopup(messageType, message.toString());
   }

   /**
    * Applies only containers with a displayable image; the image is fetched again under the lock,
    * and a null there is logged as a warning and skipped.
    */
   private void applyImageContainer(IImageContainer container)
   {
      if (container != null && container.getDisplayableImage() != null)
      {
         // Every applied image resets the timer that drives FullSizeImageTimerCallback.
         timerThread.resetTimer();

         lock.lock();
         try
         {
            BufferedImage bufferedImage = container.getDisplayableImage();
            if (bufferedImage == null)
            {
               logger.warn("The displayable image was null in ImageContainer: {}", container);
               return;
            }

            setCurrentImage(bufferedImage, container.getDisplayableImageQuality());

            IntermediaryImageRenderingController renderingController =
               new IntermediaryImageRenderingController(bufferedImage, getImagePaneController().getImagePaneGeometry());
            ImagePaneController controller = getImagePaneController();
            // The pane controller receives a rendering controller for this image, built with the
            // pane's current geometry and tied to currentHandle.
            controller.setRenderingController(currentHandle, renderingController);

            // the original is already shown, so no full size request is needed
            if (currentQuality != null && currentQuality.equals(DisplayableImageQuality.Original))
            {
               fullSizeRequested = true;
            }
         }
         finally
         {
            lock.unlock();
         }
      }
   }

   /**
    * Timer callback that asks for the original; requestFullSizeImage itself decides whether a
    * request is still needed.
    */
   private static class FullSizeImageTimerCallback implements Runnable
   {

      private FullScreenImageBrowserImageLoader loader;

      FullSizeImageTimerCallback(FullScreenImageBrowserImageLoader loader)
      {
         this.loader = loader;
      }

      @Override
      public void run()
      {
         loader.requestFullSizeImage();
      }

   }

   /**
    * Receives image-data events from the image service and passes on only images for currentHandle
    * that may replace what is shown.
    */
   private static class ImageBrowserImageDataListener implements IImageDataListener
   {

      final FullScreenImageBrowserImageLoader loader;

      ImageBrowserImageDataListener(FullScreenImageBrowserImageLoader loader)
      {
         this.loader = loader;
      }

      public void onImageDataAvailable(IImageData imageData, ILoadImageParameter parameter)
      {
         IImageContainer container = imageData.getImageContainer();
         if (container == null) return;

         // Events arriving before any image has been requested, or for another handle, are
         // ignored.
         if (loader.currentHandle == null) return;

         if (!loader.currentHandle.equals(imageData.getImageHandle())) return;

         boolean consume = false;
         BufferedImage bi = container.getDisplayableImage();
         if (bi != null)
         {
            // Worked case: with nothing shown, any image is taken; once a PreviewMedium image is
            // shown, a later container is taken only if isEqualOrBetterQuality holds against it,
            // and a container with null quality is taken with a warning.
            if (loader.currentImage == null)
            {
               consume = true;
            }
            else
            {
               // if this image is an equal or better
               // quality to the current image, we can
               // safely use it in the current image panel
               DisplayableImageQuality loadedQuality = container.getDisplayableImageQuality();
               if (loadedQuality == null)
               {
                  loader.logger.warn("Quality was null when DisplayableImage was not null.");
                  consume = true;
               }
               else
               {
                  // When the shown image has a null quality, no later update with a known quality
                  // is accepted for it.
                  if (loader.currentQuality != null && loadedQuality.isEqualOrBetterQuality(loader.currentQuality))
                  {
                     consume = true;
                  }
               }
            }
         }

         if (loader.logger.isDebugEnabled())
         {
            String info = describeImageUpdate(imageData.getImageHandle(), container, consume);
            loader.logger.debug(info);
         }

         // Runs on whatever thread the service calls the listener on; applyImageContainer takes
         // the lock itself.
         if (consume)
         {
            loader.applyImageContainer(container);
         }
      }

      /**
       * Reports a load failure only for the current handle; failures for other handles are just
       * logged.
       */
      public void onImageDataUnavailable(IImageData imageData, ILoadImageParameter parameter)
      {
         loader.logger.debug("Image data unavailable for image handle {}", imageData != null
            ? imageData.getImageHandle() : null);

         if (loader.currentHandle == null) return;

         if (imageData == null) return;

         if (!loader.currentHandle.equals(imageData.getImageHandle())) return;

         final IImageHandle failedImageHandle = imageData.getImageHandle();

         // show the notification on the UI thread
         PGUI.getInstance().asyncExec(new Runnable()
         {
            @Override
            public void run()
            {
               loader.showLoadFailure(failedImageHandle);
            }
         });

      }

   }

}
