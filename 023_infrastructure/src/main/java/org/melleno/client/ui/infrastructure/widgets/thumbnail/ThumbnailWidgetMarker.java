package org.melleno.client.ui.infrastructure.widgets.thumbnail;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.infrastructure.markers.ImageMarker;

/**
 * Wraps an ImageMarker to draw it on a ThumbnailWidget.
 * 
 * <p>
 * The ThumbnailWidget positions the marker, asks it to draw itself, and
 * queries its icon and tooltip text.
 * 
 * <p>
 * In the ThumbnailWidget, the markers are positioned right to left along the bottom.
 * 
 * @see ImageMarker
 */
class ThumbnailWidgetMarker
{
	private int x;
	private int y;
	
	private ImageMarker imageMarker;

	/**
	 * Constructs the ThumbnailWidgetMarker with the specified ImageMarker to be
	 * decorated.
	 * 
	 * @param imageMarker the image marker to wrap (will assert if <code>null</code>)
	 */
	ThumbnailWidgetMarker(ImageMarker imageMarker)
	{
		PGAssert.assertNotNullParameter("imageMarker", imageMarker);
		
		this.imageMarker = imageMarker;
	}
	
	final void setPosition(int x,int y)
	{
		this.x = x;
		this.y = y;
	}
	
	final Rectangle getBounds2()
	{
		Image image = getIcon();
		Rectangle imageBounds = image.getBounds();		
		
		return new Rectangle(x, y, imageBounds.width, imageBounds.height);
	}
	
	final void draw(GC gc)
	{
		gc.drawImage(imageMarker.getIcon(), x, y);
	}
	
	final Image getIcon()
	{
		return imageMarker.getIcon();
	}
	
	
	final String getTooltip()
	{
		return imageMarker.getTooltip();
	}
}
