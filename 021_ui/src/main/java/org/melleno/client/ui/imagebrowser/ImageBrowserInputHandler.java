package org.melleno.client.ui.imagebrowser;

import org.eclipse.swt.SWT;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.RatingHelper;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.input.AbstractChainableImagePaneInputHandler;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;

/**
 * Input handler for use by {@link ImageBrowserController}.
 *
 */
public class ImageBrowserInputHandler extends AbstractChainableImagePaneInputHandler {

    /** The navigator used to move between the images. */
    protected GalleryContentNavigator contentNavigator;
    
    /** Helper class for rating images. */
    private RatingHelper ratingHelper = new RatingHelper();
    
    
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
    public ImageBrowserInputHandler(IImagePaneInputHandler successorInputHandler, ImagePaneController imagePaneController) {
        super(successorInputHandler, imagePaneController);
    }
    
    
    /**
     * Set the gallery content navigator to use.
     * 
     * @param contentNavigator The gallery content navigator to use.
     */
    public void setContentNavigator(GalleryContentNavigator contentNavigator) {
        this.contentNavigator = contentNavigator;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleKeyPressed(char character, int keyCode) {
        if (contentNavigator == null) {
            return false;
        }
        
        boolean result = true;
        switch (character) {
            case 0:
                // Handle non-character keys.
                result = true;
                switch (keyCode) {
                    case 36:
                    case SWT.HOME:
                        contentNavigator.skipToFirstImage();
                        break;
                    case 35:
                    case SWT.END:
                        contentNavigator.skipToLastImage();
                        break;
                    case 37:
                    case SWT.ARROW_LEFT:
                        contentNavigator.skipToPreviousImage();
                        break;
                    case 39:
                    case SWT.ARROW_RIGHT:
                        contentNavigator.skipToNextImage();
                        break;
                    case 100:
                        contentNavigator.skipToPreviousImage();
                        break;
                    case 102:
                        contentNavigator.skipToNextImage();
                        break;
                    default:
                        result = false;
                }
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
                ImageRating rating = ImageRating.fromId(character - '0');
                rateCurrentImage(rating);
                break;
            case SWT.ESC:
                //Close the image viewer view.
                PGUI.getInstance().getMasterController().closeImageViewer();
                break;
            default:
                result = false;
        }
        
        if (!result) {
            result = super.handleKeyPressed(character, keyCode);
        }
        
        return result;
    }

    
    /**
     * Rate an image.
     * 
     * @param rating the rating to set
     */
    private void rateCurrentImage(ImageRating rating) {
    	if (rating == null) {
    		return;
    	}
    	
    	IImageHandle imageHandle = contentNavigator.getCurrentImageHandle();
    	if (imageHandle != null) {
    		ratingHelper.setRating(imageHandle, rating);
    	}
    }
}
