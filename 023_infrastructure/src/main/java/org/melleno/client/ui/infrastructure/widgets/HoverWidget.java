/*
 * Composite showing a clear-tag icon that switches to a highlighted image while the cursor is over
 * it, and notifies selection listeners when a mouse button is released. Mouse move, enter and exit
 * only request a redraw. paintTag then picks the image by testing the live cursor position against
 * the icon bounds, so no hover state is stored. On each mouse up, one SelectionEvent is built and
 * passed to every registered listener. A listener that throws is logged and the rest still run.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Кнопка очистки тега, подсвечивающаяся при наведении мыши
 */
public class HoverWidget extends Composite {

    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Static images shared by every instance. The regular image also fixes the control's size.
     */
    static final Image regularImage = IconFactory.getInstance().createImage("/cleartag-regular.png");
    static final Image highlightedImage = IconFactory.getInstance().createImage("/cleartag-highlighted.png");

    /**
     * Eclipse ListenerList compares by equality by default, so a listener added twice is kept
     * once.
     */
    ListenerList selectionListeners = new ListenerList();

    public HoverWidget(Composite parent) {
        super(parent, SWT.NO_BACKGROUND);
        addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(Event e) {
                paintTag(e);
            }
        });
        // Redrawing on every move lets the highlight change as the cursor crosses the icon edge
        // inside the control.
        addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                redraw();
            }
        });
        addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                redraw();
            }

            @Override
            public void mouseExit(MouseEvent e) {
                redraw();
            }
        });

        // The button and position are not checked, so any button released over the control
        // notifies listeners.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                fireSelection();
            }
        });
    }

    private void attachListeners() {
        addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(Event e) {
                paintTag(e);
            }
        });
        addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                redraw();
            }
        });
        addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                redraw();
            }

            @Override
            public void mouseExit(MouseEvent e) {
                redraw();
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                fireSelection();
            }
        });
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // The changed flag is ignored; both overloads return the same size.
        return computeSize(wHint, hHint);
    }

    @Override
    public Point computeSize(int wHint, int hHint) {
        // Both hints are ignored; the size is always the regular image's width and height.
        Rectangle bounds = regularImage.getBounds();

        Point p = new Point(bounds.width, bounds.height);
        return p;
    }

    private void paintTag(Event e) {
        Rectangle clientArea = getClientArea();

        Image image = new Image(getDisplay(), clientArea.width, clientArea.height);
        GC imageGC = new GC(image);
        imageGC.setBackground(getParent().getBackground());
        imageGC.fillRectangle(clientArea);

        // The display cursor position is turned into control coordinates to match the icon drawn
        // at 0,0. With the control at (200, 50) and the cursor at (210, 58), the point is (10, 8),
        // inside a 16 by 16 icon.
        Point cursorLocation = toControl(e.display.getCursorLocation());

        Rectangle bounds = regularImage.getBounds();
        if (bounds.contains(cursorLocation)) {
            imageGC.drawImage(highlightedImage, 0, 0);
        } else {
            imageGC.drawImage(regularImage, 0, 0);
        }

        GC gc = e.gc;
        gc.drawImage(image, 0, 0);
        image.dispose();
        imageGC.dispose();
    }

    private void fireSelection() {
        // Returns before building an event when nobody listens.
        if (selectionListeners.size() == 0) {
            return;
        }

        // The event carries only the widget. Position, button and other fields stay at their
        // defaults.
        Event coreEvent = new Event();
        coreEvent.widget = this;
        SelectionEvent event = new SelectionEvent(coreEvent);

        // getListeners returns a snapshot, so adding or removing listeners during notification
        // does not change this loop.
        Object[] listeners = selectionListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            SelectionListener listener = (SelectionListener) listeners[i];
            try {
                listener.widgetSelected(event);
            } catch (Exception ex) {
                log.error("Exception while notifying listener [ " + listener + " ]. Cause: " + ex, ex);
            }
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        // The listener is asserted non-null before it is stored.
        PGAssert.assertNotNull("listener", listener);
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        PGAssert.assertNotNull("listener", listener);
        // Removing a listener that was never added leaves the list unchanged.
        selectionListeners.remove(listener);
    }
}
