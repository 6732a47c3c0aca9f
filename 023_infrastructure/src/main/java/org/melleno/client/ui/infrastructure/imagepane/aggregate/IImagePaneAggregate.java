package org.melleno.client.ui.infrastructure.imagepane.aggregate;

import java.awt.Cursor;

import org.melleno.client.common.IDisposable;
import org.melleno.client.ui.infrastructure.imagepane.ImagePane;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneControlsOverlay;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneImageOverlay;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneMessageOverlay;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;

/** Composition of an image pane, image overlay, controls overlay 
 * and message overlay. 
 * <p>
 * This enables support for different types of image viewing scenarios, for example:</br>
 * 	- Image viewing in Eclipse SWT</br>
 *  - Image viewing in full screen mode.</br>
 *  - etc
 *  
 */
public interface IImagePaneAggregate extends IDisposable
{
    /** Initialize overlays and other aggregate components */
    void init();
    
    /** Force repaint */
    void repaint();
    
    /** Custom input handler will be used for all input events.
     * The aggregate's dispose() will not attempt to dispose the input event handler,
     * to give more control to the client. 
     */
    void hookInputHandler(IImagePaneInputHandler inputHandler);

    /** Detach the currently hooked input handler, if any. */
    void unhookInputHandler();

    /** Get the currently hooked input handler, or null if none is hooked. */
    IImagePaneInputHandler getInputHandler();
    
    /** Display a context menu. 
     * This must pop up a menu using a factory method appropriate for this aggregate type
     * */
    void showContextMenu();
    
    /** Get the image pane component of this aggregate */
	ImagePane getImagePane();
	
	/**
	 * Get the image overlay.
	 */
	ImagePaneImageOverlay getImageOverlay();
	
	/**
	 * Get the controls overlay. It is the layer that traps mouse input
	 * for the hooked input handler.
	 */
	ImagePaneControlsOverlay getControlsOverlay();

	/**
	 * Get the image message overlay.
	 */
	ImagePaneMessageOverlay getMessageOverlay();

	/** Focus this aggregate component */
	void setFocus();

	/**
	 * Set cursor for this aggregate.
	 */
	void setCursor(Cursor cursor);

	boolean isDisposed();
}
