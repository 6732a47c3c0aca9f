package org.melleno.client.ui.library;

import org.eclipse.swt.SWT;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;
import org.melleno.client.ui.infrastructure.util.FastViewUtil;

public class LibraryPerspective implements IPerspectiveFactory
{
    public static final String ID_PERSPECTIVE = "org.melleno.client.ui.perspectives.LibraryPerspective";
    public static final String ID_LEFT_PANE = "left";
    public static final String ID_MAIN_PANE = "main";
    public static final String ID_STRIP_PANE = "strip";
    public static final String ID_PROGRESS_VIEW = "org.melleno.client.ui.views.ProgressView";
    
    public static final String PANE_ID_KEY = "paneId";

    public void createInitialLayout(IPageLayout layout)
    {
        layout.setEditorAreaVisible(false);
        layout.setFixed(true);
        layout.addActionSet("org.melleno.client.ui.imaging.actions.ImageEditorActionSet");
        
        String editorArea = layout.getEditorArea();

        // The progress view is shown as a fast view
        layout.addFastView(ID_PROGRESS_VIEW, 0.05f);
        IViewLayout viewLayout = layout.getViewLayout(ID_PROGRESS_VIEW);
        // The progress view can't be moved or closed
        viewLayout.setCloseable(false);
        viewLayout.setMoveable(false);
        FastViewUtil.setFastViewOrientationPreActivePageCreate(layout, ID_PROGRESS_VIEW, SWT.HORIZONTAL);

        // Create a folder on the left hand side
        IFolderLayout folder = layout.createFolder(ID_LEFT_PANE, IPageLayout.LEFT, 0.05f, editorArea);
        folder.setProperty(PANE_ID_KEY, ID_LEFT_PANE);
        // Put the library nav view at the top of the left folder
        folder.addView("org.melleno.client.ui.library.filter.LibraryNavView");
        viewLayout = layout.getViewLayout("org.melleno.client.ui.library.filter.LibraryNavView");
        // These views can't be moved or closed
        viewLayout.setCloseable(false);
        viewLayout.setMoveable(false);

        folder.addView("org.melleno.client.ui.library.info.MetadataView");
        viewLayout = layout.getViewLayout("org.melleno.client.ui.library.info.MetadataView");
        // This view can't be moved or closed
        viewLayout.setCloseable(false);
        viewLayout.setMoveable(false);

        // Put the edit adjustments view in it, last
        folder.addView("org.melleno.client.ui.views.adjustments.EditAdjustmentsView");
        viewLayout = layout.getViewLayout("org.melleno.client.ui.views.adjustments.EditAdjustmentsView");
        // This view can't be moved or closed
        viewLayout.setCloseable(false);
        viewLayout.setMoveable(false);

        // Create a folder in the middle
        folder = layout.createFolder(ID_MAIN_PANE, IPageLayout.RIGHT, 0.05f, ID_LEFT_PANE);
        folder.setProperty(PANE_ID_KEY, ID_MAIN_PANE);
        folder.addView("org.melleno.client.ui.gallery.GalleryView");
        viewLayout = layout.getViewLayout("org.melleno.client.ui.gallery.GalleryView");
        // Can't drag this or close it!!!
        viewLayout.setCloseable(false);
        viewLayout.setMoveable(false);
        
        // Image browser
        folder.addView("org.melleno.client.ui.imagebrowser.ImageBrowserView");
        viewLayout = layout.getViewLayout("org.melleno.client.ui.imagebrowser.ImageBrowserView");
        // Can't drag this or close it!!!
        viewLayout.setCloseable(false);
        viewLayout.setMoveable(false);
        
        // Create a folder below the main folder to hold the strip
        folder = layout.createFolder(ID_STRIP_PANE, IPageLayout.BOTTOM, 0.82f, ID_MAIN_PANE);
        folder.setProperty(PANE_ID_KEY, ID_STRIP_PANE);
        folder.addView("org.melleno.client.ui.strip.StripView");
        viewLayout = layout.getViewLayout("org.melleno.client.ui.strip.StripView");
        // Can't drag this or close it!!!
        viewLayout.setCloseable(false);
        viewLayout.setMoveable(false);
    }

}
