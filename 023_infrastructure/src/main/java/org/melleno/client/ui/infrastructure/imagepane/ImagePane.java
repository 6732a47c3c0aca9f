package org.melleno.client.ui.infrastructure.imagepane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import org.melleno.client.ui.infrastructure.imagepane.painters.IImagePanePainter;

/**
 * A simple image pane that displays the actual image.
 * <br>
 * This class will do the painting of the image, but
 * not handle stuff like UI events. This way, all the
 * UI management is done in one place - in the controller.
 */
public class ImagePane extends JPanel {
	private static final long serialVersionUID = 173200228709579887L;

	/**
	 * Our image painter - used to paint the image, etc.
	 */
	private IImagePanePainter painter;

	/**
	 * Constructs the image pane.
	 * <br>
	 * There are no parameters as all UI event
	 * handling is handled in this class' controller: ImagePaneController.
	 */
	public ImagePane() {
		setBackground(new Color(103,103,103));
	}

	/**
	 * Sets the painter that will be used to paint
	 * the image in the context of this image pane.
	 *
	 * @param painter The painter that will paint the image
	 */
	public void setPainter(IImagePanePainter painter) {
		this.painter = painter;
	}

	/**
	 * Paints the image data in the context of this image pane.
	 *
	 * @param g The GraphicsContext for painting the image
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (painter != null) {
			painter.paint((Graphics2D)g);
		}
	}
}
