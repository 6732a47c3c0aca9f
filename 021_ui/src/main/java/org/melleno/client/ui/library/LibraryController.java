/*
 * Drives the library screen by turning a nav spec into what the gallery and strip show.
 * applyNavSpec pushes the spec to the nav toolbar, gallery view and library nav view. It then
 * builds a matching content provider and async populator and wraps the provider in a
 * sorting/filtering provider that both views display. The controller listens to that wrapper to
 * keep the gallery's image count current, and it forwards later sort and filter changes to it
 * while recording them in the current spec. It also stores thumbnail size, quick filter text and
 * the spec as XML in preferences, and lazily creates the embedded and full-screen image browser
 * controllers, which share one selection sync. init must run before any method that calls
 * ensureInitialized, and applyNavSpec must run before filterChanged or sortOrderChanged, because
 * both dereference currentNavSpec and sortingFilteringProvider.
 */
package org.melleno.client.ui.library;

import java.util.List;

import org.melleno.client.common.IDisposable;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.model.content.AbstractContentProviderAsyncBatchPopulator;
import org.melleno.client.model.content.AllImagesContentProvider;
import org.melleno.client.model.content.AllImagesContentProviderAsyncPopulator;
import org.melleno.client.model.content.IGalleryContentChangeListener;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.content.ImageRatingFilterType;
import org.melleno.client.model.content.ImportsContentProvider;
import org.melleno.client.model.content.ImportsContentProviderAsyncPopulator;
import org.melleno.client.model.content.ShootContentProvider;
import org.melleno.client.model.content.ShootContentProviderAsyncPopulator;
import org.melleno.client.model.content.SortingFilteringContentProvider;
import org.melleno.client.model.content.delta.IGalleryContentDelta;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.service.storage.backup.xstream.XmlConversionFactory;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.gallery.GalleryView;
import org.melleno.client.ui.gallery.thumbnail.LibraryWidgetManager;
import org.melleno.client.ui.gallery.toolbar.NavToolbarController;
import org.melleno.client.ui.imagebrowser.FullScreenImageBrowserController;
import org.melleno.client.ui.imagebrowser.ImageBrowserController;
import org.melleno.client.ui.imagebrowser.ImageBrowserView;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.ImagePaneAggregateFullScreen;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.ImagePaneAggregateSwtEmbedded;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionSync;
import org.melleno.client.ui.library.filter.LibraryNavView;
import org.melleno.client.ui.library.navspec.LibraryAllImagesNavSpec;
import org.melleno.client.ui.library.navspec.LibraryImportsNavSpec;
import org.melleno.client.ui.library.navspec.LibraryNavSpec;
import org.melleno.client.ui.library.navspec.LibraryShootNavSpec;
import org.melleno.client.ui.library.navspec.SortDirection;
import org.melleno.client.ui.library.navspec.SortType;
import org.melleno.client.ui.strip.StripView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryController implements IDisposable, IGalleryContentChangeListener
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Last spec passed to applyNavSpec. filterChanged and sortOrderChanged change it in place, so
     * saveLibraryPerspectiveState stores the latest sort and filter rather than the spec as first
     * applied.
     */
    private LibraryNavSpec currentNavSpec;
    /**
     * Reentrancy guard that is true only while applyNavSpec runs. A nested applyNavSpec call,
     * filterChanged or sortOrderChanged arriving during that time is dropped, so the half-switched
     * provider chain is not touched.
     */
    private boolean applyingNavSpec = false;
    /**
     * Unsorted source provider, filled in the background by populator and wrapped by
     * sortingFilteringProvider. The three fields are replaced together in setContentProvider.
     */
    private IGalleryContentProvider contentProvider;
    private AbstractContentProviderAsyncBatchPopulator populator;
    /**
     * The provider that the strip and gallery views actually display, and the only source
     * onContentChanged reacts to.
     */
    private SortingFilteringContentProvider sortingFilteringProvider;

    private PGPreferencesHelper preferences;

    private ImageBrowserController imageBrowserController;

    private NavToolbarController navToolbarController = new NavToolbarController();

    private boolean initialized;
    /**
     * Recreated together with fullScreenImageBrowserController whenever either one is missing or
     * disposed.
     */
    private ImagePaneAggregateFullScreen fullScreenImagePaneAggregate;
    private FullScreenImageBrowserController fullScreenImageBrowserController;
    
    /**
     * Shared by the embedded and full-screen browser controllers; each registers with it and is
     * registered as a participant.
     */
    private ThumbnailPartSelectionSync selectionSync = new ThumbnailPartSelectionSync();
    
    public boolean isInitialized()
    {
        return this.initialized;
    }

    /**
     * Creates the preferences helper used by restore and save; until this runs, ensureInitialized
     * throws PGException.
     */
    public void init()
    {
        this.preferences = PGBootstrap.getInstance().createPreferencesHelper();
        this.initialized = true;
    }
    
    private void ensureInitialized()
    { 
        if (! isInitialized())
        {
            throw new PGException("Not initialized.");
        }
    }

    @Override
    public void dispose()
    {
        // Stops background population of the current provider, then disposes the full-screen pair
        // if it was created.
        if (populator != null)
        {
            populator.requestStop();
        }
        if (fullScreenImagePaneAggregate != null && ! fullScreenImagePaneAggregate.isDisposed())
        {
            fullScreenImagePaneAggregate.dispose();
        }
        if (fullScreenImageBrowserController != null)
        {
            fullScreenImageBrowserController.dispose();
        }
    }

    /**
     * Resolved through PGUI on every call instead of being cached, so callers always get the view
     * the primary screen currently holds.
     */
    static GalleryView getGalleryView()
    {
        return PGUI.getInstance().getPrimaryScreenController().getGalleryGroup().getGalleryView();
    }

    public NavToolbarController getNavToolbarController()
    {
        return navToolbarController;
    }

    public void applyNavSpec(LibraryNavSpec navSpec)
    {
        if (applyingNavSpec)
        {
            return;
        }
        // Reset in the finally block, so an exception from a view or provider does not leave later
        // calls permanently ignored.
        applyingNavSpec = true;
        try
        {
        GalleryView galleryView;
        navToolbarController.applyNavSpec(navSpec);
        galleryView = getGalleryView();
        galleryView.applyNavSpec(navSpec);
        LibraryNavView navView = PGUI.getInstance().getPrimaryScreenController().getLibraryGroup().getLibraryNavView();
        navView.applyNavSpec(navSpec);
        // Must be set before the branches below, because setContentProvider reads sort type,
        // direction and rating from currentNavSpec rather than from its arguments.
        currentNavSpec = navSpec;

        // A spec matching none of the three types updates the views and currentNavSpec but keeps
        // the previous provider chain.
        if (navSpec instanceof LibraryShootNavSpec)
        {
            Long shootId = ((LibraryShootNavSpec) currentNavSpec).getShootId();
            PGAssert.assertNotNull("shootId", shootId);
            ShootContentProvider newContentProvider = new ShootContentProvider(shootId);
            // The provider is initialised before its populator is constructed and before
            // setContentProvider starts that populator.
            newContentProvider.init();
            setContentProvider(newContentProvider, new ShootContentProviderAsyncPopulator(newContentProvider));
        }
        else if (navSpec instanceof LibraryImportsNavSpec)
        {
            List<Long> importIds = ((LibraryImportsNavSpec)navSpec).getImportIds();
            PGAssert.assertNotNull("importIdList", importIds);
            ImportsContentProvider newContentProvider = new ImportsContentProvider(importIds);
            newContentProvider.init();
            setContentProvider(newContentProvider, new ImportsContentProviderAsyncPopulator(newContentProvider));
        }
        else if (navSpec instanceof LibraryAllImagesNavSpec)
        {
            AllImagesContentProvider newContentProvider = new AllImagesContentProvider();
            newContentProvider.init();
            setContentProvider(newContentProvider, new AllImagesContentProviderAsyncPopulator(newContentProvider));
        }
        }
        finally
        {
            applyingNavSpec = false;
        }
    }
    
    /**
     * Replaces the whole provider chain. It detaches from and stops the old parts, starts the new
     * populator, builds the wrapper from currentNavSpec, switches both views, and only then
     * disposes the old wrapper and its source.
     */
    private void setContentProvider(IGalleryContentProvider newContentProvider, AbstractContentProviderAsyncBatchPopulator newPopulator)
    {
        SortingFilteringContentProvider oldSortingFilteringProvider = sortingFilteringProvider;
        IGalleryContentProvider oldContentProvider = contentProvider;
        AbstractContentProviderAsyncBatchPopulator oldPopulator = populator;

        if (oldSortingFilteringProvider != null)
        {
            // Detached first so events from the outgoing wrapper during teardown never reach
            // onContentChanged.
            oldSortingFilteringProvider.removeContentChangeListener(this);
        }
        if (oldPopulator != null)
        {
            // The old populator is asked to stop before the new one starts filling the new
            // provider.
            oldPopulator.requestStop();
        }

        this.contentProvider = newContentProvider;
        this.populator = newPopulator;
        // Population starts before the wrapper exists, so the count set at the end is only the
        // starting value. Later growth reaches the gallery through onContentChanged.
        this.populator.start();
        // Any direction other than Ascending, null included, gives a descending sort.
        boolean sortAscending = currentNavSpec.getSortDirection() == SortDirection.Ascending;
        // Sort keys: 1 = rating, 3 = image name, 4 = date last edited, 2 otherwise
        int sortKey = 2;
        // Example: the default spec from restoreSavedLibraryPerspectiveState uses
        // SortType.DateCreated, which matches none of these branches and keeps key 2.
        if (currentNavSpec.getSortType() == SortType.Rating)
        {
            sortKey = 1;
        }
        else if (currentNavSpec.getSortType() == SortType.DateLastEdited)
        {
            sortKey = 4;
        }
        else if (currentNavSpec.getSortType() == SortType.ImageName)
        {
            sortKey = 3;
        }
        // The wrapper takes its rating filter value and type from the spec too, so a restored spec
        // reproduces the saved filter.
        this.sortingFilteringProvider = new SortingFilteringContentProvider(newContentProvider, sortKey, sortAscending, 
                currentNavSpec.getRating(), currentNavSpec.getRatingType());
        this.sortingFilteringProvider.init();
        StripView stripView = PGUI.getInstance().getPrimaryScreenController().getStripGroup().getStripView();
        // Both views are switched to the new wrapper before the old providers are disposed below,
        // so neither view is left on a disposed provider.
        stripView.switchContentProvider(this.sortingFilteringProvider);
        GalleryView galleryView = getGalleryView();
        galleryView.switchContentProvider(this.sortingFilteringProvider);

        // The old wrapper is disposed before the source provider it wraps.
        if (oldSortingFilteringProvider != null)
        {
            oldSortingFilteringProvider.dispose();
        }
        if (oldContentProvider != null)
        {
            oldContentProvider.dispose();
        }

        // The listener is attached only after the views are switched, and the initial count is
        // pushed directly because no delta has fired yet.
        this.sortingFilteringProvider.addContentChangeListener(this);
        galleryView.setNumImages(this.sortingFilteringProvider.getNumImages());
    }
    
    public void onContentChanged(IGalleryContentDelta delta)
    {
        // Deltas from any provider other than the current wrapper, such as one still in flight
        // from a replaced chain, are ignored.
        if (delta.getContentProvider() != sortingFilteringProvider)
        {
            return;
        }
        // Read on the notifying thread and captured, so the UI runnable uses the count at the time
        // of the event.
        final int numImages = sortingFilteringProvider.getNumImages();
        PGUI.getInstance().asyncExec(new Runnable()
        {
            public void run()
            {
                GalleryView galleryView;
                // The null check covers the case where the primary screen no longer returns a
                // gallery view when the runnable finally runs.
                if ((galleryView = getGalleryView()) != null)
                {
                    galleryView.setNumImages(numImages);
                }
            }
        });
    }

    /**
     * Stores the new rating filter in the current spec so it is saved, then refilters the
     * displayed wrapper in place without rebuilding the chain.
     */
    public void filterChanged(int filterRating, ImageRatingFilterType filterType)
    {
        if (applyingNavSpec)
        {
            return;
        }
        currentNavSpec.setRating(filterRating);
        currentNavSpec.setRatingType(filterType);
        sortingFilteringProvider.filter(filterRating, filterType);
    }
    
    /**
     * Re-sorts the existing wrapper in place and uses the same type-to-key mapping as
     * setContentProvider. Example: ImageName with Descending calls sort(3, false).
     */
    public void sortOrderChanged(SortType sortType, SortDirection sortDirection)
    {
        if (applyingNavSpec)
        {
            return;
        }
        currentNavSpec.setSortType(sortType);
        currentNavSpec.setSortDirection(sortDirection);
        int sortKey = 2;
        if (sortType == SortType.Rating)
        {
            sortKey = 1;
        }
        else if (sortType == SortType.ImageName)
        {
            sortKey = 3;
        }
        else if (sortType == SortType.DateLastEdited)
        {
            sortKey = 4;
        }
        boolean sortAscending = (sortDirection == SortDirection.Ascending ? true : false);
        sortingFilteringProvider.sort(sortKey, sortAscending); 
    }
    
    public void updateGalleryThumbnailSize()
    {
        ensureInitialized();
        ThumbnailWidgetManager manager = getGalleryView().getThumbnailWidgetManager();
        double thumbnailSizeTick = getGalleryThumbnailSizeTick();
        // The size is pushed only when the gallery's manager is a LibraryWidgetManager; any other
        // manager, or none, leaves it unchanged.
        if (manager != null && manager instanceof LibraryWidgetManager)
        {
            LibraryWidgetManager twm = (LibraryWidgetManager) manager;
            twm.setThumbnailSize(thumbnailSizeTick);
        }
    }

    public double getGalleryThumbnailSizeTick()
    {
        ensureInitialized();
        return getGalleryView().getThumbnailSizeTick();
    }
    
    /**
     * Returns whatever the gallery view holds, which after setContentProvider is the
     * sorting/filtering wrapper rather than the raw provider.
     */
    public IGalleryContentProvider getGalleryContentProvider()
    {
        return getGalleryView().getGalleryContentProvider();
    }

    /**
     * Restores in this order: thumbnail size (default 0.0), then the quick filter text if
     * non-empty, then the saved nav spec or a default. Any exception is logged and swallowed, so
     * steps after the failing one are skipped.
     */
    public void restoreSavedLibraryPerspectiveState()
    {
        ensureInitialized();
        try
        {
            double thumbnailSizeTick = preferences.getDouble("org.melleno.client.library.ThumbnailSizeTick", 0.0);
            GalleryView galleryView = getGalleryView();
            galleryView.setThumbnailSizeTick(thumbnailSizeTick);
            
            String filterText = preferences.getString("org.melleno.client.library.QuickFilterText");
            if (PGStringUtility.isNonEmptyString(filterText))
            {
                LibraryNavView view = getLibraryNavView();
                view.setQuickFilterText(filterText);
            }

            LibraryNavSpec navSpecCopy = loadNavSpec();
            if (navSpecCopy != null)
            {
                applyNavSpec(navSpecCopy);
            }
            else
            {
                // Fallback when no usable spec is stored: all images, sorted by creation date
                // ascending, which maps to sort key 2.
                LibraryAllImagesNavSpec allImagesNavSpec = new LibraryAllImagesNavSpec();
                allImagesNavSpec.setSortType(SortType.DateCreated);
                allImagesNavSpec.setSortDirection(SortDirection.Ascending);
                applyNavSpec(allImagesNavSpec);
            }
        }
        catch (Exception ex)
        {
            logger.warn("Exceptions happened while retrieving the saved library nav spec and restoring the library filters/gallery toolbar.  Cause is: " + ex.getMessage(), ex);
        }
    }

    private static LibraryNavView getLibraryNavView()
    {
        LibraryNavView view = PGUI.getInstance().getPrimaryScreenController().getLibraryGroup().getLibraryNavView();
        return view;
    }

    /**
     * ensureInitialized sits inside the try, so calling this before init logs a warning instead of
     * throwing.
     */
    public void saveLibraryPerspectiveState()
    {
        try
        {
            ensureInitialized();
            LibraryNavView view = getLibraryNavView();
            String filterText = view.getQuickFilterText();
            // Null text is stored as an empty string, which restore treats as "no filter" and
            // leaves the view's text alone.
            if (filterText == null)
            {
                filterText = "";
            }
            preferences.setPreference("org.melleno.client.library.QuickFilterText", filterText);

            GalleryView galleryView = getGalleryView();
            double thumbnailSizeTick = galleryView.getThumbnailSizeTick();
            // Stored as text, for example 2.5 becomes "2.5", and read back through
            // preferences.getDouble.
            preferences.setPreference("org.melleno.client.library.ThumbnailSizeTick", Double.toString(thumbnailSizeTick));
            
            XmlConversionFactory factory = new XmlConversionFactory();
            String navSpecXml = factory.createXmlString(currentNavSpec);
            // An empty serialisation leaves any previously saved spec in place. The quick filter
            // text and thumbnail size above are already written by this point.
            if (! PGStringUtility.isNonEmptyString(navSpecXml))
            {
                return;
            }
            preferences.setPreference("org.melleno.client.library.NavSpec", navSpecXml);
        }
        catch (Exception ex)
        {
            logger.warn("Exceptions happened while saving the library perspective state. Cause: " + ex, ex);
        }

    }

    /**
     * Returns null for a missing or blank preference, or for XML that decodes to something other
     * than a LibraryNavSpec; the caller then falls back to the default spec.
     */
    private LibraryNavSpec loadNavSpec()
    {
         String xmlString = preferences.getString("org.melleno.client.library.NavSpec");
        if (xmlString == null || xmlString.trim().length() == 0)
        {
            return null;
        }
        XmlConversionFactory factory = new XmlConversionFactory();
        Object object = factory.createObject(xmlString);
        if (object == null || ! (object instanceof LibraryNavSpec))
        {
            return null;
        }
        LibraryNavSpec navSpecCopy = (LibraryNavSpec) object;
        return navSpecCopy;
    }
    
    public void onFilterSectionChanged()
    {
    
    }

    /**
     * Created on first request from the image browser view's embedded aggregate. It is registered
     * with the shared selection sync in both directions, and the same instance is returned
     * afterwards.
     */
    public ImageBrowserController getImageBrowserController()
    {
        if (imageBrowserController == null)
        {
            ImageBrowserView imageBrowserView = PGUI.getInstance().getPrimaryScreenController().getGalleryGroup().getImageBrowserView();
            PGAssert.assertNotNull("imageBrowserView", imageBrowserView);
            
            ImagePaneAggregateSwtEmbedded aggregate = imageBrowserView.getImagePaneAggregate();
            PGAssert.assertNotNull("imagePaneAggregate", aggregate);
            
            imageBrowserController = new ImageBrowserController(aggregate, imageBrowserView);
            imageBrowserController.registerSelectionSync(selectionSync);
            selectionSync.registerParticipant(imageBrowserController);
        }
        return imageBrowserController;
    }
    
    public ThumbnailPartSelectionSync getSelectionSync()
    {
        return selectionSync;
    }
    
    public FullScreenImageBrowserController getFullScreenImageBrowserController()
    {
        // Rebuilds the pair if either part is missing or disposed, so a disposed aggregate also
        // causes a fresh controller.
        if (fullScreenImagePaneAggregate == null
                || fullScreenImagePaneAggregate.isDisposed()
                || fullScreenImageBrowserController == null
                || fullScreenImageBrowserController.isDisposed())
        {
            // Surviving parts are disposed before replacement; a failure here is only logged, so a
            // new pair is still created.
            try
            {
                if (fullScreenImageBrowserController != null && ! fullScreenImageBrowserController.isDisposed())
                {
                    fullScreenImageBrowserController.dispose();
                }
                if (fullScreenImagePaneAggregate != null && ! fullScreenImagePaneAggregate.isDisposed())
                {
                    fullScreenImagePaneAggregate.dispose();
                }
            }
            catch (Exception ex)
            {
                logger.error("Failed to dispose of ImagePaneController or ImagePaneAggregateFullScreen", ex);
            }

            fullScreenImagePaneAggregate = new ImagePaneAggregateFullScreen();
            fullScreenImagePaneAggregate.init();
            // The old controller is removed from the selection sync before the new one is added,
            // so the sync does not keep a replaced participant.
            if (fullScreenImageBrowserController != null)
            {
                selectionSync.unregisterParticipant(fullScreenImageBrowserController);
            }
            fullScreenImageBrowserController = new FullScreenImageBrowserController(fullScreenImagePaneAggregate);
            fullScreenImageBrowserController.registerSelectionSync(selectionSync);
            selectionSync.registerParticipant(fullScreenImageBrowserController);
        }

        return fullScreenImageBrowserController;
    }

}
