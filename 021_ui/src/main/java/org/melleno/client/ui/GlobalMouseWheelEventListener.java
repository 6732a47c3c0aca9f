package org.melleno.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display-level mouse wheel listener that gives focus to the scrollable control under the cursor
 * and re-posts the wheel event to it.
 */
public class GlobalMouseWheelEventListener implements Listener
{
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  public void handleEvent(Event event)
  {
    Display display = event.display;
    Widget eventWidget = event.widget;
    Control cursorControl = display.getCursorControl();
    logger.trace("Event time [ {} ], event widget [ {} ], cursor control [ {} ], event.x,y [ {}, {} ]",
        new Object[] {
          event.time,
          eventWidget.getClass(),
          cursorControl != null ? cursorControl.getClass() :null,
          event.x,
          event.y});
    if (eventWidget == null) {
      return;
    }
    if (cursorControl == null) {
      return;
    }
    // Only act when the control under the cursor lacks focus; otherwise the event passes through
    // unchanged.
    if (!cursorControl.isFocusControl()) {

      // Set focus on the control under the cursor when it is scrollable or a slider
      if (cursorControl instanceof Scrollable || cursorControl instanceof Slider) {
        logger.trace("Setting focus, posting new event.");
        
        // Prefer the nearest virtual composite ancestor of the cursor control as the focus target.
        Control virtualCompositeCandidate = cursorControl.getParent();
        while (virtualCompositeCandidate != null) {
          String className = virtualCompositeCandidate.getClass().getSimpleName();
          // Matched by simple class name only, so any class whose name contains this text counts,
          // whatever its type.
          if (className.contains("VirtualComposite")) {
            logger.trace("Found a virtual composite in the hierarchy");
            cursorControl = virtualCompositeCandidate;
            break;
          }
          virtualCompositeCandidate = virtualCompositeCandidate.getParent();
        }
        
        // The result is only logged; the event is posted even when focus could not be set.
        boolean success = cursorControl.setFocus();
        logger.trace("setFocus() result: {}", success);
        Event newEvent = new Event();
        newEvent.type = SWT.MouseVerticalWheel;
        newEvent.widget = cursorControl;
        newEvent.count = event.count;
        // Map the event position from the event widget into the cursor control's coordinates.
        if (eventWidget instanceof Control) {
          Point point = ((Control)eventWidget).toDisplay(event.x, event.y);
          point = cursorControl.toControl(point);
          newEvent.x = point.x;
          newEvent.y = point.y;
        }
        // A successful post cancels the original event so the wheel step is not applied twice; if
        // posting fails, the original event goes ahead.
        event.doit = !display.post(newEvent);
      }
    }
  }

}
