/*
 * Canvas that draws centred text over a background built from three images: a left cap, a middle
 * piece tiled across the width, and a right cap. Each paint draws into an off-screen image that is
 * then copied to the control in one call. The preferred size is the text width plus padding on
 * both sides, and the height of the middle piece. setText stores the text and asks for a repaint.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

public class DepressedLabelWidget extends Canvas {

    private String text;

    /**
     * Static, so the three images are loaded once and shared by every label.
     */
    private static Image leftSection = IconFactory.getInstance().createImage("/depressedlabel/left-section.png");
    private static Image middleSection = IconFactory.getInstance().createImage("/depressedlabel/middle-section.png");
    private static Image rightSection = IconFactory.getInstance().createImage("/depressedlabel/right-section.png");

    private static final int horizontalPadding = 8;

    public DepressedLabelWidget(Composite parent) {
        // NO_BACKGROUND leaves the control unerased, so paint fills the whole client area itself.
        super(parent, SWT.NO_BACKGROUND);

        addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(Event e) {
                paint(e);
            }
        });
    }

    private void attachPaintListener() {
        addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(Event e) {
                paint(e);
            }
        });
    }
    protected void paint(Event e) {
        Rectangle clientArea = getClientArea();

        GC gc = e.gc;

        // A new buffer is made on each paint, sized to the current client area.
        Image image = new Image(getDisplay(), clientArea.width, clientArea.height);
        GC imageGC = new GC(image);
        imageGC.setBackground(getParent().getBackground());
        imageGC.fillRectangle(clientArea);
        imageGC.drawImage(leftSection, 0, 0);
        int x = leftSection.getBounds().width;

        // Clipping keeps the middle tiles between the caps. With width 100, caps 10 wide and tiles
        // 12 wide, tiles start at 10, 22, … 94, and the last is cut at 90.
        imageGC.setClipping(leftSection.getBounds().width,
                0,
                clientArea.width - leftSection.getBounds().width - rightSection.getBounds().width,
                clientArea.height);
        while (x < clientArea.width) {
            imageGC.drawImage(middleSection, x, 0);
            x += middleSection.getBounds().width;
        }

        // Clipping is cleared so the right cap, drawn outside the clip, is not cut off.
        imageGC.setClipping((Rectangle)null);
        imageGC.drawImage(rightSection, clientArea.width - rightSection.getBounds().width, 0);

        // With null text only the background is drawn.
        if (text != null) {
            imageGC.setForeground(getForeground());
            Point textExtent = imageGC.textExtent(text, SWT.DRAW_TRANSPARENT);
            // Integer centring: width 100 and text 37 wide gives x = 31.
            imageGC.drawText(text,
                             (clientArea.width - textExtent.x) / 2,
                             (clientArea.height - textExtent.y) / 2,
                             SWT.DRAW_TRANSPARENT);
        }

        gc.drawImage(image, 0, 0);

        // Both are freed here because each paint makes new ones.
        imageGC.dispose();
        image.dispose();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Вычисляем размер по тексту и высоте средней секции
        GC gc = new GC(this);
        // "???" stands in for missing text so an empty label still gets a width.
        Point textExtent = gc.textExtent(text != null ? text : "???", SWT.DRAW_TRANSPARENT);
        gc.dispose();

        // The width and height hints are ignored. Text 40 wide gives 8 + 40 + 8 = 56.
        Point textRect = new Point(horizontalPadding + textExtent.x + horizontalPadding, middleSection.getBounds().height);

        return textRect;
    }

    public void setText(String text) {
        this.text = text;
        redraw();
    }
}
