package org.melleno.client.ui.infrastructure.imagepane.painters;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.melleno.client.common.PGAssert;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BufferedImagePanePainter implements IImagePanePainter {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private BufferedImage image;
	private int imageWidth;
	private int imageHeight;
	private ImagePaneGeometry geometry;
	
	public BufferedImagePanePainter(BufferedImage image, ImagePaneGeometry geometry){
		
		PGAssert.assertNotNullParameter("", image);
		PGAssert.assertNotNullParameter("", geometry);
		
		this.image = image;
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
		logger.debug("Constructed a buffered image image pane renderer. Image dimensions: [" + imageWidth + " x " + imageHeight + "]");
		this.geometry = geometry;
	}

	@Override
	public void paint(Graphics2D g) {
		RectangleBounds imageInPane = geometry.getImageInPane();
		RectangleBounds imageInImage = geometry.getImageInImage();
		int upperLeftImagePaneX         = (int) imageInPane.getUpperLeft().x;
		int upperLeftImagePaneY         = (int) imageInPane.getUpperLeft().y;
		int lowerRightImagePaneX        = (int) imageInPane.getLowerRight().x;
		int lowerRightImagePaneY        = (int) imageInPane.getLowerRight().y;
		// Translate image pane rect coordinates to image coordinates
		int upperLeftImageX				= (int) imageInImage.getUpperLeft().x;
		int upperLeftImageY				= (int) imageInImage.getUpperLeft().y;
		int lowerRightImageX			= (int) imageInImage.getLowerRight().x;
		int lowerRightImageY			= (int) imageInImage.getLowerRight().y;
		g.drawImage(image,
				upperLeftImagePaneX, upperLeftImagePaneY, lowerRightImagePaneX, lowerRightImagePaneY,
				upperLeftImageX, upperLeftImageY, lowerRightImageX, lowerRightImageY,
				null);
	}
}
