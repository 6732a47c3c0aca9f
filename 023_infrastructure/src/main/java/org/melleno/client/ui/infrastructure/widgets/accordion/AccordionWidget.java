/*
 * Wraps a single inner composite in a vertically scrolling container that stacks children in one
 * column with 3-pixel gaps, and forwards background calls to that inner composite. After content
 * changes, callers must call updateScrollbar so scrolling matches the new height.
 */
package org.melleno.client.ui.infrastructure.widgets.accordion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class AccordionWidget extends ScrolledComposite {
	Composite content;

	public AccordionWidget(Composite parent) {
		super(parent, SWT.V_SCROLL);
		setExpandVertical(true);
		setExpandHorizontal(true);

		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			// Each click on a scrollbar arrow moves the view 20 pixels.
			bar.setIncrement(20);
		}

		content = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.verticalSpacing = 3;
		content.setLayout(layout);
		setContent(content);

		// cancel the default handling of mouse wheel events
		addListener(SWT.MouseWheel, new WheelEventBlocker(this));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#setBackground(org.eclipse.swt.graphics.Color)
	 */
	@Override
	public void setBackground(Color color) {
		content.setBackground(color);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#getBackground()
	 */
	@Override
	public Color getBackground() {
		return content.getBackground();
	}
	
	public void updateScrollbar() {		
		// Both hints are SWT.DEFAULT, so this is the content's preferred height; the scrollbar
		// appears once it exceeds the visible height.
		setMinHeight(content.computeSize(-1, -1).y);
	}

	private static class WheelEventBlocker implements Listener  { 
		private AccordionWidget widget;
	
		WheelEventBlocker(AccordionWidget widget) {  
		} 
		public void handleEvent(Event event){
			// Setting doit to false cancels the platform's default scrolling for this wheel event.
			event.doit = false;
		}
	}
}
