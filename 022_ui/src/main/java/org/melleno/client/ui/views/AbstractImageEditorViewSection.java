/*
 * Base for the image editor's adjustment sections: each section is built from an
 * AdjustmentControlsView, passes that view's site to AbstractViewSection and keeps the view in a
 * public field. Subclasses supply the section name used to label their controls, and a nested SWT
 * layout stacks a section's children top to bottom inside fixed margins.
 */
package org.melleno.client.ui.views;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.melleno.client.ui.infrastructure.viewsection.AbstractViewSection;

public abstract class AbstractImageEditorViewSection extends AbstractViewSection
{
    protected static final int DEFAULT_VERTICAL_MARGIN = 4;
    protected static final int DEFAULT_HORIZONTAL_MARGIN = 3;
    protected static final int DEFAULT_VERTICAL_SPACING = 2;

    public AbstractImageEditorViewSection(AdjustmentControlsView controlsView)
    {
        super(controlsView.getViewSite());

        this.controlsView = controlsView;
    }

    public abstract String getSectionName();

    /**
     * Prefixes the control name with the subclass's section name, so section "Exposure" and
     * control "Contrast" give "Exposure - Contrast".
     */
    protected String getControlFullName(String controlName)
    {
        String fullName = getSectionName() + " - " + controlName;

        return fullName;
    }

    public AdjustmentControlsView controlsView;

	/**
	 * A SWT layout that stacks the children of an image editor view section vertically.
	 */
	public static class DefaultImageEditorViewSectionLayout extends Layout {

		/**
		 * Width is wHint unchanged. Height is the top margin, plus each child's preferred height
		 * with spacing between neighbours, plus the bottom margin: children of 20 and 30 give 4 +
		 * 20 + 2 + 30 + 4 = 60.
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {

			int height = AbstractImageEditorViewSection.DEFAULT_VERTICAL_MARGIN;

			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				Control child = children[i];

				if (i > 0)
					height += AbstractImageEditorViewSection.DEFAULT_VERTICAL_SPACING;

				// The height of each child (as long as they don't have expanding
				// layout data) should be their preferred height.
				int childHeight = child.computeSize(wHint
						- (2 * AbstractImageEditorViewSection.DEFAULT_HORIZONTAL_MARGIN), -1).y;

				height += childHeight;
			}

			height += AbstractImageEditorViewSection.DEFAULT_VERTICAL_MARGIN;

			Point outSize = new Point(wHint, height);

			return outSize;
		}

		/**
		 * Mirrors computeSize. Each child gets x = 3, the client width less both side margins (200
		 * becomes 194) and its preferred height. Children of 20 and 30 land at y 4 and 26.
		 */
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle clientArea = composite.getClientArea();

			int width = clientArea.width
					- (2 * AbstractImageEditorViewSection.DEFAULT_HORIZONTAL_MARGIN);

			int currentY = AbstractImageEditorViewSection.DEFAULT_VERTICAL_MARGIN;

			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				Control child = children[i];

				Point childDesiredSize = child.computeSize(width, -1);

				child.setBounds(
						AbstractImageEditorViewSection.DEFAULT_HORIZONTAL_MARGIN,
						currentY, width, childDesiredSize.y);

				currentY += childDesiredSize.y
						+ AbstractImageEditorViewSection.DEFAULT_VERTICAL_SPACING;
			}
		}
	}
}
