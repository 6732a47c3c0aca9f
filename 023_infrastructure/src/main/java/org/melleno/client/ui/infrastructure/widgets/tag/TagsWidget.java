package org.melleno.client.ui.infrastructure.widgets.tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.melleno.client.common.PGAssert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagsWidget extends Composite {
	
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /** The list of tags to display */
    private List tags = new ArrayList();
    private List tagWidgets = new ArrayList();
    private List listeners = new ArrayList();
    
    /** 
     * The background color for this control
     */
    private Color backgroundColor;
    
	public TagsWidget(Composite parent) {
		super(parent, SWT.BORDER);
		backgroundColor = new Color(Display.getCurrent(), 247, 247, 247);
		setBackground(backgroundColor);
		setLayout(new RowLayout());
	    addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent event) {
                setRemoveVisible(true);
            }

            public void mouseExit(MouseEvent event) {
                Rectangle clientArea = getClientArea();
                if (clientArea.contains(event.x, event.y)) {
                    return ;
                }
                
                setRemoveVisible(false);
            }
	    });
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#computeSize(int, int, boolean)
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        int width, height;
        if (tags.isEmpty()) {
            width = wHint;
            
            height = 30;
        } else {
            Point superSize = super.computeSize(wHint, hHint, changed);
            width = superSize.x;
            height = superSize.y + 25;
        }
        
        return new Point(width, height);
    }

	/**
	 * Sets the list of keywords to display, replacing the current tag widgets
	 * 
	 * @param tags List of <code>ImageKeywordDisplayNode</code>
	 */
	public void setImageKeywords(List tags) {
		PGAssert.assertNotNull("tags", tags);
		this.tags = tags;
		
		for (Iterator iter = tagWidgets.iterator(); iter.hasNext();) {
            IndividualTagWidget tagWidget = (IndividualTagWidget) iter.next();
            tagWidget.dispose();
        }
        tagWidgets.clear();
		
		boolean showRemove = getClientArea().contains(toControl(
				getDisplay().getCursorLocation()));
		
		for (Iterator iter = tags.iterator(); iter.hasNext();) {
			ImageKeywordDisplayNode node = (ImageKeywordDisplayNode) iter.next();
			
			IndividualTagWidget tagWidget = new IndividualTagWidget(this,
					node.getKeyword(), !node.isInAllImages()); 
			tagWidget.setShowRemove(showRemove);
			tagWidget.addMouseTrackListener(new MouseTrackAdapter() {
               public void mouseEnter(MouseEvent e) {
                    if (isInside(e)) {
                        setRemoveVisible(true);
                    }
                }

                public void mouseExit(MouseEvent e) {
                    if (!isInside(e)) {
                        setRemoveVisible(false);
                    }
                    redraw();
                }

                /**
                 * Returns whether the mouse event is inside the client area rectangle
                 * of this <code>TagsWidget</code>
                 * 
                 * @param e
                 *            Mouse event from an individual tag widget
                 * @return Whether mouse is inside TagsWidget bounds
                 */
                private boolean isInside(MouseEvent e) {
                    if (!(e.widget instanceof IndividualTagWidget)) {
                        return false;
                    }
                    
                    return getClientArea().contains(toControl(
                            ((IndividualTagWidget) e.widget).toDisplay(e.x, e.y)));
                }
			});
			
			tagWidgets.add(tagWidget);
		}
	}

	/**
	 * Returns the list of keywords currently associated with the images that
	 * are being displayed
	 * 
	 * @return List of keywords associated with displayed images
	 */
	public List getImageKeywords() {
		return tags;
	}
	
	/**
	 * Creates a tag widget for each keyword
	 */
	private void addTagWidgets() {
		boolean showRemove = getClientArea().contains(toControl(
				getDisplay().getCursorLocation()));
		
        for (Iterator tagIter = tags.iterator(); tagIter.hasNext();) {
            ImageKeywordDisplayNode node = (ImageKeywordDisplayNode) tagIter.next();
            
            IndividualTagWidget tagWidget = new IndividualTagWidget(this,
                    node.getKeyword(), !node.isInAllImages()); 
            tagWidget.setShowRemove(showRemove);
            tagWidget.addMouseTrackListener(new MouseTrackAdapter() {
               public void mouseEnter(MouseEvent e) {
                    if (isInside(e)) {
                        setRemoveVisible(true);
                    }
                }
    
                public void mouseExit(MouseEvent e) {
                    if (!isInside(e)) {
                        setRemoveVisible(false);
                    }
                    redraw();
                }
    
                /**
                 * Returns whether the mouse event is inside the client area rectangle
                 * of this <code>TagsWidget</code>
                 * 
                 * @param e
                 *            Mouse event from an individual tag widget
                 * @return Whether mouse is inside TagsWidget bounds
                 */
                private boolean isInside(MouseEvent e) {
                    if (!(e.widget instanceof IndividualTagWidget)) {
                        return false;
                    }
                    
                    return getClientArea().contains(toControl(
                            ((IndividualTagWidget) e.widget).toDisplay(e.x, e.y)));
                }
            });
            tagWidgets.add(tagWidget);
        }
	}
	
	/**
	 * Clears out the current list of tag widgets
	 */
	private void clearTagWidgets() {
	    for (Iterator iter = tagWidgets.iterator(); iter.hasNext();) {
            IndividualTagWidget tagWidget = (IndividualTagWidget) iter.next();
            tagWidget.dispose();
        }
	    tagWidgets.clear();
	}
	
	public void dispose() {
		super.dispose();
		this.backgroundColor.dispose();
	}
    
    /**
     * Sets the visibility of the 'Remove Image Keyword' icon in the individual
     * tag widgets
     * 
     * @param visible Whether remove icon should be visible
     */
    final void setRemoveVisible(boolean visible) {
        for (Iterator iter = tagWidgets.iterator(); iter.hasNext();) {
            IndividualTagWidget tagWidget = (IndividualTagWidget) iter.next();
            tagWidget.setShowRemove(visible);
        }
    }

    /**
     * Adds a listener to be notified when the user performs action on this
     * widget
     * 
     * @param listener
     */
    public void addListener(ITagsWidgetListener listener) {
        if (listener == null) {
            return;
        }
        
        listeners.add(listener);
    }
    
    /**
     * Removes the listener from this widget
     * 
     * @param listener
     */
    public void removeListener(ITagsWidgetListener listener) {
        if (listener == null) {
            return;
        }
        
        this.listeners.remove(listener);
    }
    
    /**
     * Called when the user has clicked the 'remove image keyword' icon in a
     * single tag widget. Notifies all listeners with the text of that tag
     * 
     * @param tagWidget The tag widget whose remove icon was clicked
     */
    final void notifyRemoveClicked(IndividualTagWidget tagWidget) {
        ITagsWidgetListener listeners[] = (ITagsWidgetListener[]) this.listeners.toArray(new ITagsWidgetListener[this.listeners.size()]);
        for (int i = 0; i < listeners.length; i++) {
            ITagsWidgetListener listener = listeners[i];
            try {
                listener.onRemoveClicked(tagWidget.getText());
            } catch (Exception e) {
                logger.error("Exception while notifying"
						+ " listener [ "
						+ listener
						+ " ]. Cause: "
						+ e, e);
            }
        }
    }
}
