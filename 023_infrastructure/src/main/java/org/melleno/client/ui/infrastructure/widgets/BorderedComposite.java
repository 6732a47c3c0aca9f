package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Extension of <code>Composite</code> which is capable of painting borders.
 * Its behaviour is similar to that of <code>Composite</code> in everything
 * but border handling, which this class takes over: the native border and
 * shadow style bits are removed and the chosen sides are painted as one pixel
 * lines in the given color.
 */
public class BorderedComposite extends Composite {

	/** No sides */
    public final static int NONE = 0; // 0
	/** North */
    public final static int NORTH = 1 << 0; // 1

	/** East */
    public final static int EAST = 1 << 1; // 2

	/** South */
    public final static int SOUTH = 1 << 2; // 4

	/** West */
    public final static int WEST = 1 << 3; // 8

	/** All sides */
    public final static int ALL = NORTH | EAST | SOUTH |WEST; // 15

	int borderSides;
	Color borderColor;

	private static int stripStyleBits(int style) {
		int bordersMask = SWT.BORDER | SWT.SHADOW_IN | SWT.SHADOW_OUT
				| SWT.SHADOW_ETCHED_IN | SWT.SHADOW_ETCHED_OUT | SWT.SHADOW_NONE;
		return style & ~bordersMask;
	}
	/**
	 * Creates a new instance of the composite.
	 * @param parent
	 *            the composite parent
	 * @param style
	 *            SWT style flags
	 * @param bordersToPaint
	 *            combination of border flags (each flag can be NORTH, EAST,
	 *            SOUTH or WEST) to be painted
     * @param borderColor the color of the painted borders; when <code>null</code>
     *            the system normal shadow color is used
	 */
	public BorderedComposite(Composite parent, int style, int bordersToPaint, Color borderColor) {
		super(parent, BorderedComposite.stripStyleBits(style));
		borderSides = bordersToPaint;
		this.borderColor = borderColor != null ? borderColor : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		addPaintListener(new PaintListener() {
			@Override
            public void paintControl(PaintEvent e) {
				paintBorders(e);
			}
		});
	}
	/**
	 * Computes the appropriate trim for this composite with respect to the
	 * requested client area size and the painted borders. If there is no
	 * border, the trim is the same as that of a regular
	 * <code>Composite</code>.
	 *
	 * @see org.eclipse.swt.widgets.Composite#computeTrim(int, int, int, int)
	 */
	@Override
    public Rectangle computeTrim(int x, int y, int width, int height) {
        checkWidget();
		Rectangle trim = super.computeTrim(x, y, width, height);
		if ((borderSides&NORTH) != 0) {
		    trim.y--;
		    trim.height++;
		}
		if ((borderSides&EAST) != 0)
		    trim.width++;
		if ((borderSides&SOUTH) != 0)
		    trim.height++;
		if ((borderSides&WEST) != 0) {
		    trim.x--;
		    trim.width++;
		}
		return trim;
	}
	/**
	 * Returns the client area of the composite with respect to the painted borders.
	 * If the composite has no border specified, a regular <code>Composite</code>
	 * would apply.
	 *
	 * @see org.eclipse.swt.widgets.Composite#getClientArea()
	 */
	@Override
    public Rectangle getClientArea() {
        checkWidget();
		Rectangle parentArea = super.getClientArea();
		Rectangle result = new Rectangle(parentArea.x, parentArea.y, parentArea.width, parentArea.height);
		if ((borderSides&NORTH) != 0) {
		    result.y++;
		    result.height--;
		}
		if ((borderSides&EAST) != 0)
		    result.width--;
		if ((borderSides&SOUTH) != 0)
		    result.height--;
		if ((borderSides&WEST) != 0) {
		    result.x++;
		    result.width--;
		}
		if (result.width<0) result.width = 0;
		if (result.height<0) result.height = 0;
		return result;
	}

	private void paintBorders(PaintEvent e) {
	    Rectangle bounds = super.getClientArea();
		if (bounds.width == 0 || bounds.height == 0)
			return;
		GC gc = e.gc;
		gc.setForeground(borderColor);
		gc.setLineWidth(1);
		if ((borderSides & NORTH) != 0) {
			gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
		}
		if ((borderSides & EAST) != 0) {
			gc.drawLine(bounds.x + bounds.width - 1, bounds.y, bounds.x
					+ bounds.width - 1, bounds.y + bounds.height);
		}
		if ((borderSides & SOUTH) != 0) {
			gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x
					+ bounds.width, bounds.y + bounds.height - 1);
		}
		if ((borderSides & WEST) != 0) {
			gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height);
		}
	}
}
