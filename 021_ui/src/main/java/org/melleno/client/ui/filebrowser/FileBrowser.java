/*
 * Opens an SWT window holding one ItemPanelStrip that browses from the C:/ root, shows only image
 * files, and logs selection and path-change events through two listeners built on this instance
 * before the UI event loop runs until the window closes.
 */
package org.melleno.client.ui.filebrowser;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.melleno.client.model.nestableitem.filesystem.FileSystemItem;
import org.melleno.client.model.nestableitem.filesystem.FileSystemItemFilter;
import org.melleno.client.ui.importdialog.browser.ItemPanelStrip;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileBrowser {
		
	/**
	 * Package-private so the listeners, which hold this browser, can log through parent.logger.
	 */
	Logger logger = LoggerFactory.getLogger(this.getClass());
	       
    
    private void initialize(Shell shell) {
    	
    	// make initial nestable item
    	
    	FileSystemItem rootItem = new FileSystemItem(new File("C:/"));
    	
    	ItemPanelStrip panel = new ItemPanelStrip(shell, SWT.NONE);
    	
    	// construct filter
    	FileSystemItemFilter filter = new FileSystemItemFilter();
    	// Only these extensions pass; with case ignored, "photo.PNG" is shown, and a file without
    	// an extension is left out.
    	filter.setExtensionsToInclude(new String[] { "jpg", "jpeg", "bmp", "gif", "png" });
    	filter.setIgnoreExtensionCase(true);
    	filter.setIncludedWhenMissingExtension(false);
    	panel.setFilter(filter);
    	
    	// selection listener
    	panel.addListener(SWT.Selection, new SelectionLoggingListener(this));
    	
    	// path change listener
    	panel.addListener(SWT.Modify, new PathChangeListener(this));
    	
    	// set initial item on panel
    	panel.setCurrentItem(rootItem);
    }
    
    private static void openBrowser() {
    	
    	Display display = new Display();
        Shell shell = new Shell(display);
        
        FileBrowser browser = new FileBrowser();
       
        // initialize the browser
        browser.initialize(shell);
                    
        shell.setLayout(new FillLayout());
        shell.setSize(640, 300);

        shell.open();
        
        // Dispatches pending UI events, sleeping the thread while none are queued, until the shell
        // is closed.
        while (!shell.isDisposed()) {
        	
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }
}
