package org.melleno.client.ui.infrastructure.thumbnailpart;

import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.AbstractVirtualThumbnailComposite;

/**
 * PG base class that creates and manages the composites of a thumbnail part.  Maintains references 
 * to various objects, made available through accessor methods, that are helpful to the overall ThumbnailsPart widget. 
 */
public abstract class ThumbnailCompositeManager {

	protected ThumbnailPartToolkit toolkit;
	protected Composite contentComposite;

	protected AbstractVirtualThumbnailComposite virtualComposite;


	public ThumbnailCompositeManager(ThumbnailPartToolkit toolkit, Composite parent) {
		PGAssert.assertNotNullParameter("thumbnailPartToolkit", toolkit);
		PGAssert.assertNotNullParameter("thumbnailPartParent", parent);
		this.toolkit = toolkit;
		createComposites(parent);
		contentComposite.setLayout(getContentCompositeLayout());		
	}
	

	protected abstract void createComposites(Composite parent);


	protected abstract RowLayout getContentCompositeLayout();

	
	public int getNumColumns() {
		return virtualComposite.getNumColumns();
	}

	
	/**
	 * Returns the active image handle of the toolkit's current selection.
	 */
	private IImageHandle getActiveImageHandle() {
		return toolkit.getSelectionHandler().getSelection().getActive();
	}

	
	/**
	 * Scrolls the virtual composite to the active image handle, if there is one.
	 */
	public void showActiveWidget() {
		IImageHandle activeImageHandle = toolkit.getSelectionHandler().getSelection().getActive();
		if (activeImageHandle != null) {
			virtualComposite.scrollToImageHandle(activeImageHandle, false);
		}
	}
	

	
	public void setFocus() {
		if (virtualComposite != null) {
			virtualComposite.setFocus();
		}
	}

	
	public void dispose() {
		if (virtualComposite != null) {
			virtualComposite.dispose();
		}
	}


	public AbstractVirtualThumbnailComposite getVirtualComposite() {
		return virtualComposite;
	}

}
