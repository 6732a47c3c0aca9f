package org.melleno.client.service.imaging.legacy;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.ScaleDescriptor;

import org.melleno.client.common.PGException;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.melleno.client.service.publishing.ResizeSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageResize
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	public BufferedImage resizeViaJAI(BufferedImage srcImg, ResizeSpec resizeSpec)
	{
		ImageConverter converter = new ImageConverter();
		
		//QUESTION: investigate how to just operate on bufferedimage to begin with
		PlanarImage image = converter.convertToPlanarImage(srcImg);
		PlanarImage resizedImg = resizeViaJAI(image, resizeSpec);
		
		BufferedImage finalImg = converter.convertToBufferedImage(resizedImg);
		return finalImg;
	}
	
	/**
	 * Utility method  to resize the size of an image using JAI
	 * 
	 * @param srcImg The image source to resize
	 * @param resizeSpec The resize specification to apply to the image
	 * @return PlanarImage representing the new resized image
	 */
	public PlanarImage resizeViaJAI(PlanarImage srcImg, ResizeSpec resizeSpec)
	{
		// This returns the same instance unchanged when the spec is null or no constraint is
		// exceeded.
		if(!isResizeNeeded(srcImg, resizeSpec))
		{
			logger.debug("Resize requested when resize not needed.");
			//If no resize is needed we return the original image
			return srcImg;
		}
		
		try
		{
			PlanarImage image = srcImg;
			
			float scale = computeScale(srcImg, resizeSpec);
			
			logger.debug("Resizing at scale: {}  Original dims: {}x{}", new Object[]{scale, srcImg.getWidth(), srcImg.getHeight()});

			//QUESTION: Do we want to set any rendering hints?
			//Right now I think we want to make sure that the image is not just resized but that the pixels
			//are computed again (thus anti-aliasing)
			RenderingHints hints = new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));
			// Both axes use one scale factor with no translation. The BORDER_COPY extender lets
			// bicubic sampling at the edges read copied edge pixels.
			PlanarImage op = ScaleDescriptor.create(image, scale, scale, 0.0f, 0.0f, Interpolation.getInstance(Interpolation.INTERP_BICUBIC_2), hints);
			
			// The returned op is a JAI node, so its pixels may be computed after this method
			// returns, outside this try.
			return op;
		}
		catch(Exception e)
		{
			throw new PGException("Failed to resize image to new dimensions: " + resizeSpec + "  Cause: " + e, e);
		}
	}
	
	private static float computeScale(PlanarImage image, ResizeSpec resizeSpec)
	{
		double originalWidth = image.getWidth();
		double originalHeight = image.getHeight();
		
		float widthScale = 1;
		float heightScale = 1;
		
		if(resizeSpec != null)
		{
			//If constrained to width and the width is larger than the max constraint, scale it
			if(resizeSpec.isConstrainedWidth() && originalWidth > resizeSpec.getConstrainedWidth())
			{
				widthScale = (float)(resizeSpec.getConstrainedWidth() / originalWidth);
			}
			
			//If constrained to height and the height is larger than the max constraint, scale it
			if(resizeSpec.isConstrainedHeight() && originalHeight > resizeSpec.getConstrainedHeight())
			{
				heightScale = (float)(resizeSpec.getConstrainedHeight() / originalHeight);
			}
		}
		
		// Each factor is below 1 only when its constraint is exceeded, so images only shrink. The
		// smaller factor keeps the aspect ratio within both limits: 2000x1000 with max 500x400
		// gives 0.25 and 0.4, so 0.25 yields 500x250.
		float scale = Math.min(widthScale, heightScale);
		return scale;
	}
	
	/**
	 * The conditions here must match computeScale; otherwise a resize runs at scale 1.
	 */
	public boolean isResizeNeeded(RenderedImage srcImg, ResizeSpec resizeSpec)
	{
		boolean result = false;
		
		//If the spec is null, no resize is clearly needed
		if(resizeSpec == null)
		{
			result = false;
		}
		//Next, see if we are constrained in the resize dimensions.
		else if(resizeSpec.isConstrainedWidth() || resizeSpec.isConstrainedHeight())
		{
			int width = srcImg.getWidth();
			int height = srcImg.getHeight();
			
			//If constrained to width and the width is larger than the max constraint we need
			//to do a resize, so return true
			if(resizeSpec.isConstrainedWidth() && width > resizeSpec.getConstrainedWidth())
			{
				result = true;
			}
			//If constrained to height and the height is larger than the max constraint we need
			//to do a resize, so return true
			else if(resizeSpec.isConstrainedHeight() && height > resizeSpec.getConstrainedHeight())
			{
				result = true;
			}
		}
		
		return result;
	}	
}
