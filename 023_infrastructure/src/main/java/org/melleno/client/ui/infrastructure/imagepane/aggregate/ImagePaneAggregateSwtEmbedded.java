/*
 * Embeds the image pane's Swing layers inside an SWT composite so they can sit in an Eclipse view.
 * init first builds the layers through the base class, then creates an embedded composite, an AWT
 * frame bridged into it and an applet that hosts the outer panel. It also attaches a context menu
 * that a populator fills each time it opens. Input handlers also receive key and wheel events from
 * the composite, and dispose releases the base parts before the composite.
 */
package org.melleno.client.ui.infrastructure.imagepane.aggregate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.JApplet;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;
import org.melleno.client.ui.infrastructure.menus.context.ContextMenuFactory;
import org.melleno.client.ui.infrastructure.util.FocusLoggerAWT;
import org.melleno.client.ui.infrastructure.util.FocusLoggerSWT;

/** Image pane aggregate whose Swing panel is embedded in an SWT composite.
 * 
 */
public class ImagePaneAggregateSwtEmbedded extends ImagePaneAggregateBase
{
	private Composite parentComposite;
	protected Composite contentComposite;
    private Frame awtFrame;
	
	/**
	 * Only stores the parent; nothing is created until init runs.
	 */
	public ImagePaneAggregateSwtEmbedded(Composite parentComposite)
	{
		this.parentComposite = parentComposite;
	}

	/* Partial implementation. */
    @Override
	public void init()
	{
        super.init();
        
        // The SWT.EMBEDDED style is needed for SWT_AWT.new_Frame to create an AWT frame inside
        // this composite.
        contentComposite = new Composite(parentComposite, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        contentComposite.setLayout(new FillLayout());
        contentComposite.addFocusListener(new FocusLoggerSWT(log, "contentComposite"));
        
		// Create the AWT frame embedded in the composite
        PerformanceData data = new PerformanceData(this);
        data.begin("SWT_AWT.new_Frame()");
		awtFrame = SWT_AWT.new_Frame(contentComposite);
		data.end();
        awtFrame.setBackground(new Color(103, 103, 103));

		// Host the outer panel in an applet
		JApplet applet = new JApplet();
		applet.setLayout(new BorderLayout());
		// outerPanel exists only because super.init ran first; calling this init without it would
		// add null.
		applet.add(outerPanel, BorderLayout.CENTER);
        applet.addFocusListener(new FocusLoggerAWT(log, "applet"));

		awtFrame.add(applet, BorderLayout.CENTER);
		awtFrame.addFocusListener(new FocusLoggerAWT(log, "awtFrame"));
		
		// Runs last, because the menu is attached to contentComposite, which is created above.
		hookContextMenu();
	}

	@Override
	protected void hookContextMenu()
	{
		contextMenuManager = new ContextMenuFactory().createContextMenu("#popup", contentComposite); 
		contextMenuManager.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				// Let the populator fill the menu each time it is shown
				if (contextMenuPopulator != null)
				{
					// Filled anew on each showing, so the menu reflects the state at that moment;
					// with no populator set it stays empty.
					contextMenuPopulator.populateMenu(manager);
				}
			}
		});
	}
	
	
	/** Show the context menu asynchronously on the SWT display thread */
	@Override
	public void showContextMenu()
	{
		if (this.contextMenuManager == null)
		{
			return;
		}

		// Input handlers run on the AWT thread, and SWT widgets may only be touched on the display
		// thread, so the menu is shown through asyncExec.
		contentComposite.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				contextMenuManager.getMenu().setVisible(true);	
			}
		});
	}

	@Override
	public void hookInputHandler(IImagePaneInputHandler inputHandler)
	{
		// The base call runs first, so its null and already-hooked assertions fire before any
		// composite listener is added.
		super.hookInputHandler(inputHandler);

		contentComposite.addKeyListener(inputHandler);
    	contentComposite.addMouseWheelListener( inputHandler );
	}

	@Override
	public void unhookInputHandler()
	{
		// Guarded because there is nothing to remove from the composite when no handler is hooked.
		if (inputHandler != null)
		{
			contentComposite.removeKeyListener(inputHandler);
	    	contentComposite.removeMouseWheelListener(inputHandler);
		}

		super.unhookInputHandler();
	}

	@Override
	public void dispose()
	{
		super.dispose();

        if (contentComposite != null)
		{
        	contentComposite.dispose();
        	contentComposite = null;
		}
	}
	
	@Override
    public void setFocus()
    {
        log.trace("setFocus()");
        if (contentComposite != null)
        {
        	// Focus goes to the SWT composite that holds the AWT frame, not to a Swing layer.
        	contentComposite.setFocus();
        }
    }
	
}
