package org.melleno.client.ui.library.info;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.melleno.client.ui.infrastructure.viewsection.AbstractViewSection;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidget;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidgetSection;
import org.melleno.client.ui.runtime.BasicSelectionProvider;

/** 
 * View section showing info about the currently selected image. Currently
 * shows metadata incl. Exif, IPTC info, camera info
 * 
 */
public class MetadataView extends ViewPart {
	
	/**
	 * Constants
	 */
	public static final String ID = 
		"org.melleno.client.ui.library.info.MetadataView";
	
	/*
	 * The field controls for entering information, tags, additional 
	 * metadata, etc.
	 */
	private CaptureSection captureSection;	
	private TagEditorSection keywordsSection;
	private LibrarySection librarySection;	
	private MetadataSection metadataSection;
	
	//Resources
	private Color background;
	
	//Accordion
	private AccordionWidgetSection tagsSection;
	
	//Selection
	BasicSelectionProvider selectionProvider;
	
	private static final String ENABLE_METADATA_PROPERTY = "org.melleno.client.enable_metadatasection";
	private static final boolean enableMetadataSection = Boolean.parseBoolean(System.getProperty(ENABLE_METADATA_PROPERTY));

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createPartControl(final Composite parent) {		
		//Use a bordered composite for formatting
		final BorderedComposite bordered = 
			new BorderedComposite(parent, SWT.NONE, 14, null);		
		final FillLayout layout = new FillLayout();
		bordered.setLayout(layout);		
	    final AccordionWidget sections = new AccordionWidget(bordered);
	   
	    //Set the section header color
	    background = new Color(parent.getDisplay(), 195, 195, 195);
	    	
	    //Add sections here...
	     
	    //Capture 
	    AccordionWidgetSection captureWidget = 
	    	new AccordionWidgetSection(sections, "Capture");
	    captureSection = new CaptureSection(getViewSite(), captureWidget);
	    attachSection(captureWidget, captureSection); 
	    captureWidget.setExpanded(true); 
	    
	    //Keywords
	    tagsSection = new AccordionWidgetSection(sections, "Tags");
	    keywordsSection = new TagEditorSection(getViewSite(), tagsSection);
	    attachSection(tagsSection, keywordsSection);
	    tagsSection.setExpanded(true);
	    
	    //Library info
	    AccordionWidgetSection librarySectionWidget = new AccordionWidgetSection(sections, "Library");
	    librarySection = new LibrarySection(getViewSite(), librarySectionWidget);
	    attachSection(librarySectionWidget, librarySection);
	    librarySectionWidget.setExpanded(true);
	    
	    //Metadata
	    if (enableMetadataSection) {
	    	AccordionWidgetSection metadataWidget = new AccordionWidgetSection(sections, "Metadata");
	    	metadataSection = new MetadataSection(getViewSite(), metadataWidget);
	    	attachSection(metadataWidget, metadataSection);
	    	metadataWidget.setExpanded(false);
	    }
	       	
	    //Add selection provider
	    selectionProvider = new BasicSelectionProvider();
	    getSite().setSelectionProvider(selectionProvider);
	    getSite().getPage().addSelectionListener(new SelectionSyncListener(this));
	}		
	
	
	/**
	 * Attach the view section to the accordion widget
	 * 
	 * @param section the container section 
	 * @param viewSection the vies section
	 */
	private void attachSection(
			final AccordionWidgetSection section, 
			final AbstractViewSection viewSection) {
	    section.setBackground(background);
	    section.setControl(viewSection.getControl());		
	}
	
	/**
	 * @return the keywordsSection
	 */
	public TagEditorSection getKeywordsViewSection() {
		return keywordsSection;
	}	
	
	/**
	 * Programmatically expand the keywords section
	 * 
	 * @param expand flag to expand/collapse the section
	 */
	public void expandKeywordsViewSection(boolean expand) {
		tagsSection.setExpanded(expand);
	}
	
	/**
	 * @see ViewPart#setFocus()
	 */
	public void setFocus() {
		//If desired, set focus to one of the section fields
	}
	
	/**
	 * @see ViewPart#dispose()
	 */
	@Override
	public void dispose() {		
		//Dispose of parent
		super.dispose();				
		
		//Dispose of area-specific view sections
		captureSection.dispose();
		keywordsSection.dispose();
		tagsSection.dispose();
		librarySection.dispose();
		if (enableMetadataSection)
			metadataSection.dispose();
		
		//Cleanup resources
		background.dispose();
	}
}
