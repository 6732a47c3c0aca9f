/*
 * Builds the Sharpen section: a bordered composite using the shared image-editor section layout
 * and holding one slider. The slider starts at 0, takes its range from a SliderScaleConverter and
 * shows its value through a non-negative integer formatter. It reports changes to a
 * BlurSharpenControlBinding created in the constructor. That binding must exist before the
 * controls are built, because the slider registers it and the build ends by disabling controls
 * through it.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.views.AbstractImageEditorViewSection;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.formatter.NonNegativeIntegerDisplayableValueFormatter;

public final class SharpenSection extends AdjustmentSection
{
	/**
	 * Starting value handed to the slider's constructor.
	 */
	private final static int defaultAmount = 0;
	
	ImageEditorSliderControlsComposite sharpenSlider;

	//-------------------------------------------------------------------------
	private SharpenSection(AdjustmentControlsView owner, Composite parent)
	{
		super(owner);
		// Assigned before createSectionControl, which registers this listener on the slider and
		// then calls its disableControls.
		paramListener = new BlurSharpenControlBinding(this);
		createSectionControl(parent);
	}

	//-------------------------------------------------------------------------
	@Override
	public final String getSectionName()
	{
		return "Sharpen";
	}

	//-------------------------------------------------------------------------
	@Override
	protected final void createSectionControl(Composite parent)
	{
		sectionComposite = new Composite(parent, SWT.BORDER);
		sectionComposite.setLayout(new AbstractImageEditorViewSection.DefaultImageEditorViewSectionLayout());
		
		final SliderScaleConverter scale = new SliderScaleConverter();
		final NonNegativeIntegerDisplayableValueFormatter displayFormatter = new NonNegativeIntegerDisplayableValueFormatter();
		
		sharpenSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Sharpen",getControlFullName("Sharpen"),defaultAmount,scale);
		sharpenSlider.setDisplayableValueFormatter(displayFormatter);
		sharpenSlider.addParamListener(paramListener);
		
		// Leaves the slider disabled as built.
		paramListener.disableControls();
	}
}
