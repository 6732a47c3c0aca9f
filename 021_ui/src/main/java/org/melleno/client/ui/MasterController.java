/*
 * Switches the main screen between the gallery, the image browser and the add-on store. Each
 * method tells the primary screen's gallery group which view to show by its id, and either hides
 * the strip group or restores it for the image browser. The shared controllers are fetched through
 * the PGUI and ImageEditorController singletons on every call, so the class holds no state of its
 * own.
 */
package org.melleno.client.ui;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.screen.GalleryViewGroup;
import org.melleno.client.ui.screen.StripViewGroup;
import org.melleno.client.ui.imagebrowser.ImageBrowserController;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.infrastructure.util.ViewUtil;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;
import org.melleno.client.ui.library.LibraryController;
import org.melleno.client.ui.library.navspec.LibraryNavSpec;

public class MasterController
{
  /**
   * Returns to the gallery layout and then applies the navigation spec to the library, so the
   * chosen item is shown in the gallery rather than in the browser or the editor.
   */
  public void navigateTo(LibraryNavSpec libraryNavSpec)
  {
    // Show the gallery view
    GalleryViewGroup galleryViewGroup = PGUI.getInstance().getPrimaryScreenController().getGalleryGroup();
    galleryViewGroup.show("org.melleno.client.ui.gallery.GalleryView");
    
    StripViewGroup stripViewGroup = PGUI.getInstance().getPrimaryScreenController().getStripGroup();
    stripViewGroup.hide();

    // Image editor
    ImageEditorController imageEditorController = ImageEditorController.getInstance();
    // Closes the editor's image before the library moves to the new item.
    imageEditorController.closeImage();
    
    // Navigate to the given library item
    LibraryController libraryController = PGUI.getInstance().getLibraryController();
    libraryController.applyNavSpec(libraryNavSpec);
}
  
  public void openImageViewer(IImageHandle handle)
  {
    IWorkbenchWindow activeWorkbenchWindow = WorkbenchUtil.getActiveWorkbenchWindowSafely();
    IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
    // Gets the image browser view on the active page before the controller opens the image and
    // before the gallery group is asked to show that view.
    ViewUtil.getViewOnPage(activePage, "org.melleno.client.ui.imagebrowser.ImageBrowserView", true);
    ImageBrowserController imageBrowserController = PGUI.getInstance().getLibraryController().getImageBrowserController();
    imageBrowserController.openImage(handle);
    
    GalleryViewGroup galleryViewGroup = PGUI.getInstance().getPrimaryScreenController().getGalleryGroup();
    galleryViewGroup.show("org.melleno.client.ui.imagebrowser.ImageBrowserView");
    
    StripViewGroup stripViewGroup = PGUI.getInstance().getPrimaryScreenController().getStripGroup();
    // Unlike the gallery and store layouts, the image browser keeps the strip group visible.
    stripViewGroup.restore();
    
  }
  
  /**
   * Reverses openImageViewer by closing the editor's image and going back to the gallery with the
   * strip hidden. This gives the same layout as navigateTo but leaves the library position
   * unchanged.
   */
  public void closeImageViewer()
  {
    // Image editor
    ImageEditorController imageEditorController = ImageEditorController.getInstance();
    imageEditorController.closeImage();

    GalleryViewGroup galleryViewGroup = PGUI.getInstance().getPrimaryScreenController().getGalleryGroup();
    galleryViewGroup.show("org.melleno.client.ui.gallery.GalleryView");
    
    StripViewGroup stripViewGroup = PGUI.getInstance().getPrimaryScreenController().getStripGroup();
    stripViewGroup.hide();
    
  }
  
  public void openFullScreenImageViewer(IImageHandle handle)
  {
  }
  
  public void closeFullScreenImageViewer()
  {
  }
  
  public void openStore()
  {
    GalleryViewGroup galleryViewGroup = PGUI.getInstance().getPrimaryScreenController().getGalleryGroup();
    galleryViewGroup.show("org.melleno.client.ui.addonstore.AddOnStoreView");
    
    StripViewGroup stripViewGroup = PGUI.getInstance().getPrimaryScreenController().getStripGroup();
    stripViewGroup.hide();

  }


}
