/*
 * Declares one callback, paint, through which implementations draw onto a supplied Graphics2D
 * context.
 */
package org.melleno.client.ui.infrastructure.imagepane.painters;

import java.awt.Graphics2D;

public interface IImagePanePainter
	{
		public void paint(Graphics2D gc);
	}
