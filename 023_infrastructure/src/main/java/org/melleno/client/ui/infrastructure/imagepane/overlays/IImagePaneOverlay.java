package org.melleno.client.ui.infrastructure.imagepane.overlays;

import java.awt.Graphics2D;

public interface IImagePaneOverlay {

	void paintOverlay(Graphics2D graphics2D);
}
