package org.melleno.client.ui.infrastructure.imagepane;

import org.melleno.client.ui.infrastructure.imagepane.painters.IImagePanePainter;
import org.melleno.client.ui.infrastructure.imagepane.painters.NullImagePanePainter;

/**
 * A Null Rendering controller to avoid issues with null rendering controllers. This is intended solely
 * as a placeholder: it reports a zero image size and hands out null-object painters.
 */
public class NullImagePaneRenderingController implements IImagePaneRenderingController {
	
	private IImagePanePainter overlayPainter = new NullImagePanePainter();
	private IImagePanePainter imagePainter = new NullImagePanePainter();
	
	@Override
	public int getImageHeight() {
		return 0;
	}

	@Override
	public IImagePanePainter getImageOverlayPainter() {
		return overlayPainter;
	}

	@Override
	public IImagePanePainter getImagePainter() {
		return imagePainter;
	}

	@Override
	public int getImageWidth() {
		return 0;
	}

}
