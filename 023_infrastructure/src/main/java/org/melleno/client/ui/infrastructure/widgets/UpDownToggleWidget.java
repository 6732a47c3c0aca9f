/*
 * A direction toggle made of a flat toolbar holding one push tool item whose image shows up or
 * down. Each click reads the current direction, asks it for its opposite and passes that to
 * setDirection, which stores it and swaps the image. The direction starts unset, so setDirection
 * has to be called before the first click.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

public class UpDownToggleWidget extends Composite {

	private ToolBar toolBar;
	private ToolItem toolItem;
	private UpDownToggleWidget$Direction direction;

	/**
	 * Shared by all instances.
	 */
	private static final Image downImage = IconFactory.getInstance().createImage("/updowntoggledirection-down.png");
	private static final Image upImage = IconFactory.getInstance().createImage("/updowntoggledirection-up.png");

	public UpDownToggleWidget(Composite container) {
		super(container, SWT.NONE);

		// FillLayout makes the toolbar cover the whole composite.
		setLayout(new FillLayout());

		this.toolBar = new ToolBar(this, SWT.FLAT | SWT.NO_FOCUS | SWT.HORIZONTAL);

		this.toolItem = new ToolItem(toolBar, SWT.PUSH);

		toolItem.addSelectionListener(new DirectionToggleListener(this));

		// An empty tab list keeps tab traversal from entering the toolbar.
		setTabList(new Control[] {});
	}

	/**
	 * Returns the tool item rather than the toolbar, for callers that need the clickable widget.
	 */
	public Widget getControl() {
		return toolItem;
	}

	public UpDownToggleWidget$Direction getDirection() {
		return direction;
	}

	public void setDirection(UpDownToggleWidget$Direction direction) {
		PGAssert.assertNotNullParameter("direction", direction);

		this.direction = direction;

		// Any direction other than DOWN shows the up image.
		Image image = direction == UpDownToggleWidget$Direction.DOWN ? downImage : upImage;
		toolItem.setImage(image);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// The toolbar covers the composite, so it takes the same colour.
		toolBar.setBackground(color);
	}

	@Override
	public void setToolTipText(String string) {
		// Tooltips go on the tool item rather than the composite, because the item is what the
		// pointer rests on.
		toolItem.setToolTipText(string);
	}

	@Override
	public String getToolTipText() {
		return toolItem.getToolTipText();
	}

	private static class DirectionToggleListener extends SelectionAdapter {

		private UpDownToggleWidget widget;

		DirectionToggleListener(UpDownToggleWidget widget) {
			this.widget = widget;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			UpDownToggleWidget$Direction currentDirection = widget.getDirection();
			UpDownToggleWidget$Direction opposite = currentDirection.getOpposite();
			// Going through setDirection keeps the image in step with the stored direction.
			widget.setDirection(opposite);
		}
	}
}
