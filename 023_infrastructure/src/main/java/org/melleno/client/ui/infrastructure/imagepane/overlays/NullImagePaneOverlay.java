package org.melleno.client.ui.infrastructure.imagepane.overlays;

import java.awt.Graphics2D;

public class NullImagePaneOverlay implements IImagePaneOverlay {

	@Override
	public void paintOverlay(@SuppressWarnings("unused") Graphics2D graphics2D) { }
}
