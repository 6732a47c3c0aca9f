/*
 * Draws a small clickable toggle on a canvas: a black fill, a rounded border and one of three
 * icons, chosen from the enabled and selected state. A mouse press flips the selected flag through
 * setSelected, which repaints, and then notifies every registered selection listener. Subclasses
 * supply only the icon shown when selected. The off and disabled icons are shared statics, and the
 * preferred size comes from the off icon.
 */
package org.melleno.client.ui.widgets.histogram;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractHistogramWidgetExposureWarningToggle extends Canvas
{

    Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Static, so it is loaded once and shared by all toggle instances of every subclass; nothing
     * here disposes it.
     */
    static final Image offIcon = IconFactory
        .getInstance().createImage("/exposurewarning-off.png",
            new RGB(255, 255, 255));
    static final Image disabledIcon = IconFactory
        .getInstance().createImage("/exposurewarning-disabled.png",
            new RGB(255,
                    255,
                    255));

    /**
     * Drives both the border color and the icon choice; it changes only through setSelected, so
     * each change triggers a repaint.
     */
    boolean selected = false;

    ListenerList selectionListeners = new ListenerList();

    private static final int insetX = 2;
    private static final int insetY = 2;
    private static final int cornerRadius = 4;

    public AbstractHistogramWidgetExposureWarningToggle(Composite parent) {
        // NO_BACKGROUND leaves the background unpainted, which is why paintToggle starts by
        // filling the whole client area black.
        super(parent, SWT.NO_BACKGROUND);
        addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                paintToggle(e);
            }

        });
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                // The state flips first, so listeners that read getSelected see the new value, and
                // then they are notified; programmatic setSelected calls never notify.
                setSelected(!selected);
                fireSelection();
            }

        });
    }

    private void paintToggle(PaintEvent e) {
        Rectangle b = getClientArea();
        GC gc = e.gc;
        gc.setBackground(getDisplay().getSystemColor(
            SWT.COLOR_BLACK));
        gc.fillRectangle(b);
        Color borderColor;
        if (this.getEnabled()) {
            if (selected) {
                borderColor = this.getDisplay()
                    .getSystemColor(SWT.COLOR_GRAY);
            }
            else {
                borderColor = this.getDisplay()
                    .getSystemColor(SWT.COLOR_DARK_GRAY);
            }
        }
        else {
            borderColor = this.getDisplay().getSystemColor(
                SWT.COLOR_BLACK);
        }
        gc.setForeground(borderColor);
        // One pixel less in each dimension keeps the right and bottom edges of the outline inside
        // the client area.
        gc.drawRoundRectangle(b.x, b.y, b.width - 1, b.height - 1, cornerRadius,
            cornerRadius);
        Image iconToUse;
        if (this.getEnabled()) {
            if (selected) {
                iconToUse = getToggledOnIcon();
            }
            else {
                iconToUse = offIcon;
            }
        }
        else {
            iconToUse = disabledIcon;
        }
        // The icon sits at the inset offset, which matches the padding computeSize adds on each
        // side.
        gc.drawImage(iconToUse, insetX, insetY);
    }

    protected abstract Image getToggledOnIcon();

    @Override
    public Point computeSize(int wHint, int hHint) {
        // Hints are ignored; the size is the off icon plus the inset on both sides, so a 16x16
        // icon gives 2+16+2 = 20 by 20.
        Rectangle iconBounds = offIcon.getBounds();
        return new Point(insetX + iconBounds.width + insetX, insetY
            + iconBounds.height + insetY);
    }

    public void addSelectionListener(SelectionListener listener) {
        PGAssert.assertNotNullParameter("listener", listener);
        selectionListeners.add(listener);
    }

    /**
     * Returns early when the state is unchanged, which avoids a needless redraw.
     */
    public void setSelected(boolean selected) {
        if (selected == this.selected) {
            return;
        }
        this.selected = selected;
        this.redraw();
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Each listener gets the same event, whose widget is this toggle; an exception from one
     * listener is logged and the rest are still called.
     */
    private void fireSelection() {
        Event evt = new Event();
        evt.widget = this;
        SelectionEvent selectionEvent = new SelectionEvent(evt);
        Object[] listeners = selectionListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            SelectionListener listener = (SelectionListener) listeners[i];
            try {
                listener.widgetSelected(selectionEvent);
            }
            catch (Exception e) {
                logger.error("Exception while notifying selection listener [ "
                    + listener + " ]. Cause: ", e);
            }
        }
    }

    /**
     * Repaints because both the border color and the icon depend on the enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        redraw();
    }

}
