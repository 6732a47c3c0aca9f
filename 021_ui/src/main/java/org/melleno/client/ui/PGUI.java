package org.melleno.client.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGException;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.ImageFileLoader;
import org.melleno.client.ui.screen.ViewGroupManager;
import org.melleno.client.ui.library.LibraryController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PGUI
{
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  private MasterController masterController;
  private ViewGroupManager primaryScreenController;
  private LibraryController libraryController;
  private boolean shuttingDown;
  
  public static PGUI getInstance()
  {
    return PGUISingleton.instance;
  }

  private PGUI()
  {
  }
  
  public synchronized boolean isShuttingDown()
  {
    return shuttingDown;
  }

  public synchronized void setShuttingDown(boolean shuttingDown)
  {
    this.shuttingDown = shuttingDown;
  }

  public Image createImage(String path, RGB color)
  {
    Image image;
    ImageData imageData = new ImageData(PGUI.class.getResourceAsStream(path));
    imageData.transparentPixel = imageData.palette.getPixel(color);
    image = new Image(PlatformUI.getWorkbench().getDisplay(), imageData);
    return image;
  }
  
  public Image createImage(String path)
  {
    Image image;
    InputStream in = PGUI.class.getResourceAsStream(path);
    if (in == null) {
      throw new PGException("Failed to find resource: " + path);
    }
    ImageData imageData = new ImageData(in);
    image = new Image(PlatformUI.getWorkbench().getDisplay(), imageData);
    return image;
  }
  
  /**
   * Creates an image from a source resource and a mask resource.
   * @param baseClass class used to look up the resources
   * @param pathState1 path of the source image
   * @param pathState2 path of the mask image
   * @return the created image
   */
  public Image createImage(Class baseClass, String pathState1, String pathState2)
  {
    Image image;
    InputStream in1 = baseClass.getResourceAsStream(pathState1);
    InputStream in2 = baseClass.getResourceAsStream(pathState2);
    ImageData imageData1 = new ImageData(in1);
    ImageData imageData2 = new ImageData(in2);
    image = new Image(PlatformUI.getWorkbench().getDisplay(), imageData1, imageData2);
    
    try {
      in1.close();
      in2.close();
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
    
    return image;
  }
  
  
  
  

  public ImageIcon createImageIcon(String path, String description)
  {
    InputStream inputStream = PGUI.class.getResourceAsStream(path);
    byte[] originalImageStreamBytes = null;
    boolean loadImage = true;
    boolean loadThumbnail = false;
    
    FilenameUtility filenameUtility = new FilenameUtility();
    String extension = filenameUtility.createFilenameParts(path).getExtensionWithoutDot();
    
    ImageFileLoader imageFileLoader = new ImageFileLoader();
    ImageContainer imageContainer = imageFileLoader.loadImageViaImageIO(path, inputStream, extension, null, loadImage, loadThumbnail);
    if (imageContainer == null) {
      throw new PGException("Failed to load image: " + path);
    }

    return new ImageIcon(imageContainer.getDisplayableImage(), description);
  }
  
  /**
   * Disposes of an SWT Image, logging rather than throwing any failure.
   * @param image the image to dispose; may be null
   */
  public void disposeImage(Image image)
  {
    try {
      if (image == null) {
        return;
      }
      image.dispose();
    } catch (Exception e) {
      // Swallow and log any failure when disposing of an image.
      logger.warn("Failed to dispose of image.", e);
    }

  }

  public MasterController getMasterController()
  {
    if (this.masterController == null) {
      this.masterController = new MasterController();
    }
    return this.masterController;
  }
  
  public ViewGroupManager getPrimaryScreenController()
  {
    if (this.primaryScreenController == null) {
      this.primaryScreenController = new ViewGroupManager();
    }
    return this.primaryScreenController;
  }
  
  public LibraryController getLibraryController()
  {
    if (this.libraryController == null) {
      this.libraryController = new LibraryController();
    }
    return this.libraryController;
  }
  
  /**
   * Runs the given runnable on the display thread, directly if already on it, otherwise asynchronously.
   * Throws if the display is null and logs an error if it is disposed.
   */
  public void asyncExec(Runnable runnable)
  {
    Display display = PlatformUI.getWorkbench().getDisplay();
    if (display == null) {
      throw new PGException("Display is null.  Cannot invoke runnable : " + runnable);
    }
    if (display.isDisposed()) {
      logger.error("Display is disposed.  Cannot invoke runnable : " + runnable);
      return;
    }
    if (display.getThread() == Thread.currentThread()) {
      // Display is in same thread - invoke directly.
      runnable.run();
    } else {
      display.asyncExec(runnable);
    }
    
  }

  
  
  
  
  private static class PGUISingleton
  {
    private PGUISingleton()
    {
    }
    
    public static PGUI instance = new PGUI();
  }

}
