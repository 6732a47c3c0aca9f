package org.melleno.client.ui.imagemarkers;

import org.melleno.client.PGCore;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.markers.IImageMarkerProvider;

public class ImageEditedImageMarkerProvider implements IImageMarkerProvider {

	public String[] getMarkerIds(IImageHandle handle) {
		String[] ids = {};
		
		// Optimize a common case -- if it's a decorated image handle, first check if we have the
		// edited state stored in the map
		if (handle instanceof IDecoratedImageHandle) {
			Boolean edited = (Boolean) ((IDecoratedImageHandle)handle).getProperty("edited");
			if (edited != null) {
				if (edited.booleanValue()) {
					ids = new String[] {"org.melleno.client.ui.imagemarker.ImageEdited"};
				}
				return ids;
			}
			IImageHandle innerHandle = ((IDecoratedImageHandle)handle).getImageHandle();
			handle = innerHandle;
		}
		if (!(handle instanceof DbImageHandle)) {
			// state not cached as a property, and not a database image
			return ids;
		}
		boolean edited = (boolean) ((Boolean) PGCore.getInstance().getModel().doInTransaction(new EditedImageWork(this, handle))).booleanValue();
		if (edited) {
			ids = new String[] {"org.melleno.client.ui.imagemarker.ImageEdited"};
		}
		return ids;
	}

	
	private boolean isEdited(IImageHandle handle) {
		// Optimize a common case -- if it's a decorated image handle, first check if we have the
		// edited state stored in the map
		if (handle instanceof IDecoratedImageHandle) {
			Boolean edited = (Boolean) ((IDecoratedImageHandle)handle).getProperty("edited");
			if (edited != null) {
				return edited.booleanValue();
			}
			IImageHandle innerHandle = ((IDecoratedImageHandle)handle).getImageHandle();
			handle = innerHandle;
		}
		if (!(handle instanceof DbImageHandle)) {
			// state not cached as a property, and not a database image
			return false;
		}
		return ((Boolean) PGCore.getInstance().getModel().doInTransaction(new EditedImageWork(this, handle))).booleanValue();
	}

}
