/*
 * Supplies the overexposure image to the inherited exposure-warning toggle by overriding
 * getToggledOnIcon; all other behaviour comes from the superclass.
 */
package org.melleno.client.ui.widgets.histogram;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

public class HistogramWidgetOverexposureWarningToggle extends
		AbstractHistogramWidgetExposureWarningToggle {

	/**
	 * Created once when the class loads and shared by all instances, so every toggle returns the
	 * same Image object.
	 */
	private static final Image overexposureIcon = IconFactory.getInstance()
			.createImage("/exposurewarning-on-overexposure.png", new RGB(255, 255, 255));

	public HistogramWidgetOverexposureWarningToggle(Composite parent) {
		super(parent);
	}

	@Override
	protected Image getToggledOnIcon() {
		return overexposureIcon;
	}
}
