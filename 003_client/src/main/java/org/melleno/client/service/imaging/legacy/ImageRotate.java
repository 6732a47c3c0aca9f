/*
 * Rotates images by a quarter turn either way, in memory or from one file to another. The file
 * variant loads the source, rotates its displayable image with the in-memory variant, then saves
 * it with the source's metadata and extension. Each rotation first turns the image, then shifts it
 * back into positive coordinates.
 */
package org.melleno.client.service.imaging.legacy;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.rw.load.ImageFileLoader;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.save.ImageFileSaver;

public class ImageRotate
{
	/**
	 * Supplies the rendering hints given to each AffineTransformOp built here.
	 */
	private RenderingHintsFactory renderingHintsFactory = new RenderingHintsFactory();
	
	public static enum Rotation
	{
		//QUESTION: If the selection is rotated, and we specify counter clockwise we need to adjust by 90 degrees.
		Clockwise90Degrees(Math.PI / 2),
		/**
		 * Three half-pi gives the same turn as minus half-pi.
		 */
		Counterclockwise90Degrees(Math.PI * 1.5);
		
		private double theta;
		Rotation(double theta)
		{
			this.theta = theta;			
		}
		
		public final double getTheta()
		{
			return theta;
		}
		
		/**
		 * Matches by exact double equality, so only these two computed angles map to a constant;
		 * any other value yields null.
		 */
		public static Rotation getRotation(double theta)
		{
			Rotation rotate = null;
			
			if(theta == Rotation.Clockwise90Degrees.getTheta())
			{
				rotate = Rotation.Clockwise90Degrees;
			}
			else if(theta == Rotation.Counterclockwise90Degrees.getTheta())
			{
				rotate = Rotation.Counterclockwise90Degrees;
			}
			
			return rotate;
		}
	};
	
	/**
	 * Builds the same translate-then-rotate operation as the in-memory rotate, without applying
	 * it.
	 */
	private AffineTransformOp createRotationOp(BufferedImage bufImg, Rotation rotate)
	{
		AffineTransform at = new AffineTransform();
		
		//Translate so the rotated image comes back into view
		if(rotate == Rotation.Clockwise90Degrees)
		{
			at.translate(bufImg.getHeight(), 0);
		}
		else if(rotate == Rotation.Counterclockwise90Degrees)
		{
			at.translate(0, bufImg.getWidth());
		}
		
		//Perform the rotation here
		at.rotate(rotate.getTheta());
		
		
		RenderingHints renderingHints = renderingHintsFactory.createDefaultRenderingHints();
		
		AffineTransformOp op = new AffineTransformOp(at, renderingHints);
		
		return op;
	}
	
	public void rotate(File srcFile, File destFile, Rotation rotate)
	{
		// File.equals compares paths, so only an identical path is refused, before anything is
		// loaded.
		if(destFile.equals(srcFile))
		{
			throw new PGException("Source and destination image are the same: " + destFile);
		}
		
		ImageFileLoader loader = new ImageFileLoader();
		FilesystemImageHandle sourceImageHandle;
		
		sourceImageHandle = new FilesystemImageHandle(srcFile);
		ILoadImageParameter loadParam = PGCore.getInstance().getImageService().getLoadImageParameterFactory().createLoadImageParameter(sourceImageHandle);

		// Loading sits outside the try, so load failures are not wrapped in the write-failure
		// message.
		IImageContainer imageData = loader.loadImage(loadParam);
		
		try
		{
			BufferedImage bufImg = imageData.getDisplayableImage();
			BufferedImage finalImage = null;
			
			finalImage = rotate(bufImg, rotate);
			
			ImageFileSaver saver = new ImageFileSaver();
			FilenameUtility nameUtil = new FilenameUtility();
			String extension = nameUtil.getFilenameExtension(srcFile.getName(), false);
			
			saver.save(finalImage, imageData.getIIOMetadata(), destFile, extension);
		}
		catch(Exception e)
		{
			throw new PGException("Failed to write destination image: " + destFile + "  Cause: " + e, e);
		}
	}
	
	public BufferedImage rotate(BufferedImage sourceImage, Rotation rotate)
	{
		try
		{
			BufferedImage bufImg = sourceImage;
			BufferedImage finalImage;
			
			AffineTransformOp op;
			
			AffineTransform at = new AffineTransform();
			
			//Translate so the rotated image comes back into view
			if(rotate == Rotation.Clockwise90Degrees)
			{
				// Example: for a 400-wide, 300-tall image, half-pi sends (x, y) to (-y, x), and
				// this shift gives (300 - y, x), a 300-wide, 400-tall result.
				at.translate(bufImg.getHeight(), 0);
			}
			else if(rotate == Rotation.Counterclockwise90Degrees)
			{
				// Three half-pi sends (x, y) to (y, -x); shifting by the width gives (y, width -
				// x).
				at.translate(0, bufImg.getWidth());
			}
			
			//Perform the rotation here
			at.rotate(rotate.getTheta());
			
			
			RenderingHints renderingHints = renderingHintsFactory.createDefaultRenderingHints();
			
			op = new AffineTransformOp(at, renderingHints);
			
			// Sized from the transformed bounds, so width and height swap.
			finalImage = op.createCompatibleDestImage(bufImg, null);
			op.filter(bufImg, finalImage);
			
			return finalImage;
		}
		catch(Exception e)
		{
			// Any failure, including a null rotation reaching getTheta, is rethrown with its
			// cause.
			throw new PGException("Failed to rotate.   Cause: " + e, e);
		}
	}
}
