/*
 * Carries a requested width, height and aspect-ratio flag for a resize, fixed at construction and
 * read through getters.
 */
package org.melleno.client.service.imaging.legacy;

public class ImageResizeParameter
{
	private double newWidth;
	private double newHeight;
	private boolean maintainingAspectRatio;
	
	public static final double NoDimensionChange = -1.0;
	
	public ImageResizeParameter(double newWidth, double newHeight, boolean maintainingAspectRatio)
	{
		this.newWidth = newWidth;
		this.newHeight = newHeight;
		this.maintainingAspectRatio = maintainingAspectRatio;
	}

	public double getNewWidth()
	{
		return newWidth;
	}

	public double getNewHeight()
	{
		return newHeight;
	}

	public boolean isMaintainingAspectRatio()
	{
		return maintainingAspectRatio;
	}	
	
	@Override
	public String toString()
	{
		// Puts the inherited identity string after the two dimensions; the aspect-ratio flag is
		// left out.
		return "width: " + newWidth + ", height: " + newHeight
				+ "   " + super.toString();
	}
}
