/*
 * Builds one accordion section: a header created at once, plus a content control attached later
 * with setControl. The section hides or shows that control by switching its grid height hint
 * between 0 and the default. After each change it lays out the parent again and asks the owning
 * accordion to update its scrollbar. The title and expanded flag have package access so the header
 * and its mouse listener can read them. When a section expands, the accordion scrolls to bring the
 * section's bottom edge into view.
 */
package org.melleno.client.ui.infrastructure.widgets.accordion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.melleno.client.common.PGAssert;

public class AccordionWidgetSection extends Composite {
	String title;
	
	private Composite header, control;
	
	boolean expanded = false;
	
	private final AccordionWidget accordion;
	
	/**
	 * Parent should be accordion.content
	 * @param accordion
	 * @param text
	 */
	public AccordionWidgetSection(AccordionWidget accordion, String text) {
		// The section always attaches to accordion.content, so the header's grandparent is that
		// content area.
		super(accordion.content, SWT.NONE);

		PGAssert.assertNotNullParameter("text", text);
		
		this.accordion = accordion;
		
		title = text;
		
		GridData gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		setLayoutData(gd);
		
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		// The header is the section's first grid child; the control passed to setControl goes
		// below it.
		header = new AccordionWidgetSection$SectionHeader(this);
		gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		header.setLayoutData(gd);
		header.addMouseListener(new AccordionWidgetSection$MouseListener(this));
		
		Display current = accordion.getDisplay();
		header.setCursor(current.getSystemCursor(SWT.CURSOR_HAND));
		
		accordion.updateScrollbar();
	}
	
	public AccordionWidget getAccordionWidget() {
		return this.accordion;
	}
	
	public void setControl(Composite control) {
		PGAssert.assertNotNullParameter("control", control);
		
		this.control = control;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A height hint of 0 makes a newly attached control start collapsed, which matches
		// expanded being false.
		gd.heightHint = 0;
		control.setLayoutData(gd);
		
		accordion.updateScrollbar();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#setBackground(org.eclipse.swt.graphics.Color)
	 */
	@Override
	public void setBackground(Color color) {
		// The colour getters and setters act only on the header, so the section's own Composite
		// colours stay untouched.
		header.setBackground(color);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#getBackground()
	 */
	@Override
	public Color getBackground() {
		return header.getBackground();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setForeground(org.eclipse.swt.graphics.Color)
	 */
	@Override
	public void setForeground(Color color) {
		header.setForeground(color);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#getForeground()
	 */
	@Override
	public Color getForeground() {
		return header.getForeground();
	}
  
	/**
	 * setControl must have been called first, because the cast below reads the control's GridData.
	 */
	public void setExpanded(boolean value) {
		if (value == expanded) return;

		GridData gd = (GridData)control.getLayoutData();
		
		if (value){
			gd.heightHint = SWT.DEFAULT;
		}
		else {
			gd.heightHint = 0;
		}
		
		Composite parent = getParent();   
		parent.layout();
		
		accordion.updateScrollbar();

		// The flag is set after layout and before redraw, so the header paints the arrow for the
		// new state.
		expanded = value;
		header.redraw();
		
		if (expanded)
			scrollIntoView();
	}
	
	/**
	 * Should be called only when the section is expanding/expanded.
	 */
	private void scrollIntoView() {
		// This compares the display y of the accordion's bottom-right corner with the section's.
		// For example, with the accordion bottom at 500, the section bottom at 620 and origin y at
		// 40, diff is 120 and the new origin y is 160.
		Rectangle carea = accordion.getBounds();
		Point aloc = accordion.toDisplay(carea.width, carea.height);
		Rectangle area = getBounds();
		Point loc = this.toDisplay(area.width, area.height);
		int diff = loc.y - aloc.y;
		if (diff<=0) return;
		Point offset = accordion.getOrigin();
		aloc = new Point(offset.x, offset.y+diff);
		accordion.setOrigin(aloc);
	}
}
