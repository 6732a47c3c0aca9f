/*
 * Keeps the nav toolbar in step with the current library nav spec and passes rating filter changes
 * on to the library controller. applyNavSpec stores the spec, chooses the title by the spec's
 * kind, and looks up shoot or import names through model transactions. It then copies the spec's
 * rating and rating type into the toolbar. The constructor registers a ShootRenameListener on the
 * model. The logger is package-visible so the query classes can log through it.
 */
package org.melleno.client.ui.gallery.toolbar;

import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.content.ImageRatingFilterType;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.gallery.GalleryView;
import org.melleno.client.ui.library.LibraryController;
import org.melleno.client.ui.library.navspec.LibraryAllImagesNavSpec;
import org.melleno.client.ui.library.navspec.LibraryImportsNavSpec;
import org.melleno.client.ui.library.navspec.LibraryNavSpec;
import org.melleno.client.ui.library.navspec.LibraryShootNavSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles rating changes from nav toolbar elements and applying nav specs.
 * 
 */
public final class NavToolbarController implements FilterChangeListener {
	
	Logger logger;
	
	LibraryNavSpec navSpec;
	
	public NavToolbarController() {
		logger = LoggerFactory.getLogger(getClass());
		
		PGCore.getInstance().getModel().addChangeListener(new ShootRenameListener(this));
	}

	/**
	 * Shoot specs show the shoot name as the title. Import specs with one id show that import's
	 * name, and those with several show "Multiple imports". All-images specs clear the title. Any
	 * other spec kind leaves the title as it was, but the rating is still applied. Example: ids
	 * [7] show import 7's name, while [7, 9] show "Multiple imports".
	 */
	public final void applyNavSpec(LibraryNavSpec navSpec) {
		this.navSpec = navSpec;
		
		NavToolbar toolbar = getNavToolbar();
		
		if (navSpec instanceof LibraryShootNavSpec) {
			LibraryShootNavSpec shootSpec = (LibraryShootNavSpec)navSpec;
			
			Long shootId = Long.valueOf(shootSpec.getShootId());
			
			String shootName = getShootName(shootId, navSpec);
			
			toolbar.setTitle(shootName);
		} else if (navSpec instanceof LibraryImportsNavSpec) {
			LibraryImportsNavSpec importsSpec = (LibraryImportsNavSpec)navSpec;
			
			List<Long> importIds = importsSpec.getImportIds();
			
			// The list must be non-null and non-empty, because the single-import branch reads
			// element 0.
			PGAssert.assertNotNull("", importIds);
			PGAssert.assertTrue("", importIds.size() > 0);
			
			if (importIds.size() > 1) {
				toolbar.showMultipleImports();
			} else {
				long importId = importIds.get(0).longValue();
				
				String importName = getImportName(importId, navSpec);
				toolbar.setSubtitle(importName);
				
			}
		} else if (navSpec instanceof LibraryAllImagesNavSpec) {
			toolbar.clearTitle();
		}
		
		// Applied for every spec kind after the title has been set.
		toolbar.setRating(navSpec.getRating());
		toolbar.setRatingType(navSpec.getRatingType());
		
	}
	
	/**
	 * Runs ImportNameQuery in a model transaction; the cast matches the String the query returns.
	 */
	private String getImportName(long importId, LibraryNavSpec navSpec) {
		
		String importName = (String)PGCore.getInstance().getModel().doInTransaction(new ImportNameQuery(this, importId, navSpec));
		
		return importName;
	}

	/**
	 * Package-visible, so code outside this class in the package can re-read a shoot name.
	 */
	final String getShootName(long shootId, LibraryNavSpec navSpec) {
		String shootName = (String)PGCore.getInstance().getModel().doInTransaction(new ShootNameQuery(this, shootId, navSpec));
		
		return shootName;
	}

	/**
	 * Called by the rating filter bar through FilterChangeListener and forwarded unchanged to the
	 * library controller.
	 */
	public final void onFilterChanged(int ratingFilterValue, ImageRatingFilterType ratingType) {
		getLibraryController().filterChanged(ratingFilterValue, ratingType);
	}

	private static LibraryController getLibraryController() {
		return PGUI.getInstance().getLibraryController();
	}

	/**
	 * Reaches the toolbar through the primary screen's gallery group, so the gallery view must
	 * already have been created.
	 */
	static NavToolbar getNavToolbar() {
		GalleryView galleryView = PGUI.getInstance().getPrimaryScreenController().getGalleryGroup().getGalleryView();
		
		return galleryView.getNavToolbar();
	}
}
