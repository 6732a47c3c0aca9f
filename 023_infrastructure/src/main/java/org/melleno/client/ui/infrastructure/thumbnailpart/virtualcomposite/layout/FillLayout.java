package org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;

/**
 * The project's copy of SWT's FillLayout (horizontal, no margins, no
 * spacing): lays out the children of a composite side by side in one row,
 * each getting the same width and the full height of the client area. The
 * sizes of the children are cached in a {@link FillData} set as their layout
 * data.
 */
public class FillLayout extends Layout {

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Control[] children = composite.getChildren();
		int count = children.length;
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < count; i++) {
			int w = wHint == SWT.DEFAULT ? wHint : Math.max(0, wHint / count);
			Point size = computeChildSize(children[i], w, hHint, flushCache);
			maxWidth = Math.max(maxWidth, size.x);
			maxHeight = Math.max(maxHeight, size.y);
		}
		int width = wHint != SWT.DEFAULT ? wHint : count * maxWidth;
		int height = hHint != SWT.DEFAULT ? hHint : maxHeight;
		return new Point(width, height);
	}

	/**
	 * Computes the size of a child through its FillData, which caches it. Hints
	 * are passed on without the child's trim.
	 */
	Point computeChildSize(Control control, int wHint, int hHint, boolean flushCache) {
		FillData data = (FillData) control.getLayoutData();
		if (data == null) {
			data = new FillData();
			control.setLayoutData(data);
		}
		if (wHint == SWT.DEFAULT && hHint == SWT.DEFAULT) {
			return data.computeSize(control, wHint, hHint, flushCache);
		}
		int trimWidth;
		int trimHeight;
		if (control instanceof Scrollable) {
			Rectangle trim = ((Scrollable) control).computeTrim(0, 0, 0, 0);
			trimWidth = trim.width;
			trimHeight = trim.height;
		} else {
			trimWidth = trimHeight = control.getBorderWidth() * 2;
		}
		int w = wHint == SWT.DEFAULT ? wHint : Math.max(0, wHint - trimWidth);
		int h = hHint == SWT.DEFAULT ? hHint : Math.max(0, hHint - trimHeight);
		return data.computeSize(control, w, h, flushCache);
	}

	@Override
	protected boolean flushCache(Control control) {
		Object data = control.getLayoutData();
		if (data != null) {
			((FillData) data).clearCache();
		}
		return true;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		Control[] children = composite.getChildren();
		int count = children.length;
		if (count == 0) {
			return;
		}
		int cellWidth = area.width / count;
		int extra = area.width % count;
		int x = area.x;
		for (int i = 0; i < count; i++) {
			// The pixels left over from the division go to the last child.
			int childWidth = i == count - 1 ? cellWidth + extra : cellWidth;
			children[i].setBounds(x, area.y, childWidth, area.height);
			x += childWidth;
		}
	}
}
