/*
 * Provides a workbench view that shows an embedded image pane above a toolbar. createPartControl
 * creates the pane composite and the toolbar, lays them out with a FormLayout, then creates and
 * initialises the image pane aggregate inside the composite and times that step. Other code sends
 * position and rating updates through the view to the toolbar, while setFocus and dispose go to
 * the aggregate.
 */
package org.melleno.client.ui.imagebrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.ui.imagepanemenu.ImagePaneContextMenu;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.ImagePaneAggregateSwtEmbedded;
import org.melleno.client.ui.infrastructure.util.FocusLoggerSWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageBrowserView extends ViewPart
{
    public static final String ID = "org.melleno.client.ui.imagebrowser.ImageBrowserView"; //$NON-NLS-1$
    
    private Logger logger = LoggerFactory.getLogger(getClass());

    private Composite browserComposite;
    private ImageBrowserToolbar toolbar;
    private ImagePaneAggregateSwtEmbedded imagePaneAggregate;
    
    public ImageBrowserView()
    {
    }

    @Override
    public void init(IViewSite site) throws PartInitException
    {
        super.init(site);
    }

    @Override
    public void createPartControl(Composite parent)
    {
        parent.setLayout(new FormLayout());

        this.browserComposite = new Composite(parent, SWT.NONE);
        browserComposite.addFocusListener(new FocusLoggerSWT(logger, "imageBrowserComposite"));
        
        // The toolbar has to exist before layoutControls runs, because the pane's bottom edge is
        // attached to it.
        this.toolbar = new ImageBrowserToolbar(this, parent);

        layoutControls();

        // Only the creation and init of the aggregate fall between begin and end, so the toolbar
        // and layout work is not part of the measurement.
        PerformanceData pd = new PerformanceData(this);
        pd.begin("SWT_AWT.new_Frame, etc.");
        imagePaneAggregate = new ImagePaneAggregateSwtEmbedded(browserComposite);
        imagePaneAggregate.init();
        pd.end();

        imagePaneAggregate.setContextMenuPopulator(new ImagePaneContextMenu());
    }

    private void layoutControls()
    {
        FormData paneData = new FormData();
        paneData.left = new FormAttachment(0);
        paneData.right = new FormAttachment(100);
        paneData.top = new FormAttachment(0);
        // With offset 0 this attaches the pane's bottom to the toolbar's top edge, so the pane
        // gets all the height the toolbar does not use.
        paneData.bottom = new FormAttachment(toolbar, 0);
        browserComposite.setLayoutData(paneData);
        // FillLayout stretches whatever controls the aggregate adds to this composite over its
        // whole area.
        browserComposite.setLayout(new FillLayout());
        
        FormData toolbarData = new FormData();
        toolbarData.left = new FormAttachment(0);
        toolbarData.right = new FormAttachment(100);
        // There is no top attachment, so the toolbar keeps its own height and stays pinned to the
        // bottom of the parent.
        toolbarData.bottom = new FormAttachment(100);
        toolbar.setLayoutData(toolbarData);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // The null check covers a view disposed before createPartControl ran, and clearing the
        // field turns a second dispose into a no-op.
        if (imagePaneAggregate != null)
        {
            imagePaneAggregate.dispose();
            imagePaneAggregate = null;
        }
    }

    @Override
    public void setFocus()
    {
        logger.trace("setFocus()");
        // This needs createPartControl to have run, because the aggregate is created only there
        // and is null again after dispose.
        imagePaneAggregate.setFocus();
    }
    
    public void updateContentProviderPosition(int position, int count) 
    {
        toolbar.updateContentProviderPosition(position, count);
    }

    public void updateImageRating(ImageRating rating)
    {
        toolbar.updateImageRating(rating);
    }

    /**
     * Returns null before createPartControl and after dispose.
     */
    public ImagePaneAggregateSwtEmbedded getImagePaneAggregate()
    {
        return this.imagePaneAggregate;
    }

}
