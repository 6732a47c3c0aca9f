/*
 * Crops an image file into a new file. The source is loaded through the image service's load
 * parameters, then optionally rotated about the centre of the crop bounds. The bounds are then cut
 * out and the result is written to the destination with the source's metadata and file extension.
 */
package org.melleno.client.service.imaging.legacy;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.WritableRenderedImageAdapter;
import javax.media.jai.operator.CropDescriptor;
import javax.media.jai.operator.RotateDescriptor;

import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.rw.load.ImageFileLoader;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.save.ImageFileSaver;

public class ImageCrop
{
	public void crop(File source, File destination, RectangleBounds bounds, double angle)
	{
		// Checked before anything is loaded, so a destination that equals the source aborts
		// without reading the file.
		if(destination.equals(source))
		{
			throw new PGException("Source and destination image are the same: " + destination);
		}
		
		ImageFileLoader loader = new ImageFileLoader();
		FilesystemImageHandle sourceImageHandle;
		
		sourceImageHandle = new FilesystemImageHandle(source);
		
		ILoadImageParameter loadParam = PGCore.getInstance().getImageService().getLoadImageParameterFactory().createLoadImageParameter(sourceImageHandle);
		IImageContainer imageData = loader.loadImage(loadParam);
		
		// Only the work after loading is wrapped, so errors from the loader reach the caller
		// unwrapped.
		try
		{
			BufferedImage bufImg = imageData.getDisplayableImage();
			PlanarImage sourceImage = new WritableRenderedImageAdapter(bufImg);
			
			//x, y = upper left corner
			Point2D ul = bounds.getUpperLeft();
			//x, y = lower right corner
			Point2D lr = bounds.getLowerRight();
			
			// A zero angle skips rotation and uses the bounds unchanged. For example,
			// (10,20)-(110,70) crops at x=10, y=20, w=100, h=50.
			if(angle != 0)
			{
				Float cx = (float)((bounds.getLowerRight().x + bounds.getUpperLeft().x) / 2.0);
				Float cy = (float)((bounds.getLowerRight().y + bounds.getUpperLeft().y) / 2.0);
				// The angle is negated before use as radians for both the image rotation and the
				// corner transform, so the two stay consistent.
				Float radians = (float)(angle * -1);
				
				RenderedOp op = RotateDescriptor.create(sourceImage, cx, cy, radians, Interpolation.getInstance(Interpolation.INTERP_BICUBIC_2), null, null);
				sourceImage = op;
				
				// Applies the same centre and radians to the two corners, so the crop rectangle
				// follows the rotated image.
				AffineTransformOp transOp = ImageCrop.createRotateOp(cx.doubleValue(), cy.doubleValue(), radians.doubleValue());
				//QUESTION: will this do what we want?
				ul = transOp.getPoint2D(ul, null);
				lr = transOp.getPoint2D(lr, null);
			}
			
			//Coordinates x, y, w, h
			Float x = Float.valueOf((float)ul.getX());
			Float y = Float.valueOf((float)ul.getY());
			// The absolute value keeps width and height positive even if rotation swaps which
			// corner is left or upper.
			Float w = Float.valueOf(Math.abs((float)lr.getX() - (float)ul.getX()));
			Float h = Float.valueOf(Math.abs((float)lr.getY() - (float)ul.getY()));
			
			RenderedOp croppedImage = CropDescriptor.create(sourceImage, x, y, w, h, null);
			
			BufferedImage finalImage = croppedImage.getAsBufferedImage();
			
			ImageFileSaver saver = new ImageFileSaver();
			FilenameUtility nameUtil = new FilenameUtility();
			// The output format comes from the source file's extension, not the destination's
			// name.
			String extension = nameUtil.getFilenameExtension(source.getName(), false);
			
			saver.save(finalImage, imageData.getIIOMetadata(), destination, extension);
		}
		catch(Exception e)
		{
			// Any failure while transforming or saving becomes a PGException that carries the
			// destination and the cause.
			throw new PGException("Failed to write destination image: " + destination + "  Cause: " + e, e);
		}
	}
	
	/**
	 * Builds a rotation about (cx, cy) with no rendering hints; it is used only to map points.
	 */
	private static AffineTransformOp createRotateOp(double cx, double cy, double radians)
	{
		AffineTransform trans = new AffineTransform();
		trans.rotate(radians, cx, cy);
		AffineTransformOp op = new AffineTransformOp(trans, null);
		return op;
	}
}
