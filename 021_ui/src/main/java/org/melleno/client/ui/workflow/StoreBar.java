/*
 * Moves the workbench window's cool bar into a two-column composite beside a TaskBar, and puts a
 * flat toolbar with a feedback button on the right of the enclosing CBanner. The constructor does
 * all the work. It needs a CoolBarManager whose control sits two levels below a CBanner, and
 * otherwise throws PGException.
 */
package org.melleno.client.ui.workflow;

import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.common.PGException;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.util.BrowserUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds a feedback button on the right of the cool bar banner and the task bar
 * next to the cool bar on the left.
 */
public class StoreBar {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Static, so the image is created once when the class loads and is shared by every instance.
	 */
	private static Image feedbackImage = PGUI.getInstance().createImage(
			"/uservoice.png");
	private ToolBar toolBar;

	public StoreBar(IWorkbenchWindow window, ICoolBarManager coolbarManager) {
		// Only the concrete CoolBarManager offers getControl(), which the moving of the cool bar
		// below depends on.
		if (!(coolbarManager instanceof CoolBarManager)) {
			throw new PGException("Unsupported ICoolBarManager: "
					+ coolbarManager.getClass());
		}
		CoolBarManager cbm = (CoolBarManager) coolbarManager;
		CoolBar coolBar = cbm.getControl();
		// The cool bar's grandparent must be a CBanner, because the banner's left and right slots
		// are replaced below.
		if (coolBar != null && coolBar.getParent() != null
				&& coolBar.getParent().getParent() != null
				&& coolBar.getParent().getParent() instanceof CBanner) {
			final CBanner progressBanner = (CBanner) coolBar.getParent()
					.getParent();
			// The toolbar is a child of the banner so that setRight can accept it.
			toolBar = new ToolBar(progressBanner, SWT.FLAT | SWT.RIGHT);
			toolBar.setDragDetect(false);
			createToolItem(toolBar, SWT.PUSH, "Feedback",
					"Tell us about features and improvements you'd like to see!",
					feedbackImage, new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							BrowserUtil
									.openLink("http://feedback.example");
						}
					});
			// Layout the progress banner
			progressBanner.setSimple(true);
			progressBanner.setRight(toolBar);
			// Taking the minimum from the toolbar's preferred size keeps the feedback button from
			// being squeezed when the banner narrows.
			progressBanner.setRightMinimumSize(toolBar.computeSize(SWT.DEFAULT,
					SWT.DEFAULT, true));
			Composite composite = new Composite(progressBanner, SWT.NONE);
			// Two columns: the cool bar's composite goes in the first and the TaskBar in the
			// second.
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginRight = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			Composite coolbarComposite = new Composite(composite, SWT.NONE);
			coolbarComposite.setLayout(new FillLayout());
			// Moves the existing cool bar out of its old parent, so the fill layout stretches it
			// across the first column.
			coolBar.setParent(coolbarComposite);

			new TaskBar(composite);

			progressBanner.setLeft(composite);
			// Makes the manager rebuild its items after the move, and then the banner lays itself
			// out again.
			cbm.update(true);
			progressBanner.update();
		} else {
			throw new PGException("Unsupported action bar banner type: "
					+ coolBar.getParent().getParent().getClass());
		}
	}

	private static ToolItem createToolItem(ToolBar toolBar, int style,
			final String text, String description, Image image,
			SelectionListener listener) {
		// Adds a labelled, tooltipped item with an image and the given listener to the toolbar,
		// and returns it.
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText(text);
		toolItem.setToolTipText(description);
		toolItem.setImage(image);
		toolItem.addSelectionListener(listener);
		return toolItem;
	}

}
