/*
 * Builds the layered Swing view of an image pane and manages which input handler receives its
 * mouse events. init must run first: it creates the outer panel and stacks four layers in it, with
 * the controls overlay on top of the message overlay, image overlay and image pane. The getters
 * then hand those layers to subclasses and callers, and the context-menu methods are empty hooks
 * for subclasses to fill in. One input handler is hooked at a time, and only on the controls
 * overlay. dispose marks the aggregate disposed and releases the controls overlay.
 */
package org.melleno.client.ui.infrastructure.imagepane.aggregate;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import org.eclipse.jface.action.MenuManager;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.ui.infrastructure.imagepane.AbstractImagePaneContextMenuPopulator;
import org.melleno.client.ui.infrastructure.imagepane.ImagePane;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneControlsOverlay;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneImageOverlay;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneMessageOverlay;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;
import org.melleno.client.ui.infrastructure.imagepane.overlays.NullImagePaneOverlay;
import org.melleno.client.ui.infrastructure.util.FocusLoggerAWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Partial implementation. Responsible for lifecycle of input handler.
 * 
 */
public abstract class ImagePaneAggregateBase implements IImagePaneAggregate
{
	/**
	 * Built from getClass(), so each subclass logs under its own class name.
	 */
	protected Logger log = LoggerFactory.getLogger(getClass());
	protected JPanel outerPanel;
    private ImagePane imagePane;
    private ImagePaneImageOverlay imageOverlay;
    private ImagePaneControlsOverlay controlsOverlay;
    private ImagePaneMessageOverlay messageOverlay;
	/**
	 * Holds the currently hooked handler, or null when none is hooked; hookInputHandler refuses to
	 * replace a non-null value.
	 */
	protected IImagePaneInputHandler inputHandler;
	protected MenuManager contextMenuManager;
	protected AbstractImagePaneContextMenuPopulator contextMenuPopulator;

    /**
     * Only set to true, by dispose, and reported by isDisposed.
     */
    private boolean disposed;

	/* Standard panel implementation. */
   @Override
	public void init()
	{
		PerformanceData data = new PerformanceData(this);

		// Each begin/end pair times one construction step, so slow parts of building the pane show
		// up in the performance data.
		data.begin("new JPanel()");
		outerPanel = new JPanel();
        outerPanel.addFocusListener(new FocusLoggerAWT(log, "outerPanel"));
		data.end();
		
		data.begin("new ImagePane()");
		imagePane = new ImagePane();
        imagePane.addFocusListener(new FocusLoggerAWT(log, "imagePane"));
		data.end();
		
		data.begin("new ImagePaneImageOverlay()");
        imageOverlay = new ImagePaneImageOverlay(); 
        imageOverlay.addFocusListener(new FocusLoggerAWT(log, "imageOverlay"));
		data.end();
		
		data.begin("new ImagePaneControlsOverlay()");
        controlsOverlay = new ImagePaneControlsOverlay(); 
        controlsOverlay.addFocusListener(new FocusLoggerAWT(log, "controlsOverlay"));
		data.end();
		
		data.begin("new ImagePaneMessageOverlay()");
        messageOverlay = new ImagePaneMessageOverlay(); 
        messageOverlay.addFocusListener(new FocusLoggerAWT(log, "messageOverlay"));
		data.end();
		
		// OverlayLayout stacks every child over the same area, and Swing paints the child added
		// first on top. The controls overlay therefore sits above the other layers and is the
		// layer that gets the input handler's mouse events.
		OverlayLayout layout = new OverlayLayout(outerPanel);
		outerPanel.setLayout(layout);

		outerPanel.add(controlsOverlay);
		outerPanel.add(messageOverlay);
		outerPanel.add(imageOverlay);
		outerPanel.add(imagePane);
		
		// Match controls overlay size to image pane
		Dimension size = imagePane.getSize();
		controlsOverlay.setPreferredSize(size);

		// Set default as NullOverlay
		controlsOverlay.setOverlay( new NullImagePaneOverlay() );
	}

	@Override
	public void repaint()
	{
		outerPanel.repaint();
	}
	
	/** Hook up an input handler to receive mouse and mouse motion events
	 * from the controls overlay.
	 * */
	@Override
    public void hookInputHandler(IImagePaneInputHandler inputHandler)
	{
        // The second assertion makes callers unhook the current handler before they hook a new
        // one.
        PGAssert.assertNotNullParameter("inputHandler", inputHandler);
		PGAssert.assertNull("Attempt to hook another input handler without prior unhooking of existing input handler", this.inputHandler);
		
		this.inputHandler = inputHandler;
		controlsOverlay.addMouseMotionListener(inputHandler);
		controlsOverlay.addMouseListener(inputHandler);
	}

	@Override
    public void unhookInputHandler()
	{
		// Returns early when no handler is hooked, so a second unhook in a row does nothing.
		if (inputHandler == null)
		{
			return;
		}

		controlsOverlay.removeMouseMotionListener(inputHandler);
		controlsOverlay.removeMouseListener(inputHandler);
		
		// Cleared so that a later hookInputHandler passes its assertion.
		inputHandler = null;
	}
	
    /** Provide a reference to 'our' input handler 
     * */
	@Override
    public IImagePaneInputHandler getInputHandler()
    {
        return inputHandler;
    }

    /** Hook up context menu to a specific component 
     * Override this in subclasses, as needed.
     * */
	protected void hookContextMenu()
	{
	}

	/** Display the context menu. Does nothing here; override this in subclasses
	 * as needed, and use the appropriate factory for the specific subclass.
	 * */
	@Override
    public void showContextMenu()
	{
	}
	
	/** Set context menu population behaviour */
	public void setContextMenuPopulator(AbstractImagePaneContextMenuPopulator contextMenuPopulator)
	{
		this.contextMenuPopulator = contextMenuPopulator;
	}
	
    @Override
	public ImagePane getImagePane()
    {
        return imagePane;
    }
    
    @Override
	public ImagePaneImageOverlay getImageOverlay()
    {
        return imageOverlay;
    }

    @Override
	public ImagePaneControlsOverlay getControlsOverlay()
    {
        return controlsOverlay;
    }
    
    @Override
	public ImagePaneMessageOverlay getMessageOverlay()
    {
        return messageOverlay;
    }

    /**
     * Package-private and final, so only subclasses in this package reach the panel they have to
     * host in their own window or frame.
     */
    final JPanel getOuterPanel()
    {
        return outerPanel;
    }
	
    @Override
	public void dispose()
	{
        // The flag is set before the null check, so isDisposed reports true even when the controls
        // overlay was already gone.
        disposed = true;
        if (controlsOverlay != null)
		{
        	controlsOverlay.dispose();
			// Cleared so that a repeated dispose skips the overlay; getControlsOverlay returns
			// null from then on.
			controlsOverlay = null;
		}
	}

    @Override
    public boolean isDisposed()
    {
        return disposed;
    }
    
    @Override
    public void setFocus()
    {
        // Only logs here; subclasses override this to move focus to one of their components.
        log.trace("setFocus()");
    }

    @Override
	public void setCursor(Cursor cursor)
	{
		controlsOverlay.setCursor( cursor );
	}
}
