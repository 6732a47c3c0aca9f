package org.melleno.client.ui.library.info;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidget;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidgetSection;
import org.melleno.client.ui.library.info.properties.CaptureContentProvider;
import org.melleno.client.ui.library.info.properties.TabLabelProvider;

/**
 * View section containing fields related to when and where an image was captured
 * 
 */
public final class CaptureSection extends InfoViewSection {
	
	/**
	 * Underlying table viewer
	 */
	private ImageInfoTableViewer viewer;
	
	//Resources
	private Color background;	
	
	/**
	 * Constructor
	 * 
	 * @param viewSite current view site
	 * @param parent parent Composite
	 */
	public CaptureSection(
			final IViewSite viewSite,
			final Composite parent) {
		//Call parent constructor
		super(viewSite, "Capture");
		
		//Construct the display
		createSectionControl(parent);
	}

	/**
	 * Creates the root composite that manages the section control
	 */
	protected final void createSectionControl(Composite parent) {
		sectionComposite = new BorderedComposite(parent, SWT.NONE, 14, defaultBorderColor);
				
		final FillLayout fillLayout = new FillLayout();
		sectionComposite.setLayout(fillLayout);
				
		//Capture info section
		CaptureContentProvider captureProvider =
			new CaptureContentProvider();
		
		//Create viewer
		viewer = new ImageInfoTableViewer(sectionComposite);		
		
		//Label and content providers
		viewer.setContentProvider(captureProvider);
		viewer.setLabelProvider(new TabLabelProvider());
		
		//Set input
		viewer.setInput(getViewSite());
		
		//Custom shading
		background = new Color(Display.getCurrent(), 247, 247, 247);
		viewer.getControl().setBackground(background);	
	}		
	
	/**
	 * @see InfoViewSection#refreshContent()
	 */
	@Override
	protected final void refreshContent() {		
		if (viewer == null 
				|| viewer.getTable() == null
				|| viewer.getTable().isDisposed())
			return;
		
		viewer.refresh();
		
		//Get the accordion widget that manages the view
		AccordionWidgetSection section =
			(AccordionWidgetSection)sectionComposite.getParent();
		AccordionWidget accordionWidget =
			section.getAccordionWidget();
		
		//Force the accordion to layout contents and
		//fix the scroll bar
		accordionWidget.layout(true, true);
		accordionWidget.updateScrollbar();
	}	
		
	
	/**
	 * @see AbstractViewSection#dispose()
	 */
	public final void dispose() {
		super.dispose();
		
		//Clean up viewer
		viewer.dispose();
		
		//Cleanup resources
		background.dispose();
	}	
	
}
