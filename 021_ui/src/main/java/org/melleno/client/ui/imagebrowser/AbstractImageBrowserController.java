/*
 * Shows one gallery image at a time and steps through the gallery. openImage is the central step:
 * it moves this controller's content-change listener onto the library's current gallery content
 * provider, builds a new navigator whose callback calls openImage again for the target image, and
 * publishes a one-image selection. The skip methods rely on openImage having run first, since the
 * navigator is only created there. Add and remove deltas are posted through PGUI's asyncExec to
 * two refresh hooks that subclasses override, and the zoom methods pass straight to the image pane
 * controller.
 */
package org.melleno.client.ui.imagebrowser;

import java.util.List;

import org.melleno.client.common.IDisposable;
import org.melleno.client.model.content.IGalleryContentChangeListener;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.content.delta.IGalleryContentDelta;
import org.melleno.client.model.content.delta.ImageAddedContentDelta;
import org.melleno.client.model.content.delta.ImageRemovedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesAddedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesRemovedContentDelta;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.IImagePaneAggregate;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelectionSyncParticipant;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionSync;
import org.melleno.client.ui.runtime.BasicSelectionProvider;

/**
 * Base controller for the image browser. Subclasses provide the display-specific behaviour.
 *
 */
public abstract class AbstractImageBrowserController implements IDisposable, IGalleryContentChangeListener,
   IThumbnailPartSelectionSyncParticipant
{

   protected IGalleryContentProvider contentProvider;

   /**
    * Replaced on each openImage and null before the first one, so the skip methods need an image
    * to have been opened.
    */
   private GalleryContentNavigator navigator;

   protected ImageBrowserInputHandler inputHandler;

   protected IImageHandle imageHandle;

   protected ImagePaneController imagePaneController;

   /** Selection provider that is updated whenever a new image is opened */
   protected BasicSelectionProvider selectionProvider;

   /** Set through registerSelectionSync */
   protected ThumbnailPartSelectionSync selectionSync;

   /**
    * Set by dispose and read only by isDisposed; no other method here checks it.
    */
   private boolean disposed;

   /**
    * Turns each navigator jump into a full openImage call, which rebuilds the listener, the
    * navigator and the selection; the offset and total arguments are ignored.
    */
   private static class ImageSkipper implements GalleryContentNavigator.IGalleryContentNavigatorCallback
   {

      private AbstractImageBrowserController browserController;


      ImageSkipper(AbstractImageBrowserController browserController)
      {
         this.browserController = browserController;
      }

      @Override
      public void skipToImage(int offset, int totalNumImages, IImageHandle imageHandle)
      {
         browserController.openImage(imageHandle);
      }

   }

   public AbstractImageBrowserController(IImagePaneAggregate controller)
   {
      imagePaneController = new ImagePaneController(controller);
   }

   protected void openImage(IImageHandle imageHandle)
   {
      // Unregisters from the previous provider before fetching the provider again, so the
      // controller is not left listening on an old provider or added twice to the same one.
      if (contentProvider != null) contentProvider.removeContentChangeListener(this);

      contentProvider = PGUI.getInstance().getLibraryController().getGalleryContentProvider();
      contentProvider.addContentChangeListener(this);

      this.imageHandle = imageHandle;

      // A new navigator is built on every open and anchored to the handle just opened, so stepping
      // always starts from the image on screen.
      navigator = new GalleryContentNavigator(contentProvider, new ImageSkipper(this));
      navigator.setCurrentImageHandle(imageHandle);
      // inputHandler is not assigned in this class, so a subclass must set it before the first
      // openImage.
      inputHandler.setContentNavigator(navigator);

      // The opened handle is both the current image and the only entry in the selection.
      ThumbnailPartSelection workbookPartSelection =
         new ThumbnailPartSelection(this.imageHandle, new IImageHandle[]
         { this.imageHandle });

      // The selection provider is optional; without one, the selection is only passed on through
      // the sync below.
      if (selectionProvider != null)
      {
         selectionProvider.setSelection(workbookPartSelection);
         selectionProvider.fireSelectionChanged();
      }

      if (this.selectionSync != null)
      {
         // Pushes this browser's selection to the other sync participants; incoming selections are
         // dropped by syncSelectionTo, so this browser only sends.
         selectionSync.syncSelectionFrom(this);
      }
   }

   public void registerSelectionSync(ThumbnailPartSelectionSync selectionSync)
   {
      this.selectionSync = selectionSync;
   }

   public IThumbnailPartSelection getSelection()
   {
      // Builds a new selection on each call, shaped like the one published in openImage, so it
      // reflects whichever image was opened last.
      ThumbnailPartSelection workbookPartSelection =
         new ThumbnailPartSelection(imageHandle, new IImageHandle[]
         { this.imageHandle });
      return workbookPartSelection;
   }

   public void syncSelectionTo(IThumbnailPartSelection selection)
   {
      // ignore this
   }

   public void onContentChanged(IGalleryContentDelta delta)
   {
      // Only these four add and remove delta types trigger a refresh; any other delta is ignored.
      if (delta instanceof ImageAddedContentDelta || delta instanceof ImageRemovedContentDelta
         || delta instanceof MultiImagesAddedContentDelta || delta instanceof MultiImagesRemovedContentDelta)
      {
         // The refresh is deferred through asyncExec rather than run inside the listener callback.
         PGUI.getInstance().asyncExec(new Runnable()
         {
            @Override
            public void run()
            {
               updateDisplayedContentProviderPosition();
               updateDisplayedImageRating();
            }
         });
      }
   }

   public void dispose()
   {
      // Stops content notifications; the navigator and pane controller are not released here.
      if (contentProvider != null) contentProvider.removeContentChangeListener(this);
      disposed = true;
   }

   public boolean isDisposed()
   {
      return disposed;
   }

   public ImagePaneController getImagePaneController()
   {
      return imagePaneController;
   }

   public IImageHandle getImageHandle()
   {
      return imageHandle;
   }

   public void skipToNextImage()
   {
      // The navigator reports its target through ImageSkipper, which ends in openImage for that
      // image.
      navigator.skipToNextImage();
   }

   public void skipToNextImageExcluding(List<IImageHandle> imagesToExclude)
   {
      navigator.skipToNextImageExcluding(imagesToExclude);
   }

   public void skipToPreviousImage()
   {
      navigator.skipToPreviousImage();
   }

   /**
    * Hook run after gallery adds or removes so a subclass can update the position it displays.
    */
   protected void updateDisplayedContentProviderPosition()
   {
      // blank implementation in base class
   }

   /**
    * Hook run in the same deferred refresh as the position update, so a subclass can update the
    * rating it displays.
    */
   protected void updateDisplayedImageRating()
   {
      // blank implementation in base class
   }

   public void zoomIn()
   {
      imagePaneController.zoomIn();
   }

   public void zoomOut()
   {
      imagePaneController.zoomOut();
   }

   public void zoomToFit()
   {
      imagePaneController.zoomToFit();
   }

   public void zoom100Percent()
   {
      imagePaneController.zoom100Percent();
   }

}
