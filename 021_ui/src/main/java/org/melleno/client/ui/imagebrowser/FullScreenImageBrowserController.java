/*
 * Drives the full-screen image browser on top of the shared browser controller. It hooks a
 * full-screen input handler into the pane aggregate and passes opening, zooming and disposal on to
 * an image loader that first fetches a pane-sized preview and later the original.
 */
package org.melleno.client.ui.imagebrowser;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.IImagePaneAggregate;
import org.melleno.client.ui.infrastructure.imagepane.input.BasicImagePaneInputHandler;

public class FullScreenImageBrowserController extends AbstractImageBrowserController
{

   private FullScreenImageBrowserImageLoader imageLoader = new FullScreenImageBrowserImageLoader(this);

   public FullScreenImageBrowserController(IImagePaneAggregate controller)
   {
      super(controller);
      inputHandler =
         new FullScreenImageBrowserInputHandler(new BasicImagePaneInputHandler(null, imagePaneController),
            imagePaneController);
      controller.hookInputHandler(inputHandler);
   }

   @Override
   public void openImage(IImageHandle imageHandle)
   {
      super.openImage(imageHandle);
      // Runs after super.openImage and passes the inherited imageHandle field, not the argument.
      imageLoader.startInitialImageFileLoading(this.imageHandle, contentProvider);
   }

   @Override
   public void zoomIn()
   {
      super.zoomIn();
      // The loader ignores this after its first full-size request for the current image.
      imageLoader.requestFullSizeImage();
   }

   @Override
   public void dispose()
   {
      imageLoader.dispose();
      super.dispose();
   }

}
