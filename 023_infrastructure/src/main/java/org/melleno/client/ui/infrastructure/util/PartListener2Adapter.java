/*
 * Gives every IPartListener2 callback an empty body, so a listener can extend it and override just
 * the workbench part events it cares about.
 */
package org.melleno.client.ui.infrastructure.util;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * An adapter for {@link IPartListener2}.
 */
public class PartListener2Adapter implements IPartListener2
{

    /**
     * The callbacks keep no state and do not call each other, so overrides need no super call and
     * may be mixed freely.
     */
    @Override
    public void partActivated(IWorkbenchPartReference partRef_)
    {
        // nop
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef_)
    {
        // nop
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef_)
    {
        // nop
    }

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef_)
    {
        // nop
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef_)
    {
        // nop
    }

    @Override
    public void partHidden(IWorkbenchPartReference partRef_)
    {
        // nop
    }

    @Override
    public void partVisible(IWorkbenchPartReference partRef_)
    {
        // nop
    }

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef_)
    {
        // nop
    }
}
