package org.melleno.client.ui.library.info;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.melleno.client.PGCore;
import org.melleno.client.model.image.property.ImagePropertyNamespaceHelper;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.ui.infrastructure.viewsection.AbstractViewSection;

/**
 * Abstract provides services common to information view sections
 * 
 */
public abstract class InfoViewSection extends AbstractViewSection {
	
	/**
	 * Image data listener
	 */
	private PropertyNamespaceListener imageDataListener;
	
	/**
	 * Property namespace helper
	 */
	ImagePropertyNamespaceHelper namespaceHelper = 
		new ImagePropertyNamespaceHelper();
	
	/**
	 * Constructor
	 *
	 * @param viewSite the view site for the view this section belongs to
	 * @param displayLabel the display label
	 */
	public InfoViewSection(
			final IViewSite viewSite,
			final String displayLabel) {
		//Call parent constructor
		super(viewSite);
		
		//Get the display
		Display display = getViewSite().getShell().getDisplay();
		
		//Create the image data listener
		imageDataListener = 
			new PropertyNamespaceListener(this, displayLabel, display);
		
		//Register the listener
		IImageService imageService = 
			PGCore.getInstance().getImageService();
		imageService.addImageDataListener(imageDataListener);		
	}
	
	/**
	 * Refresh section contents.
	 */
	protected abstract void refreshContent();		
	
	/**
	 * Clears the section state.
	 */
	protected static void clearState() {
		//Do nothing
	}	
	
	/**
	 * @see AbstractViewSection#dispose()
	 */
	@Override
	public void dispose() {					
		IImageService imageService = 
			PGCore.getInstance().getImageService();
		imageService.removeImageDataListener(imageDataListener);
		
		//Dispose of parent
		super.dispose();
	}
}
