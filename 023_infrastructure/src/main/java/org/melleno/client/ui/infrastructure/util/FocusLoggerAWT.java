/*
 * AWT focus listener that writes a trace-level log line on each focus gain or loss, tagged with
 * the component name given at construction; the event itself is not inspected.
 */
package org.melleno.client.ui.infrastructure.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import org.slf4j.Logger;

public class FocusLoggerAWT extends FocusAdapter
{
    private final String componentName;
    private final Logger logger;


    public FocusLoggerAWT(Logger logger_, String componentName_)
    {
        this.logger = logger_;
        this.componentName = componentName_;
    }


    public void focusGained(FocusEvent event_)
    {
        this.logger.trace("Focus gained: {}.", this.componentName);
    }


    public void focusLost(FocusEvent event_)
    {
        this.logger.trace("Focus lost: {}.", this.componentName);
    }


}
