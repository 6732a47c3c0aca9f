package org.melleno.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;
import org.melleno.client.ui.infrastructure.util.ViewUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Captures key strokes at the display level and routes them to the image pane input handler
 * when the Image Browser is visible.
 */
public class GlobalKeyEventListener implements Listener
{
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  public void handleEvent(Event event)
  {
    // Keystrokes are beamed to the image pane when the Image Browser is visible but is not the active part.
    switch (event.type) {
  
    case SWT.KeyDown: {
      
      if (event.widget != null && !event.widget.isDisposed()) {
        
        // Don't send the key event anywhere if...
        // ...the user is currently editing using a control that grabbed focus itself
        if (event.widget instanceof Text || event.widget instanceof StyledText || event.widget instanceof OleClientSite) {
          return;
        }
        
        boolean ignoreKeyEvent = false;
        
        // ...the key event is a key stroke destined for our Thumbnail Viewer
        // but the active shell is outside the workbench (which means it is probably a dialog, e.g. File>Open dialog)
        Display display = Display.getCurrent();
        Shell activeShell = display.getActiveShell();
        
        IWorkbench workbench;
        if (activeShell == null || activeShell.isDisposed()) {
          ignoreKeyEvent = false;
        } else {
          workbench = PlatformUI.getWorkbench();
          IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
          ignoreKeyEvent = true;
          for (int i = 0; i < workbenchWindows.length; i++) {
            if (activeShell.equals(workbenchWindows[i].getShell())) {
              ignoreKeyEvent = false;
              break;
            }
          }
        }
        
        if (!ignoreKeyEvent) {
          
          // RETREIVE THE ACTIVE WORKBENCH PAGE
          final IWorkbenchPage activePage;
          workbench = PlatformUI.getWorkbench();
          if (workbench == null) {
            activePage = null;
          } else {
            IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
            if (activeWorkbenchWindow == null) {
              activePage = null;
            } else {
              activePage = activeWorkbenchWindow.getActivePage();
            }
          }
          if (activePage == null) {
            // The workbench is not setup yet (or it is dead) or it has no active pages.
            logger.warn("Ignoring a key event since workbench active page could not be obtained");
            return;
          }
          
          // DETERMINE IF WE SHOULD SEND THE KEY EVENT TO THE IMAGE PANE (i.e. the Image Browser
          // is visible but not the active part)
          IImagePaneInputHandler inputHandler = null;
          if (isImageBrowserVisible(activePage)) {
            if (!isImageBrowserActive(activePage)) {
              inputHandler = PGUI.getInstance().getLibraryController().getImageBrowserController().getImagePaneController().getInputHandler();
            }
          }
          if (inputHandler != null) {
            inputHandler.keyPressed(new KeyEvent(event));
            event.doit = false;
          }
        }
      }
    }
  
    default:
      break;
    }
  }
  

  //--------------------------------------------------------------------------
  
  private void processKeyEvent(Event event)
  {
    if (event.type != SWT.KeyDown) {
      return;
    }
    if (event.widget == null) {
      return;
    }
    if (event.widget.isDisposed()) {
      return;
    }
    // Don't send the key event anywhere if...
    // ...the user is currently editing using a control that grabbed focus itself
    if (event.widget instanceof Text || event.widget instanceof StyledText || event.widget instanceof OleClientSite) {
      return;
    }
    // ...the key event is a key stroke destined for our Thumbnail Viewer
    // but the active shell is outside the workbench (which means it is probably a dialog, e.g. File>Open dialog)
    if (isActiveShellOutsideWorkbench()) {
      return;
    }
    
    // RETREIVE THE ACTIVE WORKBENCH PAGE
    final IWorkbenchPage activePage;
    IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench == null) {
      activePage = null;
    } else {
      IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
      if (activeWorkbenchWindow == null) {
        activePage = null;
      } else {
        activePage = activeWorkbenchWindow.getActivePage();
      }
    }
    if (activePage == null) {
      // The workbench is not setup yet (or it is dead) or it has no active pages.
      logger.warn("Ignoring a key event since workbench active page could not be obtained");
      return;
    }
    
    // DETERMINE IF WE SHOULD SEND THE KEY EVENT TO THE IMAGE PANE (i.e. the Image Browser
    // is visible but not the active part)
    IImagePaneInputHandler inputHandler = null;
    if (isImageBrowserVisible(activePage)) {
      if (!isImageBrowserActive(activePage)) {
        inputHandler = PGUI.getInstance().getLibraryController().getImageBrowserController().getImagePaneController().getInputHandler();
      }
    }
    if (inputHandler != null) {
      inputHandler.keyPressed(new KeyEvent(event));
      event.doit = false;
    }
  }
  
  /**
   * Returns true if the active SWT shell is not the shell of any workbench window.  For example, if
   * File>Open is clicked and a modal dialog pops up, that dialog's shell will be active.
   * Returns false if there is no active shell.
   */
  private static boolean isActiveShellOutsideWorkbench()
  {
    boolean active;
    Display display = Display.getCurrent();
    Shell activeShell = display.getActiveShell();
    IWorkbench workbench;
    if (activeShell == null || activeShell.isDisposed()) {
      active = false;
    } else {
      workbench = PlatformUI.getWorkbench();
      IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
      active = true;
      for (int i = 0; i < workbenchWindows.length; i++) {
        if (activeShell.equals(workbenchWindows[i].getShell())) {
          active = false;
          break; 
        }
      }
    }
    return active;
  }
  
  /**
   * Checks the view with the given id on the given page in order to see if it is visible.
   * Note that even if this view is visible, it is not necessarily active.
   * @param viewId e.g. org.melleno.client.ui.imagebrowser.ImageBrowserView
   * @param page the page the view is expected to be a part of
   * @return true if the view is visible; false otherwise
   */
  private static boolean isViewVisibleOnPage(String viewId, IWorkbenchPage page)
  {
    IViewPart view = ViewUtil.getViewOnPage(page, viewId, false);
    if (view == null) {
      return false;
    }
    return page.isPartVisible(view);
  }
  
  /**
   * Checks the view with the given id on the given page in order to see if it is currently active.
   * Note that this view may or may not be visible.  
   * @param viewId e.g. org.melleno.client.ui.imagebrowser.ImageBrowserView
   * @param page the page the view is expected to be a part of
   * @return true if the view is the active part of the active workbench window
   */
  private static boolean isViewActiveOnPage(String viewId, IWorkbenchPage page)
  {
    IViewPart view = ViewUtil.getViewOnPage(page, viewId, false);
    if (view == null) {
      return false;
    }
    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (activeWorkbenchWindow != null) {
      IWorkbenchPart activePage = activeWorkbenchWindow.getPartService().getActivePart();
      boolean active = (activePage == view);
      return active;
    }
    return false;
  }
  
  private boolean isImageBrowserVisible(IWorkbenchPage activePage)
  {
    IViewPart thumbnailExplorerView = ViewUtil.getViewOnPage(activePage, "org.melleno.client.ui.imagebrowser.ImageBrowserView", false);
    if (thumbnailExplorerView == null) {
      return false;
    }
    return activePage.isPartVisible(thumbnailExplorerView);
  }
  
  private boolean isImageBrowserActive(IWorkbenchPage activePage)
  {
    IViewPart thumbnailExplorerView = ViewUtil.getViewOnPage(activePage, "org.melleno.client.ui.imagebrowser.ImageBrowserView", false);
    if (thumbnailExplorerView == null) {
      return false;
    }
    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (activeWorkbenchWindow != null) {
      IWorkbenchPart activePart = activeWorkbenchWindow.getPartService().getActivePart();
      boolean active = (activePart == thumbnailExplorerView);
      return active;
    }
    return false;
  }

}
