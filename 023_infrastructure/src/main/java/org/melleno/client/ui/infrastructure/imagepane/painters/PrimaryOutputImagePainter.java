/*
 * Hands the AbstractRenderingTiledPainter base the primary output of each ImageProcessorOutput
 * through extractImage, where the exposure-warnings painter picks an auxiliary image instead.
 */
package org.melleno.client.ui.infrastructure.imagepane.painters;

import javax.media.jai.PlanarImage;

import org.melleno.client.core.imaging.ImageProcessorOutput;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneRenderingController;

public class PrimaryOutputImagePainter extends AbstractRenderingTiledPainter
	{
		public PrimaryOutputImagePainter(ImagePaneRenderingController renderingController)
			{
				super(renderingController);
			}

		@Override
		protected PlanarImage extractImage(ImageProcessorOutput output)
			{
				return output.getPrimaryOutput();
			}		
	}
