/*
 * Implements IImagePanePainter with a paint method that deliberately draws nothing.
 */
package org.melleno.client.ui.infrastructure.imagepane.painters;

import java.awt.Graphics2D;

public class NullImagePanePainter implements IImagePanePainter
	{

		@Override
		public void paint(Graphics2D gc)
			{

			}

	}
