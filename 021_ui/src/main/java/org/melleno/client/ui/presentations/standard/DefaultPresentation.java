/*
 * Stack presentation with one container composite in which at most one part, the selected one, is
 * visible and sized to the container's bounds. Adding a part only logs; a part appears only when
 * selectPart picks it, hides when another is selected or it is removed, and is resized whenever
 * the presentation's bounds change or it becomes visible again. Drag and drop, menus, state and
 * activation do nothing.
 */
package org.melleno.client.ui.presentations.standard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackDropResult;
import org.eclipse.ui.presentations.StackPresentation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* The plain presentation of a pane: no tabs, no title, the selected part fills the whole pane.
* The program switches between the views of such a pane itself.
*/
public class DefaultPresentation extends StackPresentation {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	private Composite container;
	/**
	 * The only visible part, or null when nothing is selected.
	 */
	private IPresentablePart current;

	public DefaultPresentation(Composite parent, IStackPresentationSite site) {
		super(site);

		log.trace("Presentation constructed. parent={}, site={}", parent, site);

		container = new Composite(parent, SWT.NONE);
	}

	private void layoutCurrent() {
		if (current != null) {
			// The part is given the container's bounds, so it fills the whole pane.
			current.setBounds(container.getBounds());
		}
	}

	@Override
	public void setBounds(Rectangle bounds) {
		container.setBounds(bounds);
		layoutCurrent();
	}

	@Override
	public void dispose() {
		log.trace("dispose()");
		// Disposing the container also disposes the controls created inside it.
		container.dispose();
	}

	@Override
	public void setActive(int newState) {
	}

	@Override
	public void setVisible(boolean isVisible) {
		container.setVisible(isVisible);
		if (current != null) {
			current.setVisible(isVisible);
		}
		if (isVisible) {
			// Resizes when shown again, in case bounds changed while hidden.
			layoutCurrent();
		}
	}

	@Override
	public void setState(int state) {
	}

	@Override
	public Control getControl() {
		return container;
	}

	@Override
	public void addPart(IPresentablePart newPart, Object cookie) {
		// The part stays hidden until selectPart is called for it.
		log.trace("addPart(). newPart.getName()={}, cookie={}", newPart.getName(), cookie);
	}

	@Override
	public void removePart(IPresentablePart oldPart) {
		log.trace("removePart(). oldPart.getName()={}", oldPart.getName());
		// Removing any part other than the selected one changes nothing on screen.
		if (oldPart == current) {
			current.setVisible(false);
			current = null;
		}
	}

	@Override
	public void selectPart(IPresentablePart toSelect) {
		// Selecting the part already shown returns early, so no hide and show happen.
		if (toSelect == current) {
			return;
		}
		if (current != null) {
			current.setVisible(false);
		}
		// Null is accepted and leaves the pane empty.
		current = toSelect;
		if (current != null) {
			current.setVisible(true);
			layoutCurrent();
		}
	}

	@Override
	public StackDropResult dragOver(Control currentControl, Point location) {
		// Null offers no drop target, so parts cannot be dropped onto this pane.
		return null;
	}

	@Override
	public void showSystemMenu() {
	}

	@Override
	public void showPaneMenu() {
	}

	@Override
	public Control[] getTabList(IPresentablePart part) {
		// Keyboard traversal reaches only the selected part's control.
		if (current != null) {
			return new Control[] { current.getControl() };
		}
		return new Control[0];
	}
}
