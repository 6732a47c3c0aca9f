package org.melleno.client.ui.gallery.toolbar;

import java.util.List;

import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.IShootModelDelta;
import org.melleno.client.model.delta.ShootRenamedModelDelta;
import org.melleno.client.ui.library.navspec.LibraryShootNavSpec;
import org.melleno.client.ui.runtime.DisplayRunner;

/**
 * Listens for shoot name changes and updates the title
 * in the nav toolbar if needed.
 * 
 */
final class ShootRenameListener implements IModelChangeListener {
	
	final NavToolbarController controller;
	
	ShootRenameListener(NavToolbarController controller) {
		this.controller = controller;
	}

	public final void onModelChanged(IModelDelta notifierModelDelta) {
		if (controller.navSpec == null) {
			return;
		}
		
		// Only a shoot nav spec shows a shoot name in the nav toolbar.
		if (! (controller.navSpec instanceof LibraryShootNavSpec)) {
			return;
		}
		
		ModelDeltaProcessor processor = new ModelDeltaProcessor();
		if (! processor.isShootModelDelta(notifierModelDelta)) {
			return;
		}
		
		LibraryShootNavSpec shootNavSpec = (LibraryShootNavSpec)controller.navSpec;
		
		List<IShootModelDelta> shootModelDeltas = processor.getShootModelDeltas(notifierModelDelta);
		for (IShootModelDelta shootModelDelta : shootModelDeltas) {
			IShootModelDelta delta = shootModelDelta;
			if (delta instanceof ShootRenamedModelDelta) {
				ShootRenamedModelDelta renamedDelta = (ShootRenamedModelDelta)delta;
				long shootId = renamedDelta.getShootId();
				
				//
				// Only bother updating if the shoot is the same one
				// currently being displayed
				//
				if (shootNavSpec.getShootId().longValue() == shootId) {
					String shootName = controller.getShootName(shootId, null);
					DisplayRunner.asyncExec(new NavTitleUpdater(this, shootName));
				}
			}
		}
		
	}
}
