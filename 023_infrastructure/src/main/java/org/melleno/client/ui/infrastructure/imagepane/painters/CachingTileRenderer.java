package org.melleno.client.ui.infrastructure.imagepane.painters;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;

import org.melleno.client.common.PGAssert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class implements the logic to extract image tiles from the underlying
 * JAI PlanarImage, and push them into a cache.
 * </p>
 * <p>
 * It also matches image tile boundaries with the tile boundaries used by the
 * tiling cache. This means creating buffered images for tiles that don't
 * actually fill a tile vertically or horizontally.
 * </p>
 * 
 */
class CachingTileRenderer {
	private Logger logger = LoggerFactory.getLogger(getClass());
	private PlanarImage image;
	private BufferedImageTileCache tileCache;

	public CachingTileRenderer(PlanarImage image, BufferedImageTileCache tileCache) {
		PGAssert.assertNotNullParameter("image", image);
		PGAssert.assertNotNullParameter("tileCache", tileCache);
		this.image = image;
		this.tileCache = tileCache;
	}

	public PlanarImage getImage() {
		return this.image;
	}

	public BufferedImage getBufImageTile(int tilex, int tiley) {
		String traceText = null;

		if (logger.isTraceEnabled()) traceText = "supplying tile (" + tilex + "," + tiley + ")";

		BufferedImage bufImage = tileCache.getCachedTile(tilex, tiley);

		if (bufImage == null) {
			if (logger.isTraceEnabled()) traceText += ": rendering";

			if (isPartialTile(tilex, tiley)) {
				if (logger.isTraceEnabled()) traceText += " - partial tile";
				bufImage = createPartialTile(tilex, tiley);
			} else {
				bufImage = createTileImage(tilex, tiley);
			}

			tileCache.cacheTile(tilex, tiley, bufImage);
		}

		if (logger.isTraceEnabled()) if (traceText != null) logger.trace(traceText);

		return bufImage;
	}

	private BufferedImage createTileImage(int tilex, int tiley) {
		BufferedImage bufImage;
		Raster raster = image.getTile(tilex, tiley);
		WritableRaster wRaster = Raster.createWritableRaster(image.getSampleModel(), raster.getDataBuffer(),
			new Point(0, 0));
		ColorModel colorModel = image.getColorModel();
		bufImage = new BufferedImage(colorModel, wRaster, false, null);
		return bufImage;
	}

	private boolean isPartialTile(int tilex, int tiley) {
		// If the image tile is less wide or tall than the image's tile size,
		// then its a partial tile
		Rectangle tileRect = image.getTileRect(tilex, tiley);
		boolean partialTile = !(tileRect.width >= image.getTileWidth() && tileRect.height >= image
			.getTileHeight());
		return partialTile;
	}

	private BufferedImage createPartialTile(int tilex, int tiley) {

		BufferedImage bufImage;
		Rectangle tileRect = image.getTileRect(tilex, tiley);

		// Render the partial image to a buffered image - this will be only the
		// partial tile
		BufferedImage bufRasterImage = image.getAsBufferedImage(tileRect, null);

		Rectangle tileFullBounds =
			new Rectangle(image.tileXToX(tilex), image.tileYToY(tiley), image.getTileWidth(), image
				.getTileHeight());

		// Create a writable raster for the full tile size
		WritableRaster bufRasterFullTile =
			bufRasterImage.getRaster().createCompatibleWritableRaster(image.getTileWidth(),
				image.getTileHeight());

		// Create a buffered image at the full tile size, and fill the entire
		// area with the background color
		BufferedImage subBufImagePadded =
			new BufferedImage(image.getColorModel(), bufRasterFullTile, false, null);
		Graphics2D g2D = subBufImagePadded.createGraphics();
		g2D.setColor(new Color(103, 103, 103));
		g2D.fillRect(0, 0, image.getTileWidth(), image.getTileHeight());
		g2D.dispose();

		// Copy the data from the buffered image of the partial tile to the buffered image of the full tile
		int dx = (int) (tileRect.getMinX() - tileFullBounds.getMinX());
		int dy = (int) (tileRect.getMinY() - tileFullBounds.getMinY());
		bufRasterFullTile.setRect(dx, dy, bufRasterImage.getRaster());
		bufImage = new BufferedImage(image.getColorModel(), bufRasterFullTile, false, null);

		return bufImage;
	}
}
