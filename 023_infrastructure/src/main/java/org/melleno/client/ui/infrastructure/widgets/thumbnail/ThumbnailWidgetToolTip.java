package org.melleno.client.ui.infrastructure.widgets.thumbnail;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Represents the tooltip for this ThumbnailWidget.
 * 
 * <p>
 * We use this ToolTip rather than the default SWT tooltip since we otherwise
 * cannot show custom markers with custom tooltips on the ThumbnailWidget.
 * 
 * <p>
 * Additionally, this tooltip shows the name of the Image the
 * Thumbnail is representing.
 * 
 * <p>
 * This tooltip also exists so it is easy to override the necessary methods of
 * JFace DefaultToolTip needed for getting to the text (both the name of the
 * image and the markers have associated texts).
 * 
 */
public class ThumbnailWidgetToolTip extends DefaultToolTip
{
	private static Color backgroundColor;

	public ThumbnailWidgetToolTip(ThumbnailWidget thumbnailWidget)
	{		
		super(thumbnailWidget);
		
		if (backgroundColor == null)
		{
			backgroundColor = new Color(thumbnailWidget.getDisplay(), 255, 255, 255);
		}

		setShift(new Point(3 ,20));
	}
	
	/**
	 * This is where we dispatch where we show a custom text perspective for our tooltip.
	 */
	@Override
	protected String getText(Event event)
	{
		ThumbnailWidgetMarker marker = findMarkerAt(event.x, event.y);
		if (marker != null)
		{
			// If we hit a marker, return the marker's text to display in the tooltip
			return marker.getTooltip();
		}
		else
		{
			ThumbnailWidget widget = getThumbnailWidget();
			if (widget == null) return null;
			
			IImageHandle imageHandle = widget.getImageHandle();
			String text = imageHandle.getName();
			if ((text == null) && (imageHandle instanceof IDecoratedImageHandle))
			{
				text = (String)((IDecoratedImageHandle)imageHandle).getProperty("name");
			}
			return text;
		}
	}
	
	/**
	 * This is where we dispatch our image perspective for our tooltip.
	 */
	@Override
	protected Image getImage(Event event)
	{
		ThumbnailWidgetMarker marker = findMarkerAt(event.x, event.y);
		if (marker != null)
		{
			return marker.getIcon();
		}
		
		return null;
	}
	
	private ThumbnailWidgetMarker findMarkerAt(int x, int y)
	{		
		ThumbnailWidget widget = getThumbnailWidget();
		if (widget == null) return null;
		
		ThumbnailWidgetMarker[] markers = widget.markers;
		
		for (int i=0; i<markers.length; i++)
		{
			ThumbnailWidgetMarker marker = markers[i];
			Rectangle bounds = marker.getBounds2();
			if (bounds.contains(x, y))
			{
				return marker;
			}
		}
		
		return null;
	}

	private ThumbnailWidget getThumbnailWidget()
	{
		return (ThumbnailWidget)getToolTipArea(null);
	}
	
	@Override
	protected Color getBackgroundColor(Event event)
	{
		return backgroundColor;
	}
}
