/*
 * Base for a view section that keeps the view site it was created with and returns from getControl
 * whatever composite a subclass stores in sectionComposite.
 */
package org.melleno.client.ui.infrastructure.viewsection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;

public abstract class AbstractViewSection {

    private IViewSite viewSite;
    protected Composite sectionComposite;


    /**
     * Made once when the class loads, from the current display, so the class must first be used on
     * the UI thread.
     */
    protected static final Color defaultBorderColor = new Color(Display.getCurrent(), new RGB(190, 190, 190));


    public AbstractViewSection(IViewSite viewSite) {
        this.viewSite = viewSite;
    }

    protected abstract void createSectionControl(Composite parent);

    public void dispose() {}

    /**
     * Returns null until a subclass assigns sectionComposite.
     */
    public Composite getControl() {
        return sectionComposite;
    }


    protected IViewSite getViewSite() {
        return viewSite;
    }

}
