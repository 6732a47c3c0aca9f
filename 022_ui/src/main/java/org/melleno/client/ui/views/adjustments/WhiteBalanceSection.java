/*
 * Builds the white balance panel with a temperature slider shown in kelvin and a tint slider, both
 * reporting to one binding created before the controls. The temperature slider uses a piecewise
 * scale, an integer formatter and a start value of 5000. Both sliders get an icon strip and start
 * disabled until the binding loads parameters.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.views.AbstractImageEditorViewSection.DefaultImageEditorViewSectionLayout;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.formatter.NonNegativeIntegerDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.control.painter.ImagePainter;

public final class WhiteBalanceSection extends AdjustmentSection
{
	/**
	 * Package-private so the binding in this package can reach both sliders directly.
	 */
	ImageEditorSliderControlsComposite temperatureSlider;
	ImageEditorSliderControlsComposite tintSlider;
	
	/**
	 * Start value of the temperature slider, shown with the "K" unit.
	 */
	private static final int DEFAULT_TEMPERATURE = 5000;

	/**
	 * Icons are created once when the class loads and shared by every instance of this section.
	 */
	private static final Image TEMPERATURE_ICON =
		IconFactory.getInstance().createImage(
				"/editorslider/whitebalance/temperature.png"); 
	
	private static final Image TINT_ICON =
		IconFactory.getInstance().createImage(
				"/editorslider/whitebalance/tint.png");

	public WhiteBalanceSection(
			AdjustmentControlsView controlsView,
			Composite parent)
	{
		super(controlsView);

		// Must be assigned before createSectionControl, which registers it on both sliders and
		// then disables them through it.
		paramListener = new WhiteBalanceBinding(this);
		
		createSectionControl(parent);
	}

	@Override
	public final String getSectionName()
	{
		return "White Balance";
	}

	@Override
	protected final void createSectionControl(Composite parent)
	{
	    // Replaces the base class's default container with a bordered composite, like the exposure
	    // section.
	    sectionComposite = new BorderedComposite(
	    		parent,
	    		SWT.NONE,
	    		14,
	    		defaultBorderColor);

		sectionComposite.setLayout(new DefaultImageEditorViewSectionLayout());

		// The temperature slider maps its position through a piecewise scale rather than a
		// LinearScale.
		PiecewiseSliderScale temperatureScale = new PiecewiseSliderScale();
		
		// Temperatures are shown as non-negative integers.
		NonNegativeIntegerDisplayableValueFormatter tempedInteger =
			new NonNegativeIntegerDisplayableValueFormatter();

		temperatureSlider = new ImageEditorSliderControlsComposite(
				sectionComposite,
				"Temp",
				getControlFullName("Temperature"),
				DEFAULT_TEMPERATURE,
				temperatureScale,
				"K");
			temperatureSlider.setStripPainter(
					new ImagePainter(TEMPERATURE_ICON));
		temperatureSlider.setDisplayableValueFormatter(tempedInteger);
		temperatureSlider.addParamListener(paramListener);
		
		// Tint uses the three-argument constructor, so its default value, range and unit come from
		// the slider itself.
		tintSlider = new ImageEditorSliderControlsComposite(
				sectionComposite,
				"Tint",
				getControlFullName("Tint"));
			tintSlider.setStripPainter(
					new ImagePainter(TINT_ICON));
		tintSlider.addParamListener(paramListener);

		// Called after both sliders exist, so the binding can disable each of them.
		paramListener.disableControls();
	}
}
