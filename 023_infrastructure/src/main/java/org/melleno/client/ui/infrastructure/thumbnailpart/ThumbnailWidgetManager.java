package org.melleno.client.ui.infrastructure.thumbnailpart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.content.IGalleryContentChangeListener;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.content.delta.IGalleryContentDelta;
import org.melleno.client.model.content.delta.ImageAddedContentDelta;
import org.melleno.client.model.content.delta.ImageOrderChangedContentDelta;
import org.melleno.client.model.content.delta.ImageRemovedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesAddedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesRemovedContentDelta;
import org.melleno.client.model.delta.IImageModelDelta;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ActualThumbnailImage;
import org.melleno.client.model.thumbnail.ILoadThumbnailParameterMutable;
import org.melleno.client.model.thumbnail.IThumbnailConsumer;
import org.melleno.client.model.thumbnail.IThumbnailImage;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.model.thumbnail.ThumbnailLoadScenarioType;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelectionTracker;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.AbstractVirtualThumbnailComposite;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;
import org.melleno.client.ui.runtime.DisplayRunner;
import org.melleno.client.ui.runtime.RunnableWithResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for managers that create and update the ThumbnailWidget objects
 * provided by a ThumbnailWidgetFactory.
 * 
 */
public abstract class ThumbnailWidgetManager implements
        IGalleryContentChangeListener, IModelChangeListener,
        IThumbnailConsumer, IThumbnailPartSelectionTracker
{

    /**
     * Uses the runtime class, so log entries carry the subclass name.
     */
    Logger logger = LoggerFactory.getLogger(this.getClass());

    protected ThumbnailPartToolkit toolkit;

    private ThumbnailWidgetFactory widgetFactory;

    private ThumbnailWidgetAssigner widgetAssigner;

    boolean disposed = false;

    private IThumbnailPartSelection currentSelection;

    private ThumbnailLoadScenarioType loadScenarioType;

    /**
     * Delay in milliseconds before a scheduled redraw of the virtual composite
     * is performed.
     */
    private static final int DELAY_MS = 50;

    private ModelDeltaProcessor deltaProcessor = new ModelDeltaProcessor();

    /**
     * Guards redrawPending between scheduleRedraw and redrawVirtualComposite.
     */
    Object lock = new Object();

    boolean redrawPending = false;

    /**
     * The factory and assigner template methods run from this constructor, before any subclass
     * constructor body. Overrides therefore must not depend on subclass fields set there.
     */
    public ThumbnailWidgetManager(ThumbnailPartToolkit toolkit,
            ThumbnailLoadScenarioType loadScenarioType)
    {
        this.toolkit = toolkit;
        this.loadScenarioType = loadScenarioType;

        // Create the thumbnail widget factory.
        this.widgetFactory = createThumbnailWidgetFactory();

        // Create the thumbnail widget assigner object.
        widgetAssigner = createThumbnailWidgetAssigner();

        // Listen for model changes.
        PGCore.getInstance().getModel().addChangeListener(this);

        // Listen for content changes in order to know when to schedule a
        // redraw.
        PGAssert.assertNotNull(
                "The thumbnail toolkit's content provider cannot be null.",
                this.toolkit.getContentProvider());
        // The content provider must be non-null here. Dispose relies on unregistering from the
        // same provider.
        this.toolkit.getContentProvider().addContentChangeListener(this);

        // Add consumer to listen for thumbnails.
        PGCore.getInstance().getThumbnailProvider().addConsumer(this);
    }

    private void reinitialize()
    {
        // Create the thumbnail widget factory.
        this.widgetFactory = createThumbnailWidgetFactory();

        // Create the thumbnail widget assigner object.
        widgetAssigner = createThumbnailWidgetAssigner();

        // Listen for model changes.
        PGCore.getInstance().getModel().addChangeListener(this);

        // Listen for content changes in order to know when to schedule a
        // redraw.
        PGAssert.assertNotNull(
                "The thumbnail toolkit's content provider cannot be null.",
                this.toolkit.getContentProvider());
        this.toolkit.getContentProvider().addContentChangeListener(this);

        // Add consumer to listen for thumbnails.
        PGCore.getInstance().getThumbnailProvider().addConsumer(this);
    }

    /**
     * Clients can decide what type of widget is to be used.
     * 
     * @return the factory creator method
     */
    protected abstract ThumbnailWidgetFactory createThumbnailWidgetFactory();

    /**
     * Template method for creating the widget assigner.
     * 
     * @return factory method creator
     */
    protected ThumbnailWidgetAssigner createThumbnailWidgetAssigner()
    {
        return new ThumbnailWidgetAssigner(toolkit);
    }

    /**
     * @return the widget assigner for this manager.
     */
    public ThumbnailWidgetAssigner getThumbnailWidgetAssigner()
    {
        return widgetAssigner;
    }

    public void dispose()
    {
        // Indicate that we've been disposed.
        disposed = true;

        // Stop listen for model changes, no longer need updates.
        PGCore.getInstance().getModel().removeChangeListener(this);

        // Remove listener for content changes.
        this.toolkit.getContentProvider().removeContentChangeListener(this);

        // Dispose of the thumbnail widget assigner.
        widgetAssigner.dispose();

        // Clear requests from the thumbnail provider
        try
        {
            // Any failure while clearing requests is only logged, so dispose always goes on to
            // remove this manager as a thumbnail consumer below.
            removeThumbnailRequests2(this.toolkit.getContentProvider());
        }
        catch (Exception e)
        {
            logger.warn("Failed to remove thumbnail requests for: {} ",
                    this.toolkit.getContentProvider());
        }

        // Stop listening for thumbnails.
        PGCore.getInstance().getThumbnailProvider().removeConsumer(this);
    }

    /**
     * A null provider or a null handle array means there is nothing to remove. Exceptions are
     * logged and never propagated.
     */
    private void removeThumbnailRequests2(IGalleryContentProvider contentProvider)
    {
        if (contentProvider == null)
        {
            return;
        }

        try
        {
            IImageHandle[] imageHandles = contentProvider.getImageHandles();

            if (imageHandles == null)
            {
                return;
            }

            // Remove thumbnail requests for the provider's images.
            IThumbnailProvider tp = PGCore.getInstance()
                    .getThumbnailProvider();
            tp.removeThumbnailRequests(imageHandles);
            logger.debug("Removed thumbnail requests for {} images.",
                    imageHandles.length);
        }
        catch (Exception e)
        {
            logger.warn("Failed to remove thumbnail requests.", e);
        }
    }

    /**
     * Updates the specified image handle's thumbnail widget in the UI thread.
     * 
     * @param handle
     *            for which thumbnail widget updates should occur.
     */
    public void updateAndRedraw(final IImageHandle handle)
    {
        // Despite the name, nothing is redrawn here. The selection, rating and marker update is
        // queued for the UI thread.
        updateWidgetState(handle);
    }

    /**
     * Updates the image handle's thumbnail widget associated with this manager
     * in the UI thread.
     * 
     * @param imageHandles
     *            for which thumbnail widget updates should occur.
     */
    public void updateAndRedraw(IImageHandle[] imageHandles)
    {
        // The array must be non-null. Each element queues its own UI runnable.
        for (int i = 0; i < imageHandles.length; i++)
        {
            updateAndRedraw(imageHandles[i]);
        }
    }

    /**
     * Updates the specified image handle's thumbnail widget state in the UI
     * thread.
     * 
     * @param imageHandle
     */
    protected void updateWidgetState(final IImageHandle imageHandle)
    {
        // The lookup runs on the calling thread, and only the assigner calls are queued for the UI
        // thread.
        final ThumbnailWidget thumbnailWidget = getThumbnailWidget(imageHandle);
        if (thumbnailWidget == null)
        {
            return;
        }

        if (thumbnailWidget == null || thumbnailWidget.isDisposed())
        {
            return;
        }

        // Execute this runnable in the UI thread.
        DisplayRunner.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again because the widget may be disposed between queuing this runnable
                // and its run.
                if (thumbnailWidget.isDisposed())
                {
                    return;
                }

                // Reassign the selection, rating and markers.
                ThumbnailWidgetAssigner wa = getThumbnailWidgetAssigner();
                wa.assignSelection(imageHandle, thumbnailWidget);
                wa.assignRating(imageHandle, thumbnailWidget);
                wa.assignMarkers(imageHandle, thumbnailWidget);
            }
        });

    }

    /**
     * Refresh the selection state of the specified image handle's widget in
     * the UI thread.
     * 
     * @param imageHandle
     */
    private void refreshWidgetSelection(final IImageHandle imageHandle)
    {
        final ThumbnailWidget thumbnailWidget = getThumbnailWidget(imageHandle);
        if (thumbnailWidget == null)
        {
            return;
        }

        if (thumbnailWidget.isDisposed())
        {
            return;
        }

        // Execute this runnable in the UI thread.
        DisplayRunner.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // The widget may be disposed after the check above and before this runs.
                if (thumbnailWidget.isDisposed())
                {
                    return;
                }

                // Reassign the selection.
                ThumbnailWidgetAssigner wa = getThumbnailWidgetAssigner();
                wa.assignSelection(imageHandle, thumbnailWidget);
            }
        });
    }

    /**
     * Refresh the selection state of the specified image handles' widgets in
     * the UI thread.
     * 
     * @param imageHandles
     */
    private void refreshWidgetSelections(final IImageHandle[] imageHandles)
    {
        // Null or empty input returns without queuing anything.
        if (imageHandles == null || imageHandles.length == 0)
        {
            return;
        }

        // Execute this runnable in the UI thread.
        DisplayRunner.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // Unlike the single-handle variant, the widget lookup happens here in the UI
                // thread. The map is null when there is no virtual composite.
                Map thumbnailWidgets = getThumbnailWidgets(imageHandles);
                if (thumbnailWidgets == null)
                {
                    return;
                }

                Set keySet = thumbnailWidgets.keySet();
                Iterator imageHandleIt = keySet.iterator();
                IImageHandle imageHandle;
                while (imageHandleIt.hasNext())
                {
                    imageHandle = (IImageHandle) imageHandleIt.next();
                    ThumbnailWidget thumbnailWidget = (ThumbnailWidget) thumbnailWidgets
                            .get(imageHandle);

                    if (thumbnailWidget == null || thumbnailWidget.isDisposed())
                    {
                        continue;
                    }

                    // Reassign the selection.
                    ThumbnailWidgetAssigner wa = getThumbnailWidgetAssigner();
                    wa.assignSelection(imageHandle, thumbnailWidget);
                }
            }
        });
    }

    /**
     * The previous and new selection's image handle thumbnail widgets need to
     * have their selection state updated.
     * 
     * @param previoussel
     * @param newsel
     */
    public void updateSelection(IThumbnailPartSelection previoussel,
            IThumbnailPartSelection newsel)
    {
        // Store the new selection for clients of the manager to access.
        currentSelection = newsel;

        // Both selections must be non-null. The new selection is stored even when nothing changed.
        if (newsel.equals(previoussel))
        {
            return;
        }

        // Refresh the ui of the previous selection and the new one.
        IImageHandle previousActive = previoussel.getActive();
        if (previousActive != null)
        {
            refreshWidgetSelection(previousActive);
        }

        IImageHandle newActive = newsel.getActive();
        if (newActive != null)
        {
            refreshWidgetSelection(newActive);
        }

        // The selection's toArray must return an IImageHandle[] at runtime, or this cast fails.
        // Both old and new sets are refreshed so deselected widgets clear and newly selected ones
        // show.
        IImageHandle[] previousSelectedImages = (IImageHandle[]) previoussel
                .toArray();
        refreshWidgetSelections(previousSelectedImages);

        IImageHandle[] newSelectedImages = (IImageHandle[]) newsel.toArray();
        refreshWidgetSelections(newSelectedImages);
    }

    public ThumbnailWidget createThumbnailWidget(Composite parent)
    {
        ThumbnailWidget twidget = widgetFactory.createWidget(parent);
        // Stores this manager on the widget under this key, so code holding only the widget can
        // reach its manager.
        twidget.setData("org.melleno.client.ui.thumbnailpart.SelectionData", this);
        return twidget;
    }

    /**
     * Called to create the specified number of thumbnail widgets.
     * 
     * @param parent
     * @param numWidgets
     * @return a list containing the thumbnail widgets.
     */
    public List createThumbnailWidgets(Composite parent, int numWidgets)
    {
        List tWidgets = new ArrayList();

        // A zero or negative count yields an empty list.
        for (int i = 0; i < numWidgets; i++)
        {
            tWidgets.add(createThumbnailWidget(parent));
        }

        return tWidgets;
    }

    public void disposeThumbnailWidget(ThumbnailWidget tWidget)
    {
        tWidget.dispose();
    }

    @Override
    public IThumbnailPartSelection getCurrentSelection()
    {
        return currentSelection;
    }

    /**
     * Invoked when the actual image model changes.
     */
    public void onModelChanged(IModelDelta imgDelta)
    {
        if (deltaProcessor.isImageModelDelta(imgDelta))
        {
            List pdeltas = deltaProcessor.getImageModelDeltas(imgDelta);

            // Update the thumbnail widget of each delta.
            Iterator piterator = pdeltas.iterator();
            while (piterator.hasNext())
            {
                IImageModelDelta pdelta = (IImageModelDelta) piterator.next();
                // Deleted images are skipped, and no widget update is queued for them.
                if (deltaProcessor.isImageDeletedModelDelta(pdelta))
                {
                    continue;
                }

                final IImageHandle imageHandle = pdelta.getImageHandle();
                // Ensure this code runs in the UI thread.
                DisplayRunner.asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateAndRedraw(imageHandle);
                    }
                });
            }
        }
    }

    /**
     * Schedules a redraw of the thumbnail widgets when the content delta is
     * null or contains image changes.
     */
    public void onContentChanged(IGalleryContentDelta delta)
    {
        // Check whether the thumbnails need to be recreated.
        boolean containsImages = delta == null ? true
                : containsImages(delta);

        if (!containsImages)
        {
            return;
        }

        // scheduleRedraw is queued to the UI thread because Display.timerExec must be called from
        // it.
        DisplayRunner.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                scheduleRedraw();
            }
        });
    }

    /**
     * Determines whether the specified delta contains image data, which would
     * require a redraw.
     * 
     * @param delta
     * @return boolean indicating whether the delta contains images
     */
    private static boolean containsImages(IGalleryContentDelta delta)
    {
        // Order changes always redraw. Single add or remove deltas redraw only with a non-null
        // handle, and multi-image deltas only with a non-empty array. Every other delta type is
        // ignored.
        if (delta instanceof ImageOrderChangedContentDelta)
        {
            return true;
        }
        else if (delta instanceof ImageAddedContentDelta)
        {
            ImageAddedContentDelta iaDelta = (ImageAddedContentDelta) delta;
            return iaDelta.getImageHandle() != null;
        }
        else if (delta instanceof ImageRemovedContentDelta)
        {
            ImageRemovedContentDelta irDelta = (ImageRemovedContentDelta) delta;
            return irDelta.getImageHandle() != null;
        }
        else if (delta instanceof MultiImagesAddedContentDelta)
        {
            MultiImagesAddedContentDelta miaDelta = (MultiImagesAddedContentDelta) delta;
            IImageHandle[] hImges = miaDelta.getImageHandles();
            return hImges != null && hImges.length > 0;
        }
        else if (delta instanceof MultiImagesRemovedContentDelta)
        {
            MultiImagesRemovedContentDelta mirDelta = (MultiImagesRemovedContentDelta) delta;
            IImageHandle[] hImges = mirDelta.getImageHandles();
            return hImges != null && hImges.length > 0;
        }

        return false;
    }

    /**
     * Schedules a redraw of the entire virtual composite after a short delay,
     * unless one is already pending.
     */
    private void scheduleRedraw()
    {
        // After dispose, no new redraw timer is armed.
        if (disposed)
        {
            return;
        }

        Display display = PlatformUI.getWorkbench().getDisplay();
        synchronized (lock)
        {
            // Coalesces redraws: only the first change sets the flag and arms the timer, and later
            // changes are absorbed until the timer fires. For example, five content changes within
            // 50 ms produce a single redraw.
            if (!redrawPending)
            {
                redrawPending = true;

                display.timerExec(DELAY_MS, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // An exception from the redraw is handled by SafeRunner instead of
                        // escaping the timer runnable into the display's event loop.
                        SafeRunner.run(new SafeRunnable()
                        {
                            @Override
                            public void run()
                            {
                                redrawVirtualComposite();
                            }
                        });
                    }

                });
            }
        }
    }

    /**
     * Ensures that the visible widgets are re-generated.
     */
    private void redrawVirtualComposite()
    {
        synchronized (lock)
        {
            // The flag is cleared before any other work, so an exception later in the redraw
            // cannot leave it set and block every future redraw.
            redrawPending = false;

            ThumbnailCompositeManager cm = toolkit.getCompositeManager();
            final AbstractVirtualThumbnailComposite virtualComposite = cm
                    .getVirtualComposite();
            if (virtualComposite != null && !virtualComposite.isDisposed())
            {
                // Reset the widgets and lay out the parent again.
                virtualComposite.resetAll();
                // layout(true, true) discards cached sizes and lays out all descendants, not just
                // the direct children.
                virtualComposite.getParent().layout(true, true);
            }
        }
    }

    public void onThumbnailAvailable(final IImageHandle imageHandle)
    {
        // The provider may call this from any thread. Widget access is moved to the UI thread.
        DisplayRunner.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                updateThumbnailImage(imageHandle);
            }
        });
    }

    /**
     * @return the widgets that are currently visible.
     */
    public List getVisibleThumbnails()
    {
        RunnableWithResult result = new VisibleImageHandlesCollector(this);

        // syncExec blocks the caller until the collector has run in the UI thread.
        Display.getDefault().syncExec(result);

        // The list holds image handles, not widgets. It is empty when there is no live virtual
        // composite.
        List twidgets = (List) result.getResult();

        return twidgets;
    }

    final ThumbnailLoadScenarioType getLoadScenarioType()
    {
        return loadScenarioType;
    }

    public void updateThumbnailSize(IImageHandle imageHandle,
            ThumbnailWidget widget, PGSize size)
    {
        // Re-request the thumbnail through the provider.
        IThumbnailProvider tp = PGCore.getInstance().getThumbnailProvider();

        // The request uses this manager's load scenario, with the requested size overriding the
        // parameter's size.
        ILoadThumbnailParameterMutable param = tp
                .createLoadThumbnailParameter(loadScenarioType, null);
        param.setRequestedThumbnailSize(size);

        tp.requestThumbnail(imageHandle, param);
    }

    /**
     * Updates the UI with the actual thumbnail image retrieved by the
     * IThumbnailProvider associated with the specified IImageHandle.
     * 
     * @param imagehandle
     */
    private void updateThumbnailImage(IImageHandle imagehandle)
    {
        if (imagehandle == null)
        {
            return;
        }

        final ThumbnailWidget thumbnailWidget = getThumbnailWidget(imagehandle);
        if (thumbnailWidget == null)
        {
            return;
        }

        // Ensure that the widget is alive and still shows this image handle.
        if (thumbnailWidget.isDisposed()
                || !imagehandle.equals(thumbnailWidget.getImageHandle()))
        {
            return;
        }

        IThumbnailProvider thumbnailProvider = PGCore.getInstance()
                .getThumbnailProvider();
        IThumbnailImage timage = thumbnailProvider
                .getThumbnailImage(imagehandle);

        // Update the UI directly with new image.
        thumbnailWidget.setImage(timage);
        if (!(timage instanceof ActualThumbnailImage))
        {
            logger
                    .warn("Thumbnail available was called but the thumbnail was not present in either the memory or disk cache. (This shouldn't occur.)");
        }
    }

    /**
     * Returns null when there is no composite manager or it has no virtual composite. Every caller
     * must handle null.
     */
    final AbstractVirtualThumbnailComposite getVirtualComposite()
    {
        AbstractVirtualThumbnailComposite virtualComposite = null;

        ThumbnailCompositeManager cm = toolkit.getCompositeManager();
        if (cm != null)
        {
            virtualComposite = cm.getVirtualComposite();
        }

        return virtualComposite;
    }

    /**
     * @param imageHnd
     *            the image handle
     * @return the thumbnail widget associated with the specified image handle.
     */
    protected ThumbnailWidget getThumbnailWidget(IImageHandle imageHnd)
    {
        ThumbnailWidget thumbnailWidget = null;

        final AbstractVirtualThumbnailComposite virtualComposite = getVirtualComposite();
        if (virtualComposite == null)
        {
            return thumbnailWidget;
        }

        // Returns null when no widget is assigned to the handle, for example when it is not
        // visible.
        thumbnailWidget = virtualComposite.getThumbnailWidget(imageHnd);

        return thumbnailWidget;
    }

    /**
     * @param imageHnds
     *            the image handles
     * @return the thumbnail widgets associated with the specified image
     *         handles.
     */
    protected Map getThumbnailWidgets(IImageHandle[] imageHnds)
    {
        Map thumbnailWidgets = null;

        final AbstractVirtualThumbnailComposite virtualComposite = getVirtualComposite();
        if (virtualComposite == null)
        {
            return thumbnailWidgets;
        }

        // The returned map may be null, which callers check before iterating.
        thumbnailWidgets = virtualComposite.getThumbnailWidgets(imageHnds);

        return thumbnailWidgets;
    }

    /**
     * Collects, in the UI thread, the image handles of the thumbnails that a
     * manager's virtual composite currently shows, in display order (the
     * thumbnail provider serves their requests first).
     */
    private static class VisibleImageHandlesCollector extends RunnableWithResult<List<IImageHandle>> {

        private ThumbnailWidgetManager manager;

        VisibleImageHandlesCollector(ThumbnailWidgetManager manager) {
            this.manager = manager;
        }

        public void run() {
            // A fresh list is set before the checks, so the result is never left unset.
            rv = new ArrayList<IImageHandle>();

            AbstractVirtualThumbnailComposite virtualComposite = manager.getVirtualComposite();
            if (virtualComposite == null || virtualComposite.isDisposed()) {
                return;
            }

            // Positions past the last image come as null.
            for (Object imageHandle : virtualComposite.getVisibleImageHandles()) {
                if (imageHandle != null) {
                    rv.add((IImageHandle) imageHandle);
                }
            }
        }
    }
}
