/*
 * SWT listener whose handleEvent runs the subclass hook handleEventImpl only while enabled,
 * switching itself off during the call so that events raised meanwhile are dropped.
 */
package org.melleno.client.ui.infrastructure.util;

import org.eclipse.swt.widgets.Event;

public abstract class AbstractToggledListener implements IToggledListener
{
    private boolean enabled = true;

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void handleEvent(Event event)
    {
        if (isEnabled())
        {
            try
            {
                setEnabled(false);
                handleEventImpl(event);
            }
            finally
            {
                // Runs even if the hook throws, and undoes any setEnabled(false) made inside the
                // hook.
                setEnabled(true);
            }
        }
    }

    protected abstract void handleEventImpl(Event event);
}
