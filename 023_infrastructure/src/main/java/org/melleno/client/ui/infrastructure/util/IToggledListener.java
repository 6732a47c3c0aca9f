/*
 * SWT event listener that can be switched on and off by a flag.
 */
package org.melleno.client.ui.infrastructure.util;

import org.eclipse.swt.widgets.Listener;

public interface IToggledListener extends Listener
{

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isEnabled();

}
