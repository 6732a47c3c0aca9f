package org.melleno.client.ui.library.info;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.melleno.client.ui.library.info.properties.TabContentProvider;
import org.melleno.client.ui.library.info.properties.TabLabelProvider;

/**
 * Differs from abstract info section base class in handling multiple image properties.
 * 
 */
public final class MetadataSection extends InfoViewSection {	
	
	/**
	 * Tab names
	 */
	private String[] tabNames = new String[] {"Exif","IPTC", "All"};
	
	/**
	 * Underlying table viewers
	 */
	private ImageInfoTableViewer[] viewers = new ImageInfoTableViewer[tabNames.length];
	
	/**
	 * Tab folder
	 */
	private CTabFolder tabFolder;
	
	/**
	 * Tab items
	 */
	private CTabItem[] tabItems = new CTabItem[tabNames.length];	
		
	/**
	 * Constructor
	 */
	public MetadataSection(
			final IViewSite viewSite,
			final Composite parent) {
		//No display label for this section
		super(viewSite, null);	
		
		//Create the section
		createSectionControl(parent);
	}
	
	/**
	 * Creates the tab folder that manages the section control
	 */
	protected final void createSectionControl(Composite parent) {
		// Tabs sit below the content. This folder parents every viewer and is what getControl
		// returns.
		tabFolder = new CTabFolder(parent, SWT.BOTTOM);
		
		//Create tab content providers
		IStructuredContentProvider[] tabProviders = new IStructuredContentProvider[tabNames.length];
		// Each tab gets its own provider keyed by its name. Index tab must mean the same tab
		// across tabNames, tabProviders, viewers and tabItems.
		for (int tab = 0; tab < tabNames.length; tab++)
			tabProviders[tab] = new TabContentProvider(tabNames[tab]);
		
		//Create viewers
		for (int tab = 0; tab < tabNames.length; tab++) {
			//Create tab item
			tabItems[tab] = new CTabItem(tabFolder, 26);
			
			tabItems[tab].setText(tabNames[tab]);
			tabItems[tab].setToolTipText(tabNames[tab]);
				
			//Create viewer for this tab
			viewers[tab] = new ImageInfoTableViewer(tabFolder);		
			
			//Label and content providers
			viewers[tab].setLabelProvider(new TabLabelProvider());
			// The provider comes from the matching index, so reordering either loop would mislabel
			// tab content.
			viewers[tab].setContentProvider(tabProviders[tab]);
							
			//Set the control for this tab item
			tabItems[tab].setControl(viewers[tab].getControl());
		}
		
		//Set the tab selection (default is first tab item)
		if (tabNames.length > 0)
			tabFolder.setSelection(0);
	}		
	
	/**
	 * @see InfoViewSection#refreshContent()
	 */
	@Override
	protected final void refreshContent() {
		if (tabNames == null)
			return;
		
		//Refresh displayed tabs including information for the selected handle
		for (int tab = 0; tab < tabNames.length; tab++) {
			CTabItem tabItem = tabItems[tab];
			ImageInfoTableViewer viewer = viewers[tab];
			// Only a visible, undisposed tab is refreshed. Hidden tabs keep their last content
			// until they are showing during a later refresh.
			if (tabItem != null && !tabItem.isDisposed() && tabItem.isShowing())
				if (viewer != null)
					viewers[tab].refresh();
		}
	}	
	
	/**
	 * @return the control
	 */
	public final Composite getControl() {
		// Set by createSectionControl, which the constructor runs.
		return tabFolder;
	}
	
	/**
	 * @see AbstractViewSection#dispose()
	 */
	public final void dispose() {
		super.dispose();
		
		// Construction fills every viewer slot, so this loop does no null check.
		for (ImageInfoTableViewer viewer : viewers)
			viewer.dispose();
		
	}
}
