/*
 * Builds thumbnail widgets for a thumbnail part and wires each one to the shared toolkit.
 * createWidget makes the widget, then hooks selection and dragging, then creates a context menu
 * whose items subclasses supply through populateContextMenu. The toolkit provides both the
 * selection handler and the workbench part used to reach the window.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.ui.infrastructure.menus.context.ContextMenuFactory;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ThumbnailWidgetFactory
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    protected ThumbnailPartToolkit toolkit;

    public ThumbnailWidgetFactory(ThumbnailPartToolkit thumbnailPartToolkit) {
        this.toolkit = thumbnailPartToolkit;
    }

    /**
     * Listeners are hooked before the context menu, so any subclass overriding either hook still
     * gets both calls in this order.
     */
    protected ThumbnailWidget createWidget(Composite parent) {
        ThumbnailWidget widget = new ThumbnailWidget(parent);

        hookListeners(widget);

        hookContextMenu(widget);

        return widget;
    }

    protected void hookContextMenu(ThumbnailWidget widget) {
        ContextMenuFactory contextMenuFactory = new ContextMenuFactory();
        MenuManager contextMenu =
            contextMenuFactory.createContextMenu("#thumbnailContextMenu", widget);
        // The menu is already created and bound to the widget here, so subclasses only add items.
        populateContextMenu(contextMenu);
    }

    protected abstract void populateContextMenu(MenuManager contextMenu);

    protected void hookListeners(ThumbnailWidget widget) {
        hookSelection(widget);

        attachDragSource(widget);
    }

    public IWorkbenchWindow getWorkbenchWindow()
    {
        // Goes from the toolkit's workbench part through its site to the window that holds it.
        final IWorkbenchPartSite site = toolkit.getWorkbenchPart().getSite();
        final IWorkbenchWindow workbenchWindow = site.getWorkbenchWindow();
        return workbenchWindow;
    }

    protected void hookSelection(final ThumbnailWidget thumbnail) {
        toolkit.getSelectionHandler().attachMouseListener(thumbnail);
    }

    private static void attachDragSource(final ThumbnailWidget thumbnail) {
        // Only the move operation is offered, so drags from a thumbnail never copy or link.
        final DragSource dragSource = new DragSource(thumbnail, DND.DROP_MOVE);
        // The data is carried by LocalSelectionTransfer, which passes the selection within the
        // same application instead of serializing it.
        dragSource.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
        dragSource.addDragListener(new ThumbnailWidgetDragSourceListener(thumbnail));
    }
}
