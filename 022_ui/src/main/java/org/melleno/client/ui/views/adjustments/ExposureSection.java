/*
 * Builds the exposure panel: an exposure slider in EV stops, an optional highlight recovery slider
 * and a blacks slider, all reporting changes to one shared binding. The constructor creates the
 * binding first and then the controls, so each slider can register that binding as its listener.
 * The recovery slider exists only when its add-on is enabled. Every control starts disabled until
 * the binding is told to load an image's parameters.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.PGRuntime;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.views.AbstractImageEditorViewSection.DefaultImageEditorViewSectionLayout;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.formatter.FixedPrecisionDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.formatter.NonNegativeIntegerDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.control.painter.ImagePainter;
import org.melleno.client.ui.widgets.editorslider.range.LinearScale;

public final class ExposureSection extends AdjustmentSection
{
	/**
	 * Package-private so the binding in this package can read and write the sliders directly.
	 */
	ImageEditorSliderControlsComposite exposureSlider;
	/**
	 * Stays null when the highlight recovery add-on is disabled, so any code using it must make
	 * the same add-on check.
	 */
	ImageEditorSliderControlsComposite highlightRecoverySlider;
	ImageEditorSliderControlsComposite blacksSlider;
	
	/**
	 * Static icons are created once when the class loads and shared by every instance of this
	 * section.
	 */
	private final static Image EXPOSURE_ICON =
		IconFactory.getInstance().createImage(
			"/editorslider/exposure/exposure.png");
	
	private final static Image BLACKS_ICON =
		IconFactory.getInstance().createImage(
			"/editorslider/exposure/blacks.png");
	
	/**
	 * Start values handed to the sliders; for exposure, 0 means no change in stops.
	 */
	private static final double DEFAULT_EXPOSURE = 0;
	private static final double DEFAULT_HIGHLIGHT_RECOVERY = 0;
	private static final double DEFAULT_BLACKS = 0;

	public ExposureSection(
			AdjustmentControlsView controlsView,
			Composite parent)
	{
		super(controlsView);

		// Must come before createSectionControl, which registers this binding on every slider and
		// calls disableControls on it.
		paramListener = new ExposureBinding(this);
		
		createSectionControl(parent);
	}

	@Override
	public final String getSectionName()
	{
		return "Exposure";
	}

	@Override
	protected final void createSectionControl(Composite parent)
	{
	    // A bordered composite replaces the base class's default container.
	    sectionComposite = new BorderedComposite(
	    		parent,
	    		SWT.NONE,
	    		14,
	    		defaultBorderColor);

		sectionComposite.setLayout(new DefaultImageEditorViewSectionLayout());

		// Exposure runs linearly from -4 to +4 stops, for example +1.5 for one and a half stops
		// brighter.
		LinearScale stopsRange = new LinearScale(
				-4.0,
				4.0);
		
		// Shows exposure values with two decimal places.
		FixedPrecisionDisplayableValueFormatter stopsFormatter =
			new FixedPrecisionDisplayableValueFormatter(2, true);

		exposureSlider = new ImageEditorSliderControlsComposite(
				sectionComposite,
				"Exposure",
				getControlFullName("Exposure"),
				DEFAULT_EXPOSURE,
				stopsRange,
				"EV");
			// The icon strip is drawn with an image painter; only the exposure and blacks sliders
			// get one.
			exposureSlider.setStripPainter(
					new ImagePainter(EXPOSURE_ICON));
		exposureSlider.setDisplayableValueFormatter(stopsFormatter);
		exposureSlider.addParamListener(paramListener);
		
		// The recovery slider is only built when its add-on is enabled, so the panel has two or
		// three rows depending on the add-on state.
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.HIGHLIGHT_RECOVERY_ADDON))
		{		
			// Recovery uses a linear 0 to 100 range shown as a non-negative integer.
			LinearScale scale0to100 = new LinearScale(
					0.0,
					100.0);
			
			NonNegativeIntegerDisplayableValueFormatter scale0to100Formatter =
				new NonNegativeIntegerDisplayableValueFormatter();
			
			highlightRecoverySlider = new ImageEditorSliderControlsComposite(
					sectionComposite,
					"Recovery",
					getControlFullName("Highlight Recovery"),
					DEFAULT_HIGHLIGHT_RECOVERY,
					scale0to100);
			highlightRecoverySlider.setDisplayableValueFormatter(scale0to100Formatter);
			highlightRecoverySlider.addParamListener(paramListener);
		}
		
		// The blacks slider gets its own scale and formatter instances rather than sharing the
		// recovery ones, which may not exist.
		LinearScale scale0to100b = new LinearScale(
				0.0,
				100.0);
		
		NonNegativeIntegerDisplayableValueFormatter scale0to100bFormatter =
			new NonNegativeIntegerDisplayableValueFormatter();
		
		blacksSlider = new ImageEditorSliderControlsComposite(
				sectionComposite,
				"Blacks",
				getControlFullName("Blacks"),
				DEFAULT_BLACKS,
				scale0to100b);
			blacksSlider.setStripPainter(
					new ImagePainter(BLACKS_ICON));
		blacksSlider.setDisplayableValueFormatter(scale0to100bFormatter);
		blacksSlider.addParamListener(paramListener);

		// Called last, after all sliders exist, so the binding can reach every control it
		// disables.
		paramListener.disableControls();
	}
}
