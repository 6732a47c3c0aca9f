/*
 * A stack presentation that places a horizontal bar of TabButtons above a ViewForm. The current
 * part's control is positioned over the form's hidden content area, and its toolbar is shown
 * through a proxy in the form's top center. addPart tags each button with its part under PART_KEY.
 * Clicks reach selectPart, which hides the old part, shows the new one, marks the matching button
 * and reruns layoutChildren; setBounds and setVisible rerun layoutChildren too.
 */
package org.melleno.client.ui.presentations.tabs;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.internal.presentations.util.ProxyControl;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackDropResult;
import org.eclipse.ui.presentations.StackPresentation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TabPresentation extends StackPresentation {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * True only in the AS_ACTIVE_FOCUS state, so AS_ACTIVE_NOFOCUS counts as inactive. The value
	 * is copied to each button's focused flag.
	 */
	private boolean active = false;
    Composite container;
    private Composite tabBar;
    private Composite contentArea;
    private ViewForm viewForm;
    private ProxyControl toolBarProxy;
    IPresentablePart current;
    private MenuManager menuManager = new MenuManager();
	
	private static final String PART_KEY = "part"; //$NON-NLS-1$
	
	private static final int PREFERRED_SMALL = 270;
	private static final int PREFERRED_LARGE = 400;
	
    protected static int getZero() {
    	return 0;
    }
    
    
    public TabPresentation(Composite parent, IStackPresentationSite site) {
    	super(site);
    	
    	log.trace("Presentation constructed. parent={}, site={}", parent, site);
    	
    	container = new Composite(parent, SWT.NONE);
    	
    	tabBar = new Composite(container, SWT.NONE);
    	
    	viewForm = new ViewForm(container, SWT.NONE);
    	contentArea = new Composite(viewForm, SWT.NONE);
    	// The content area is only a placeholder whose bounds locate the part, and parts are
    	// positioned over it rather than inside it.
    	contentArea.setVisible(false);
    	viewForm.setContent(contentArea);
    	
    	toolBarProxy = new ProxyControl(viewForm);
    	
    	FillLayout layout = new FillLayout(SWT.HORIZONTAL);
    	tabBar.setLayout(layout);
    	container.addPaintListener(new BorderPainter(this));
    	
    	updateTabs();
    	
    }
    
    private IPresentablePart getCurrent() {
        return current;
    }

    @Override
    protected IStackPresentationSite getSite() {
        return super.getSite(); // open to TabMouseListener in this package
    }

     
    private void showContextMenu(Point location) {
        Menu menu = menuManager.createContextMenu(tabBar);
        menuManager.update(true);
        menu.setLocation(location.x, location.y);
        menu.setVisible(true); 
	}
    
    private void updateTabs() {
    	
        for (int i = 0; i < tabBar.getChildren().length; i++) {
        	Control child = tabBar.getChildren()[i];
        	if (child instanceof TabButton) {
        		final TabButton tab = (TabButton) child;
        		tab.setFocused(active);
        	}
        }
        
        FillLayout layout = (FillLayout) tabBar.getLayout();
        layout.type = SWT.HORIZONTAL;
        
        layoutChildren();
        container.redraw();
    }
    
    private void closeParts(IPresentablePart[] parts) {
        getSite().close(parts);
    }
    
    private void layoutChildren() {
    	
        Rectangle region = container.getClientArea();
        region.x += getZero();
        region.width -= getZero();
        region.y += getZero();
        region.height -= getZero();
        
        // The bar's height comes from its buttons at the full width, and the view form takes the
        // remaining height below it.
        Point tabSize = tabBar.computeSize(region.width, SWT.DEFAULT);
        tabBar.setBounds(region.x, region.y, region.width, tabSize.y);
        
        viewForm.setBounds(region.x, tabSize.y, region.width, region.height - tabSize.y);
        
        tabBar.setBackground(tabBar.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        
        // Sync with current

        if (current != null) {
        	Control toolBar = current.getToolBar();
            if (toolBar != null) {
                toolBarProxy.setTargetControl(current.getToolBar());
                viewForm.setTopCenter(toolBarProxy.getControl());
            } else {
                viewForm.setTopCenter(null);
            }
            // The form is laid out first so that contentArea's bounds are current before they are
            // copied.
            viewForm.layout();

            
            Rectangle bounds = contentArea.getBounds();
            // Part bounds are relative to the container's parent, so the content area's origin is
            // mapped through display coordinates. For example, (0,22) in a form at (0,30) inside a
            // container at (5,5) lands near (5,57), ignoring borders.
            Point offset = container.getParent().toControl(viewForm.toDisplay(bounds.x, bounds.y));
            bounds.x = offset.x;
            bounds.y = offset.y;
            current.setBounds(bounds);
        }
        

    }
    
	@Override
	public final int getSizeFlags(boolean horizontal) {
	    // Only the horizontal axis takes part in min and max sizing.
	    if (horizontal) return SWT.MIN | SWT.MAX;
	    return 0;
	}

	@Override
	public final int computePreferredSize(boolean w, int availableParallel, int availablePerpendicular, int preferredParallel) {
	
	    // When width is unbounded, Integer.MAX_VALUE gets 400 and 0 gets 270. Heights and other
	    // values, such as 300, pass through unchanged.
	    if (w && availableParallel == Integer.MAX_VALUE) {
	
	        if (preferredParallel == Integer.MAX_VALUE)
	            return PREFERRED_LARGE;
	        if (preferredParallel == 0)
	            return PREFERRED_SMALL;
	
	    }
	
	    return preferredParallel;
	}
	
	@Override
	public final void setBounds(Rectangle bounds) {
		container.setBounds(bounds);
	    
	    layoutChildren();
	}
	
	@Override
	public final void dispose() {
		log.trace("dispose()");
		// Disposing the container also disposes the tab bar, the buttons and the view form it
		// holds.
		container.dispose();
	}
	
	@Override
	public final void setActive(int newState) {
		
		if(log.isTraceEnabled()) {
			String newStateStr = null;
			switch(newState) {
				case AS_INACTIVE:       newStateStr="AS_INACTIVE";       break;
				case AS_ACTIVE_FOCUS:   newStateStr="AS_ACTIVE_FOCUS";   break;
				case AS_ACTIVE_NOFOCUS: newStateStr="AS_ACTIVE_NOFOCUS"; break;
			}
			log.trace("setActive(). newState={}", newStateStr);
		}
		
		active = (newState == AS_ACTIVE_FOCUS);
		
		final Control [] children = tabBar.getChildren();
        for (int i = 0; i < children.length; i++) {
        	Control child = children[i];
        	if (child instanceof TabButton) {
        		TabButton tab = (TabButton) child;
        		tab.setFocused(active);
        	}
        }

        container.redraw();
	}
	
	@Override
	public final void setVisible(boolean isVisible) {
		log.trace("setVisible(). isVisible=" + isVisible);
		
		container.setVisible(isVisible);
		
		if (current != null) {
			current.setVisible(isVisible);
		}
		// Layout runs only when showing, so the visible part's bounds are refreshed.
		if (isVisible) {
            layoutChildren();
        }
	}
	
	@Override
	public final void setState(int state) {
		// State changes are only logged; minimizing or maximizing changes nothing here.
		if(log.isTraceEnabled()) {
			String stateStr = null;
			switch(state)
			{
				case IStackPresentationSite.STATE_MINIMIZED: stateStr = "STATE_MINIMIZED"; break;
				case IStackPresentationSite.STATE_MAXIMIZED: stateStr = "STATE_MAXIMIZED"; break;
				case IStackPresentationSite.STATE_RESTORED:  stateStr = "STATE_RESTORED";  break;
			}
			log.trace("setState(). state={}", stateStr);
		}
	}
	
	@Override
	public final Control getControl() {
	    return container;
	}
	
	@Override
	public final void addPart(IPresentablePart newPart, Object cookie) {
		
		log.trace("addPart(). newPart.getName()={}, cookie={}", newPart.getName(), cookie);
		
		// The button keeps its part under PART_KEY so that getPart and findTab can map clicks and
		// removals back to it. tabMouseListener is already set here because field initializers run
		// before the constructor body.
		final TabButton tab = new TabButton(tabBar, newPart);
		tab.setData(PART_KEY, newPart);
		tab.addMouseListener(tabMouseListener);
		updateTab(tab, newPart);
		// addPart does not select the part; only selectPart makes it current and calls
		// setVisible(true).
		newPart.setBounds(contentArea.getBounds());
        
        tabBar.layout();
        tabBar.redraw();
        
        updateTabs();
	}
	
	private void updateTab(TabButton tab, IPresentablePart part) {
        tab.setTitle(part.getTitle());
        tab.setToolTipText(part.getTitleToolTip());
        tabBar.layout(true);
        tabBar.redraw();
        tab.redraw();
    }
	
	private TabButton findTab(IPresentablePart toFind) {
        // Returns null once the bar is disposed, skips disposed buttons and compares parts by
        // identity.
        if (tabBar.isDisposed()) {
            return null;
        }
        Control[] children = tabBar.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control next = children[i];
            if (!next.isDisposed()) {
                IPresentablePart nextPart = getPart(next);
                if (nextPart == toFind) {
                	return (TabButton)next;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for controls without a stored part, which TabMouseListener checks for.
     */
    protected static IPresentablePart getPart(Control widget) {
        return (IPresentablePart) widget.getData(PART_KEY);
    }
	
    @Override
	public final void removePart(IPresentablePart oldPart) {
		log.trace("removePart(). oldPart.getName()={}", oldPart.getName());
		
		// The current part is hidden and cleared before its button is disposed, so layoutChildren
		// no longer positions it.
		if(oldPart.equals(current)) {
			log.trace("Current part is being removed");
			
			current.setVisible(false);
			current = null;
		}
		TabButton tab = findTab(oldPart);
		
        if (tab != null) {
        	tab.dispose();
            tabBar.layout();
            tabBar.redraw();
        }
	}
    
    @Override
	public final void selectPart(IPresentablePart toSelect) {
    	
		log.trace("selectPart(): toSelect.getName()={}", toSelect.getName());
		
    	// Reselecting the current part is a no-op, so repeated selection causes no hide and show
    	// cycle.
    	if (toSelect == current) {
    		return;
    	}
        
        
        if (current != null) {
            // A failure while hiding the old part is logged, so the new part still becomes
            // current.
            try {
                current.setVisible(false);
            } catch (Exception e) {
            	log.error(e+"", e);
            }
        }
        
        current = toSelect;
        
        if (current != null) {
            current.setVisible(true);
            final Control [] children = tabBar.getChildren();
            for (int i = 0; i < children.length; i++) {
            	Control child = children[i];
            	if (child instanceof TabButton) {
            		TabButton tab = (TabButton) child;
            		// Only the button whose part is current, by identity, is drawn selected.
            		tab.setSelected(getPart(tab) == current);
            	}
            }
        }

        layoutChildren();
        
    }

    @Override
	public final StackDropResult dragOver(Control currentControl, Point location) {
    	// Returning null offers no drop location in this stack.
    	return null;
    }
    
    @Override
	public final void showSystemMenu() {
    }
    
	@Override
	public final void showPaneMenu() {
		
	}
    
	@Override
	public final Control[] getTabList(IPresentablePart part) {
		
		log.trace("getTabList(): part.getName()={}", part.getName());
		
	    // Returns the current part's control whatever part is passed, or an empty array when none
	    // is selected.
	    if(current != null) {
	    	return new Control[] { current.getControl() };
	    }
	    return new Control[]{  };
	}
    
    private MouseListener tabMouseListener = new TabMouseListener(this);
}
