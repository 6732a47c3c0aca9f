package org.melleno.client.ui.library.info;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.melleno.client.PGCore;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.library.info.properties.LibraryContentProvider;
import org.melleno.client.ui.library.info.properties.TabLabelProvider;

/**
 * View section that displays information about the PG image library
 * 
 */
public final class LibrarySection extends InfoViewSection 
	implements IModelChangeListener {
	
	/**
	 * Underlying table viewer
	 */
	ImageInfoTableViewer viewer;	
	
	//Resources
	private Color background;	
	
	/**
	 * Constructor
	 * 
	 * @param viewSite current view site
	 * @param parent parent composite
	 */
	public LibrarySection(
			final IViewSite viewSite,
			final Composite parent) {
		//Call parent constructor
		super(viewSite, "Library");
		
		//Build the section control
		createSectionControl(parent);
	}
	
	/**
	 * Creates the root composite that manages the section control
	 */
	protected final void createSectionControl(Composite parent) {
		sectionComposite = new BorderedComposite(parent, SWT.NONE, 14, defaultBorderColor);
				
		final FillLayout fillLayout = new FillLayout();
		sectionComposite.setLayout(fillLayout);
				
		//The content provider
		LibraryContentProvider provider = new LibraryContentProvider();
		
		//Create viewer
		viewer = new ImageInfoTableViewer(sectionComposite);	
				
		//Label and content providers
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(new TabLabelProvider());
		
		//Set input
		viewer.setInput(getViewSite());
		
		//Custom shading
		background = new Color(Display.getCurrent(), 247, 247, 247);
		viewer.getControl().setBackground(background);
		
		//Register Model listener
		PGCore.getInstance().getModel().addChangeListener(this);        			
	}		
	
	/**
	 * @see InfoViewSection#refreshContent()
	 */
	@Override
	protected final void refreshContent() {
		scheduleRefresh();
	}	
	
	/**
	 * Schedules a refresh task to run in the UI thread 
	 */
	private void scheduleRefresh() {
		if (viewer == null)
			return;
		
		PGUI.getInstance().asyncExec(new LibraryRefreshTask(this));
	}
	
	/**
	 * @see AbstractViewSection#dispose()
	 */
	public final void dispose() {
		super.dispose();
		
		//Deregister listeners 
				
		//Model listener
		PGCore.getInstance().getModel().removeChangeListener(this);
		
		//Clean up viewer
		viewer.dispose();
		
		//Cleanup resources
		background.dispose();
	}	
	
	/**
	 * Utility class for pulling useful info out of a model change delta
	 */
	private ModelDeltaProcessor deltaProcessor = new ModelDeltaProcessor();
    
    /**
     * Refresh the section display when the images of
     * the photo library change
     * 
     * @param delta model delta params
     * 
     */
    public final void onModelChanged(final IModelDelta delta) {
    	if (deltaProcessor.isImageModelDelta(delta)) {
    		scheduleRefresh();
    	}
    }
}
