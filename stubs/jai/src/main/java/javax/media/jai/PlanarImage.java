/*
 * Stand-in for Sun's JAI class javax.media.jai.PlanarImage, written from its callers in the
 * MelleNo client (003, 022, 023). Only the members they use. Unlike JAI the pixels are held
 * in memory in a BufferedImage; tiles are cut from it on request.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * A rendered image of which pixel (0, 0) of {@link #pixels} lies at (minX, minY),
 * divided in tiles of tileWidth x tileHeight whose grid starts at (minX, minY).
 */
public abstract class PlanarImage implements RenderedImage {

	/** The pixels of the image. */
	BufferedImage pixels;

	int minX;

	int minY;

	int tileWidth;

	int tileHeight;

	PlanarImage() {
	}

	/**
	 * Sets the pixels, their position and the tile size (clipped to the image size).
	 */
	void setPixels(BufferedImage pixels, int minX, int minY, int tileWidth, int tileHeight) {
		this.pixels = pixels;
		this.minX = minX;
		this.minY = minY;
		this.tileWidth = Math.min(tileWidth, pixels.getWidth());
		this.tileHeight = Math.min(tileHeight, pixels.getHeight());
	}

	/**
	 * Returns the pixels as they are held, as a BufferedImage whose (0, 0) is (minX, minY).
	 */
	static BufferedImage pixelsOf(RenderedImage image) {
		if (image instanceof PlanarImage) {
			return ((PlanarImage) image).pixels;
		}
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		WritableRaster raster = image.copyData(null).createWritableTranslatedChild(0, 0);
		ColorModel cm = image.getColorModel();
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}

	public static int XToTileX(int x, int tileGridXOffset, int tileWidth) {
		x -= tileGridXOffset;
		if (x < 0) {
			x += 1 - tileWidth;
		}
		return x / tileWidth;
	}

	public static int YToTileY(int y, int tileGridYOffset, int tileHeight) {
		return XToTileX(y, tileGridYOffset, tileHeight);
	}

	public static int tileXToX(int tx, int tileGridXOffset, int tileWidth) {
		return tx * tileWidth + tileGridXOffset;
	}

	public static int tileYToY(int ty, int tileGridYOffset, int tileHeight) {
		return ty * tileHeight + tileGridYOffset;
	}

	public int tileXToX(int tx) {
		return tileXToX(tx, getTileGridXOffset(), tileWidth);
	}

	public int tileYToY(int ty) {
		return tileYToY(ty, getTileGridYOffset(), tileHeight);
	}

	public int getMinX() {
		return minX;
	}

	public int getMinY() {
		return minY;
	}

	public int getWidth() {
		return pixels.getWidth();
	}

	public int getHeight() {
		return pixels.getHeight();
	}

	public int getMaxX() {
		return minX + getWidth();
	}

	public int getMaxY() {
		return minY + getHeight();
	}

	public Rectangle getBounds() {
		return new Rectangle(minX, minY, getWidth(), getHeight());
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getTileGridXOffset() {
		return minX;
	}

	public int getTileGridYOffset() {
		return minY;
	}

	public int getMinTileX() {
		return XToTileX(minX, getTileGridXOffset(), tileWidth);
	}

	public int getMinTileY() {
		return YToTileY(minY, getTileGridYOffset(), tileHeight);
	}

	public int getNumXTiles() {
		return XToTileX(getMaxX() - 1, getTileGridXOffset(), tileWidth) - getMinTileX() + 1;
	}

	public int getNumYTiles() {
		return YToTileY(getMaxY() - 1, getTileGridYOffset(), tileHeight) - getMinTileY() + 1;
	}

	/**
	 * The part of tile (tileX, tileY) that lies inside the image.
	 */
	public Rectangle getTileRect(int tileX, int tileY) {
		Rectangle tile = new Rectangle(tileXToX(tileX), tileYToY(tileY), tileWidth, tileHeight);
		return tile.intersection(getBounds());
	}

	/** The sample model of one tile. */
	public SampleModel getSampleModel() {
		return pixels.getSampleModel().createCompatibleSampleModel(tileWidth, tileHeight);
	}

	public ColorModel getColorModel() {
		return pixels.getColorModel();
	}

	/**
	 * A copy of tile (tileX, tileY), a whole tile in size with its own data buffer.
	 */
	public Raster getTile(int tileX, int tileY) {
		WritableRaster tile = Raster.createWritableRaster(getSampleModel(), new Point(tileXToX(tileX), tileYToY(tileY)));
		tile.setRect(minX, minY, pixels.getRaster());
		return tile;
	}

	public Raster getData() {
		return getData(getBounds());
	}

	public Raster getData(Rectangle rect) {
		SampleModel sampleModel = pixels.getSampleModel().createCompatibleSampleModel(rect.width, rect.height);
		WritableRaster raster = Raster.createWritableRaster(sampleModel, new Point(rect.x, rect.y));
		raster.setRect(minX, minY, pixels.getRaster());
		return raster;
	}

	public WritableRaster copyData(WritableRaster raster) {
		if (raster == null) {
			return (WritableRaster) getData();
		}
		raster.setRect(minX, minY, pixels.getRaster());
		return raster;
	}

	/**
	 * A copy of the whole image.
	 */
	public BufferedImage getAsBufferedImage() {
		return getAsBufferedImage(null, null);
	}

	/**
	 * A copy of the part of the image inside rect (the whole image when null), with the given
	 * color model (the image's when null).
	 */
	public BufferedImage getAsBufferedImage(Rectangle rect, ColorModel colorModel) {
		Rectangle bounds = rect == null ? getBounds() : rect.intersection(getBounds());
		ColorModel cm = colorModel == null ? getColorModel() : colorModel;
		WritableRaster raster = pixels.getRaster().createCompatibleWritableRaster(bounds.width, bounds.height);
		raster.setRect(minX - bounds.x, minY - bounds.y, pixels.getRaster());
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}

	public Vector<RenderedImage> getSources() {
		return null;
	}

	public Object getProperty(String name) {
		return Image.UndefinedProperty;
	}

	public String[] getPropertyNames() {
		return null;
	}

	/**
	 * A hint that the image will no longer be used. As in JAI, the image does nothing about it:
	 * there is no tile cache to clear, its memory goes with the last reference.
	 */
	public void dispose() {
	}
}
