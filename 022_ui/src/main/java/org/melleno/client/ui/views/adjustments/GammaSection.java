/*
 * Builds the gamma panel: one slider inside a bordered composite, reporting changes to a gamma
 * binding created before the slider so the slider can register it. The constructor is private, so
 * instances can only be made from inside this class.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.views.AbstractImageEditorViewSection.DefaultImageEditorViewSectionLayout;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;

public final class GammaSection extends AdjustmentSection
{
	ImageEditorSliderControlsComposite gammaSlider;
	
	private GammaSection(
			AdjustmentControlsView controlsView,
			Composite parent)
	{
		super(controlsView);

		// Assigned first because createSectionControl registers it on the slider and then calls
		// disableControls on it.
		paramListener = new GammaBinding(this);
		
		createSectionControl(parent);
	}
	
	@Override
	public final String getSectionName()
	{
		return "Gamma";
	}

	@Override
	protected final void createSectionControl(Composite parent)
	{
	    // Uses a plain composite with an SWT border, not the bordered composite used by the
	    // exposure and white balance sections.
	    sectionComposite = new Composite(
	    		parent,
	    		SWT.BORDER);

		sectionComposite.setLayout(new DefaultImageEditorViewSectionLayout());
		
		// The three-argument slider constructor passes no default value, range or unit, so the
		// slider's own defaults apply.
		gammaSlider = new ImageEditorSliderControlsComposite(
				sectionComposite,
				"Gamma",
				getControlFullName("Gamma"));
		gammaSlider.addParamListener(paramListener);
		
		// The slider starts disabled until the binding loads a parameter set.
		paramListener.disableControls();
	}
}
