/*
 * Mutable holder for a marker's id, icon and tooltip; ImageMarkerIconRegistry fills all three
 * through the setters and hands instances out by id.
 */
package org.melleno.client.ui.infrastructure.markers;

import org.eclipse.swt.graphics.Image;

public class ImageMarker
	{
		private String id;
		private Image icon;
		private String tooltip;

		public String getId()
			{
				return id;
			}

		public void setId(String id)
			{
				this.id = id;
			}

		public Image getIcon()
			{
				return icon;
			}

		public void setIcon(Image icon)
			{
				this.icon = icon;
			}

		public String getTooltip()
			{
				return tooltip;
			}

		public void setTooltip(String tooltip)
			{
				this.tooltip = tooltip;
			}
	}
