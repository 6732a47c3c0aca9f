package org.melleno.client.ui.infrastructure.imagepane.painters;

import java.awt.image.BufferedImage;

import org.melleno.client.common.PGAssert;

class BufferedImageTileCache {
    
    private int numXTiles;
    private int numYTiles;
    private int minTileX;
    private int minTileY;
    private BufferedImage[][] tiles = null;
    
    public BufferedImageTileCache(int numXTiles, int numYTiles, int minTileX, int minTileY) {
        this.minTileX = minTileX;
        this.minTileY = minTileY;
        tiles = new BufferedImage[numXTiles][numYTiles];
    }
    
    public void cacheTile(int tx, int ty, BufferedImage bufImageTile) {
        int cti = tx - minTileX;
        int ctj = ty - minTileY;
        PGAssert.assertTrue("cti=" + cti, cti < tiles.length);
        PGAssert.assertTrue("ctj=" + ctj, ctj < tiles[cti].length);
        tiles[cti][ctj] = bufImageTile;
    }
    
    public BufferedImage getCachedTile(int tx, int ty) {
        int cti = tx - minTileX;
        int ctj = ty - minTileY;
        PGAssert.assertTrue("cti=" + cti, cti < tiles.length);
        PGAssert.assertTrue("ctj=" + ctj, ctj < tiles[cti].length);
        return tiles[cti][ctj];
    }
}
