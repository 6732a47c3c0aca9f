/*
 * A transparent Swing panel that hands its painting to a swappable painter, and draws nothing
 * while no painter is set.
 */
package org.melleno.client.ui.infrastructure.imagepane;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import org.melleno.client.ui.infrastructure.imagepane.painters.IImagePanePainter;

public class ImagePaneImageOverlay extends JPanel {
    private static final long serialVersionUID = -6522764699940023237L;

    private IImagePanePainter painter = null;


    public ImagePaneImageOverlay() {
        super();
        // Not opaque, so the components beneath show through, because paintComponent never fills a
        // background.
        this.setOpaque(false);
    }

    public void setPainter(IImagePanePainter painter) {
        // No repaint is requested here, so a new painter shows only on the next repaint.
        this.painter = painter;
    }


    @Override
    public void paintComponent(Graphics graphics) {

        if( this.painter != null ) {
            painter.paint((Graphics2D)graphics);
        }
    }
}
