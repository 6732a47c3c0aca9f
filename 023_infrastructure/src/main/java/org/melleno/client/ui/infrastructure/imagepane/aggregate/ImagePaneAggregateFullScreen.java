/*
 * Shows the image pane layers full screen in a frame of their own, on the monitor that holds the
 * workbench window. init first builds the layers through the base class, then chooses a screen
 * device and places the outer panel in a FullScreenFrame on it. Closing the window disposes the
 * base parts. Hooking an input handler also attaches it as a key listener to the frame and three
 * of its components, and as a wheel listener to the outer panel; unhooking removes it from the
 * same places.
 */
package org.melleno.client.ui.infrastructure.imagepane.aggregate;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.ui.infrastructure.awt.FullScreenFrame;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePaneAggregateFullScreen extends ImagePaneAggregateBase
{
    Logger logger = LoggerFactory.getLogger(getClass());
    
    private FullScreenFrame fullScreenFrame;

    @Override
	public void init()
	{
        // Must run first, because the frame below hosts the outer panel that the base init
        // creates.
        super.init();

        GraphicsDevice device = null;
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = graphicsEnvironment.getScreenDevices();
        
        // Device choice: no devices leaves null, a single device is used as is, and with several
        // the device whose bounds contain the centre of the active workbench shell wins. For
        // example, shell bounds x=1920, y=0, w=800, h=600 give the centre (2320, 300), which lies
        // on a monitor with bounds (1920, 0, 1920, 1080).
        if (devices == null  ||  devices.length <= 0)
        {
            // No screen devices: leave device null
        }
        else if (devices.length == 1)
        {
            device = devices[0];
        }
        else
        {
            // get the eclipse shell and check which monitor its on, find a best fit
            org.eclipse.swt.widgets.Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            Rectangle rect = shell.getBounds();
            org.eclipse.swt.graphics.Point middle = new org.eclipse.swt.graphics.Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
            boolean done = false;
            for (int i = 0; i < devices.length && !done; i++)
            {
                GraphicsConfiguration config = devices[i].getDefaultConfiguration();
                java.awt.Rectangle bounds = config.getBounds();
                if (bounds.contains(middle.x, middle.y))
                {
                    device = devices[i];
                    done = true;
                }
            }
            // If no monitor contains the centre, for instance when the shell lies partly off
            // screen, the first device is used.
            if (!done) device = devices[0];
        }

        fullScreenFrame = new FullScreenFrame(device);
		
		// Render the outer panel
		fullScreenFrame.init( getOuterPanel() );
		
		// When the user closes the frame, the base parts are disposed through
		// disposeOnWindowClosed.
		fullScreenFrame.addWindowListener( new WindowAdapter()
		{
			@Override
			public void windowClosed( WindowEvent e )
			{
				disposeOnWindowClosed();
			}
		});
	}

    private void disposeOnWindowClosed()
    {
        try
        {
            // Calls the base dispose directly, so the frame that has just closed is not closed a
            // second time. A failure is logged and not thrown back into the AWT window event.
            super.dispose();
        }
        catch (Exception e)
        {
            logger.warn("Failed to dispose during on window closed.", e);
        }
    }
	
    @Override
    public void dispose()
    {
        // The frame is closed inside its own try, so the base dispose below still runs when
        // closing fails.
        try
        {
            fullScreenFrame.close();
        }
        catch (Exception e)
        {
            logger.warn("Failed to close full screen frame.", e);
        }
        
        super.dispose();
    }
    
    /**
     * The listener is added to four components so that key events reach it whichever of them holds
     * focus.
     */
    private void attachKeyListener( KeyListener l )
    {
    	// Make sure handlers are all attached
		fullScreenFrame.addKeyListener( l );
		getImagePane().addKeyListener( l );
		getOuterPanel().addKeyListener( l );
		getControlsOverlay().addKeyListener( l );
    }
    
    @Override
    public void hookInputHandler(IImagePaneInputHandler inputHandler)
    {
    	// Keys and wheel are attached here, and the base call then adds the mouse and motion
    	// listeners to the controls overlay.
    	attachKeyListener( inputHandler );
    	
    	getOuterPanel().addMouseWheelListener( inputHandler );

		super.hookInputHandler(inputHandler);
    }

    @Override
    public void unhookInputHandler()
    {
        // Removes the listener from the same components it was added to; AWT ignores a null
        // listener, so this also runs when nothing is hooked.
        fullScreenFrame.removeKeyListener( inputHandler );
        getImagePane().removeKeyListener( inputHandler );
        getOuterPanel().removeKeyListener( inputHandler );
        getControlsOverlay().removeKeyListener( inputHandler );

        getOuterPanel().removeMouseWheelListener( inputHandler );

        super.unhookInputHandler();
    }

    @Override public void setFocus()
    {
        // Puts focus on the topmost layer, which gets the handler's mouse events and one of its
        // key listeners.
        getControlsOverlay().grabFocus();
    }

    /** Find the screen device containing the centre of the workbench window:
     * the first device if none contains it, null if there are no devices.
     * */
	private static GraphicsDevice getScreenDevice()
	{
		GraphicsDevice device = null;
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = graphicsEnvironment.getScreenDevices();
		
		if (devices == null  ||  devices.length <= 0)
		{
			return null;
		}
		else if (devices.length == 1)
		{
			device = devices[0];
		}
		else
		{
			// Check which monitor
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			Rectangle rect = shell.getBounds();
			org.eclipse.swt.graphics.Point middle = new org.eclipse.swt.graphics.Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
			boolean done = false;
			for (int i = 0; i < devices.length && !done; i++)
			{
				GraphicsConfiguration config = devices[i].getDefaultConfiguration();
				java.awt.Rectangle bounds = config.getBounds();
				if (bounds.contains(middle.x, middle.y))
				{
					device = devices[i];
					done = true;
				}
			}
			if (!done)
			{
				device = devices[0];
			}
		}
		
		return device;
	}
}
