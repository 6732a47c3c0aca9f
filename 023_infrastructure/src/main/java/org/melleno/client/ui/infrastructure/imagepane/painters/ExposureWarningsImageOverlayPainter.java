/*
 * Selects the "exposureWarnings" auxiliary output of each ImageProcessorOutput, cast to
 * PlanarImage, as the image the AbstractRenderingTiledPainter base works on, through the
 * extractImage override.
 */
package org.melleno.client.ui.infrastructure.imagepane.painters;

import javax.media.jai.PlanarImage;

import org.melleno.client.core.imaging.ImageProcessorOutput;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneRenderingController;

public class ExposureWarningsImageOverlayPainter extends AbstractRenderingTiledPainter
	{
		public ExposureWarningsImageOverlayPainter(ImagePaneRenderingController renderingController)
			{
				super(renderingController);
			}

		@Override
		protected PlanarImage extractImage(ImageProcessorOutput output)
			{
				// A null entry passes the cast unchanged, while any value that is not a
				// PlanarImage fails with ClassCastException.
				return (PlanarImage) output.getAuxiliaryOuput("exposureWarnings");
			}
	}
