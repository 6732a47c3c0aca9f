package org.melleno.client.ui.infrastructure.imagepane.painters;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import org.melleno.client.common.IDisposable;
import org.melleno.client.core.imaging.ImageProcessorOutput;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneRenderingController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRenderingTiledPainter implements IDisposable, IImagePanePainter {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private PlanarImage fullResImage;
	private PlanarImage reducedResImage;
	private final ImagePaneRenderingController renderingController;
	private BufferedImageTileCache fullResTileCache = null;
	private BufferedImageTileCache reducedResTileCache = null;
	private CachingTileRenderer reducedResRenderer;
	private CachingTileRenderer fullResRenderer;
	
	private boolean disposed;
	
	private final static String PAINT_TILE_GRID_PROPERTY = "org.melleno.client.ui.imaging.paint_tile_grid";
	private final static boolean paintTileGrid = Boolean.parseBoolean(System.getProperty(PAINT_TILE_GRID_PROPERTY));
	
	public AbstractRenderingTiledPainter(ImagePaneRenderingController controller){
		logger.trace("Creating new AbstractRenderingTiledPainter.");
		renderingController = controller;		
	}
	
	public void reset(){
		synchronized (renderingController) {
			fullResImage = null;
			fullResTileCache = null;
			fullResRenderer = null;
			reducedResImage = null;
			reducedResTileCache = null;
			reducedResRenderer = null;
		}
	}
	
	public void createReducedResRenderer(ImageProcessorOutput imageProcessorOutput){
		synchronized (renderingController) {
			reducedResImage = extractImage(imageProcessorOutput);
			int numXTiles = reducedResImage.getNumXTiles();
			int numYTiles = reducedResImage.getNumYTiles();
			int minTileX = reducedResImage.getMinTileX();
			int minTileY = reducedResImage.getMinTileY();
			logger.trace("Allocating reduced-res tile cache [ {} x {} ].", numXTiles, numYTiles);
			reducedResTileCache = new BufferedImageTileCache(numXTiles, numYTiles, minTileX, minTileY);
			reducedResRenderer = new CachingTileRenderer(reducedResImage, reducedResTileCache);
		}
	}
	
	public void createFullResRenderer(ImageProcessorOutput imageProcessorOutput){
		synchronized (renderingController) {
			fullResImage = extractImage(imageProcessorOutput);
			int numXTiles = fullResImage.getNumXTiles();
			int numYTiles = fullResImage.getNumYTiles();
			int minTileX = fullResImage.getMinTileX();
			int minTileY = fullResImage.getMinTileY();
			logger.trace("Allocating full-res tile cache [ {} x {} ].", numXTiles, numYTiles);
			fullResTileCache = new BufferedImageTileCache(numXTiles, numYTiles, minTileX, minTileY);
			fullResRenderer = new CachingTileRenderer(fullResImage, fullResTileCache);
		}
	}
	
	protected abstract PlanarImage extractImage(ImageProcessorOutput imageProcessorOutput);
	
	@Override
	public void dispose() {
		synchronized (renderingController) {
			logger.trace("Disposing renderer");
			if(disposed){
				return;
			}
			if(fullResImage != null){
				fullResImage.dispose();
				fullResImage = null;
			}
			if(reducedResImage != null){
				reducedResImage.dispose();
				reducedResImage = null;
			}
			fullResTileCache = null;
			reducedResTileCache = null;
			fullResRenderer = null;
			reducedResRenderer = null;
			disposed = true;
		}
	}
	
	private void ensureNotDisposed(){
		if(disposed){
			throw new IllegalStateException("The instance has already been disposed");
		}
	}

	@Override
	public void paint(Graphics2D graphics2D) {
		synchronized (renderingController) {
			this.ensureNotDisposed();
			double zoomFactor = renderingController.getGeometry().getZoomFactor();
			logger.trace("Painting at zoomFactor={}.", zoomFactor);
			long t0 = System.currentTimeMillis();
			renderingController.prepareImages();
			if (zoomFactor >= 1.0d){
				logger.trace("Painting full-res image.");
				paintTiles(graphics2D, fullResRenderer, false);
			}
			else{
				logger.trace("Painting reduced-res image.");
				paintTiles(graphics2D, reducedResRenderer, true);
			}
			long t1 = System.currentTimeMillis();
			long dt = t1 - t0;
			logger.trace("{} milliseconds to paint/render.", dt);
		}
	}
	
	private void paintTiles(Graphics2D graphics2D, CachingTileRenderer renderer, boolean reducedRes){
		// Make a copy of the geometry so it doesn't change while we're running in this method
		ImagePaneGeometry geometry = new ImagePaneGeometry(renderingController.getGeometry());
		double zoomFactor = geometry.getZoomFactor();
		PlanarImage image = renderer.getImage();
		int minTileX = image.getMinTileX();
		int numXTiles = image.getNumXTiles();
		int maxTileX = image.getMinTileX() + numXTiles - 1;
		int minTileY = image.getMinTileY();
		int numYTiles = image.getNumYTiles();
		int maxTileY = image.getMinTileY() + numYTiles - 1;
		int tileWidth = image.getTileWidth();
		int tileHeight = image.getTileHeight();
		int tileGridXOffset = image.getTileGridXOffset();
		int tileGridYOffset = image.getTileGridYOffset();
		if(logger.isTraceEnabled()){
			int minX = image.getMinX();
			int minY = image.getMinY();
			int maxX = image.getMaxX();
			int maxY = image.getMaxY();
			
			logger.trace("minX=" + minX + ", minY=" + minY + ", maxX=" + maxX + ", maxY=" + maxY
			+ ", tileGridXOffset=" + tileGridXOffset
			+ ", tileGridYOffset=" + tileGridYOffset);
			
			logger.trace("[minTileX=" + minTileX + " <-> maxTileX=" + maxTileX + "]"
	        + ", "
	        + "[minTileY=" + minTileY + " <-> maxTileY=" + maxTileY + "]"
	        + ", "
	        + "[numXTiles=" + numXTiles + " x numYTiles=" + numYTiles + "]"
	        + ", tileWidth=" + tileWidth
	        + ", tileHeigh=" + tileHeight);
		}
		RectangleBounds imageInImage = geometry.getImageInImage();
		double ixUL = imageInImage.getUpperLeft().x;
		double iyUL = imageInImage.getUpperLeft().y;
		double ixLR = imageInImage.getLowerRight().x;
		double iyLR = imageInImage.getLowerRight().y;
		if (reducedRes) { // Map imageInImage coords if displaying reduced-res image
			ixUL *= zoomFactor;
			iyUL *= zoomFactor;
			ixLR *= zoomFactor;
			iyLR *= zoomFactor;
		}
		if (logger.isTraceEnabled()){
			logger.trace("image pane rect corners (ixUL,iyUL)-(ixLR,iyLR): " + "(" + ixUL + "," + iyUL + ")-(" + ixLR + "," + iyLR + ")");
		}
		int txmin = PlanarImage.XToTileX((int) ixUL, tileGridXOffset, tileWidth);
		txmin = Math.max(txmin, minTileX);
		txmin = Math.min(txmin, maxTileX);
		
		int txmax = PlanarImage.XToTileX((int) ixLR, tileGridXOffset, tileWidth);
		txmax = Math.max(txmax, minTileX);
		txmax = Math.min(txmax, maxTileX);
		
		int tymin = PlanarImage.YToTileY((int) iyUL, tileGridYOffset, tileHeight);
		tymin = Math.max(tymin, minTileY);
		tymin = Math.min(tymin, maxTileY);

		int tymax = PlanarImage.YToTileY((int) iyLR, tileGridYOffset, tileHeight);
		tymax = Math.max(tymax, minTileY);
		tymax = Math.min(tymax, maxTileY);
		
		if(logger.isTraceEnabled()){
			int numTilesToDisplay = (txmax - txmin + 1) * (tymax - tymin + 1);
			Dimension imagePaneDims = geometry.getPaneDimensions();
			double idealNumTilesToDisplay = (imagePaneDims.getWidth() * imagePaneDims.getHeight()) / (tileWidth * tileHeight);
			logger.trace("numTilesToDisplay=" + numTilesToDisplay + ", idealNumTilesToDisplay=" + idealNumTilesToDisplay);
		}
	    
		if(logger.isTraceEnabled()){
			logger.trace("Looping over tiles: txmin=" + txmin + ", txmax=" + txmax + ", tymin=" + tymin + ", tymax=" + tymax);
		}
		for (int ty = tymin; ty <= tymax; ty++) {
			for (int tx = txmin; tx <= txmax; tx++) {
				BufferedImage bufImageTile = renderer.getBufImageTile(tx, ty);
				// Translate to image pane coords
				Point p1 = tileToPanePoint(tx, ty, tileGridXOffset, tileGridYOffset, tileWidth, tileHeight, geometry, reducedRes);
				Point p2 = tileToPanePoint(tx + 1, ty + 1, tileGridXOffset, tileGridYOffset, tileWidth, tileHeight, geometry, reducedRes);
				int sx1 = p1.x;
				int sy1 = p1.y;
				int sx2 = p2.x;
				int sy2 = p2.y;
				final int dx1 = sx1;
				final int dy1 = sy1;
				final int dx2 = sx2;
				final int dy2 = sy2;
				final int tileInteriorSx1 = 0;
				final int tileInteriorSx2 = tileWidth;
				final int tileInteriorSy1 = 0;
				final int tileInteriorSy2 = tileHeight;
				graphics2D.drawImage(bufImageTile,
						dx1, dy1, dx2, dy2,
						tileInteriorSx1 /* sx1 */, tileInteriorSy1 /* sy1 */, tileInteriorSx2 /* sx2 */, tileInteriorSy2 /* sy2 */,
						null);
				
				if(paintTileGrid){
					// Paint the grid lines between tiles
					int c[] = {dx1, dx2, dx2, dx1};
					int y[] = {dy1, dy1, dy2, dy2};
					graphics2D.drawPolygon(c, y, 4);
				}
			}
		}
	}
	
	private static Point tileToPanePoint(int tx, int ty, int tileGridXOffset, int tileGridYOffset, int tileWidth, int tileHeight, ImagePaneGeometry geometry, boolean reducedRes) {
		double zoomFactor = geometry.getZoomFactor();
		double ix = PlanarImage.tileXToX(tx, tileGridXOffset, tileWidth);
		double iy = PlanarImage.tileYToY(ty, tileGridYOffset, tileHeight);
		if (reducedRes){
			ix /= zoomFactor;
			iy /= zoomFactor;
		}
		Point2D.Double pp = geometry.imageToPane(new Point2D.Double(ix, iy));
		double px = pp.x;
		double py = pp.y;
		int sx1 = (int) Math.round(px);
		int sy1 = (int) Math.round(py);
		return new Point(sx1, sy1);
	}
   
    public PlanarImage getProcessedFullResImage() {
    	return fullResImage;
    }
}
