/*
 * Holds the one ImageEditorController, which is created when this class initializes.
 */
package org.melleno.client.ui.imaging.imageeditor;

class ImageEditorController$Singleton {
	public static ImageEditorController instance = new ImageEditorController();

	    private ImageEditorController$Singleton() {		
    }
	
}
