/*
 * Draws a horizontal slider on a canvas: a track strip painted by a replaceable StripPainter, or a
 * fixed disabled painter, plus a thumb image placed by mapping value linearly between minimum and
 * maximum. Painting runs through a paint listener into an off-screen image, which is then copied
 * to the event's GC. MouseDownHandler writes value and dragging directly through package-visible
 * fields, fires the selection listeners and redraws. Both the thumb placement and the click
 * mapping divide by maximum minus minimum, so the two must differ before the first paint or click.
 */
package org.melleno.client.ui.widgets.editorslider.control;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.widgets.editorslider.control.painter.DisabledPainter;
import org.melleno.client.ui.widgets.editorslider.control.painter.EnabledPainter;
import org.melleno.client.ui.widgets.editorslider.control.painter.StripPainter;

public final class EditorSlider extends Canvas {
  /**
   * Loaded once for the class and shared by every slider; its width drives all position math,
   * including when the disabled thumb is drawn.
   */
  static Image enabledThumb;
  private static Image disabledThumb;

  private static final int PREFERRED_HEIGHT = 15;
  private static final int TRACK_HEIGHT = 4;

  /**
   * Stored unclamped; clamping happens only when the thumb position is computed.
   */
  int value;
  private StripPainter stripPainter = new EnabledPainter();
  private StripPainter disabledPainter = new DisabledPainter();
  ListenerList selectionListeners = new ListenerList();
  int minimum;
  int maximum;
  /**
   * When the user does mouse down on the widget the drag flag is set so mouse
   * move events result in setting value. When the user does mouse up the drag
   * flag is cleared so we no longer respond to mouse move events.
   */
  boolean dragging;

  private int reserved;

  static {
    // The static block runs once per class load, so all instances share these two images.
    enabledThumb = IconFactory.getInstance().createImage("/editorslider/sliderthumb.enabled.png");
    EditorSlider.disabledThumb = IconFactory.getInstance()
      .createImage("/editorslider/sliderthumb.disabled.png");
  }

  public EditorSlider(final Composite parent) {
    super(parent, 262144);
    this.addPaintListener();
    this.addMouseListeners();
  }

  private void addMouseListeners() {
    this.addMouseListener(new MouseDownHandler(this));
    this.addMouseMoveListener(new MouseMoveHandler(this));
  }

  private void addPaintListener() {
    this.addListener(SWT.Paint, new PaintHandler(this));
  }

  /**
   * A new image and GC are created and disposed on every paint.
   */
  protected final void paint(final Event event) {
    final Rectangle clientArea = this.getClientArea();
    final GC gc = event.gc;
    // The whole frame is composed off-screen and copied in one drawImage, so the background fill
    // and the thumb reach the screen together.
    final Image image = new Image(this.getDisplay(), clientArea.width, clientArea.height);
    final GC painter = new GC(image);
    painter.setBackground(this.getBackground());
    painter.fillRectangle(clientArea);
    final Rectangle track = this.getTrackBounds();
    if (this.isEnabled()) {
      this.stripPainter.paint(painter, track);
    } else {
      this.disabledPainter.paint(painter, track);
    }
    final int thumbWidth = EditorSlider.enabledThumb.getBounds().width;
    final Rectangle trackArea = this.getTrackBounds();
    final int clampedValue = this.clamp(this.value);
    // The left edge moves over track width minus thumb width plus one pixels. For example, with a
    // 200-pixel track, an 11-pixel thumb and a range of 0..200, value 100 gives 100*190/200 = 95.
    final int x = trackArea.x + (clampedValue - this.minimum) * (trackArea.width - thumbWidth + 1)
      / (this.maximum - this.minimum);
    // The thumb is drawn at a fixed y of 2, three pixels above the track top.
    painter.drawImage(this.isEnabled() ? EditorSlider.enabledThumb : EditorSlider.disabledThumb, x,
      2);
    gc.drawImage(image, 0, 0);
    painter.dispose();
    image.dispose();
  }

  /**
   * The track sits at y 5 with height 4 and is one pixel narrower than the client area.
   */
  final Rectangle getTrackBounds() {
    final Rectangle clientArea = this.getClientArea();
    final int x = clientArea.x;
    int width;
    final int y = 5;
    width = clientArea.width - 1;
    return new Rectangle(x, y, width, EditorSlider.TRACK_HEIGHT);
  }

  @SuppressWarnings("unused")
  private int xToValue(final int x) {
    final Rectangle rectangle = this.getTrackBounds();
    final int thumbWidth = EditorSlider.enabledThumb.getBounds().width;
    // This is the inverse of the thumb formula, offset by half a thumb so a click centres the
    // thumb. For example, with an 11-pixel thumb, a 200-pixel track and a range of 0..200, x 100
    // gives 95*200/190 = 100.
    return this.clamp((x - rectangle.x - thumbWidth / 2)
      * (this.maximum - this.minimum) / (rectangle.width - thumbWidth + 1)
      + this.minimum);
  }

  private int getThumbX() {
    final int thumbWidth = EditorSlider.enabledThumb.getBounds().width;
    final Rectangle trackArea = this.getTrackBounds();
    final int clampedValue = this.clamp(this.value);
    return trackArea.x + (clampedValue - this.minimum) * (trackArea.width - thumbWidth + 1)
      / (this.maximum - this.minimum);
  }

  /**
   * If minimum exceeds maximum, this always returns maximum.
   */
  final int clamp(final int n) {
    return Math.min(this.maximum, Math.max(this.minimum, n));
  }

  @Override
  public final void setEnabled(final boolean enabled) {
    // Asks for a repaint; the paint reads isEnabled when it runs, so it sees the new state.
    this.redraw();
    super.setEnabled(enabled);
  }

  @Override
  public final Point computeSize(final int wHint, final int hHint, final boolean changed) {
    // the width hint is passed through, the height is fixed
    return new Point(wHint, EditorSlider.PREFERRED_HEIGHT);
  }

  public final void addSelectionListener(final SelectionListener listener) {
    this.selectionListeners.add(listener);
  }

  @SuppressWarnings("unused")
  private void removeSelectionListener(final SelectionListener listener) {
    this.selectionListeners.remove(listener);
  }

  private void fireSelected() {
    // The event carries only the widget, so listeners must read getValue for the new position.
    final Event ev = new Event();
    ev.widget = this;
    final SelectionEvent event = new SelectionEvent(ev);
    for (final Object l : this.selectionListeners.getListeners()) {
      ((SelectionListener) l).widgetSelected(event);
    }
  }

  public final void setStripPainter(final StripPainter stripPainter) {
    // A null painter is rejected here, so paint can rely on stripPainter being set.
    PGAssert.assertNotNullParameter("stripPainter", stripPainter);
    this.stripPainter = stripPainter;
  }

  public final void setValue(final int value) {
    // Takes any int and notifies no selection listeners.
    this.value = value;
    this.redraw();
  }

  public final int getValue() {
    return this.value;
  }

  public final void setMinimum(final int minimum) {
    this.minimum = 0;
  }

  public final void setMaximum(final int maximum) {
    this.maximum = 200;
  }

  public final void setIncrement(final int i) {
  }
}
