/*
 * Handles key presses in the full-screen image browser, where Escape or 'E' leave full screen and
 * any other key goes to the inherited browser handling. Leaving first disposes the full-screen
 * aggregate held by the image pane controller, then, when a navigator and a current image exist,
 * queues opening that image in the image viewer through PGUI asyncExec rather than calling it
 * inline.
 */
package org.melleno.client.ui.imagebrowser;

import org.eclipse.swt.SWT;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.IImagePaneAggregate;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.ImagePaneAggregateFullScreen;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;

public class FullScreenImageBrowserInputHandler extends ImageBrowserInputHandler {

    /**
     * Constructor.
     * 
     * @param successorInputHandler
     *            The next input handler to give input states to if this input
     *            handler does not handle them.
     * @param imagePaneController
     *            The image pane controller to which this input handler will be
     *            assigned.
     */
    public FullScreenImageBrowserInputHandler(IImagePaneInputHandler successorInputHandler, ImagePaneController imagePaneController) {
        super(successorInputHandler, imagePaneController);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleKeyPressed(char character, int keyCode) {
        // Starts as handled; only the default branch clears it, so unmatched keys fall through to
        // the superclass.
        boolean result = true;
        
        switch (keyCode) {
            case SWT.ESC:
                exitFullScreen();
                break;
            // Compared against the key code, not the character argument.
            case 'E':
                exitFullScreen();
                break;
            default:
                result = false;
        }
        
        // The superclass is asked only when neither exit key matched, so Escape and 'E' never
        // reach it.
        if (!result) {
            result = super.handleKeyPressed(character, keyCode);
        }
        
        return result;
    }

    /**
     * Dispose the full screen image pane and reopen the current image in the image viewer.
     */
    private void exitFullScreen() {
        IImagePaneAggregate imagePaneAggregate = imagePaneController.getImagePaneAggregate();
        if (imagePaneAggregate != null) {
            // The aggregate must be the full-screen type for the cast below to succeed.
            PGAssert.assertTrue("Expected imagePaneAggregate of type ImagePaneAggregateFullScreen", imagePaneAggregate instanceof ImagePaneAggregateFullScreen);
            ImagePaneAggregateFullScreen fullScreenImagePane = (ImagePaneAggregateFullScreen) imagePaneAggregate;
            fullScreenImagePane.dispose();
        }
        
        // With no navigator or no current image, full screen is closed but no viewer is opened.
        if (contentNavigator != null) {
            // Declared final so the anonymous Runnable can capture it.
            final IImageHandle currentImageHandle = contentNavigator.getCurrentImageHandle();
            if (currentImageHandle != null) {
                PGUI.getInstance().asyncExec(new Runnable() {
                    
                    @Override
                    public void run() {
                        PGUI.getInstance().getMasterController().openImageViewer(currentImageHandle);
                    }
                });
            }
        }
    }


    /**
     * Performs only the disposal step of exitFullScreen, returning early when the controller has
     * no aggregate.
     */
    private void disposeImagePaneAggregate() {
        IImagePaneAggregate imagePaneAggregate = imagePaneController.getImagePaneAggregate();
        if (imagePaneAggregate == null) {
            return;
        }
        
        PGAssert.assertTrue("Expected imagePaneAggregate of type ImagePaneAggregateFullScreen", imagePaneAggregate instanceof ImagePaneAggregateFullScreen);
        ImagePaneAggregateFullScreen fullScreenImagePane = (ImagePaneAggregateFullScreen) imagePaneAggregate;
        fullScreenImagePane.dispose();
    }
}
