/*
 * Builds the highlights and shadows panel with two sliders in the base class's default
 * single-column container. Both sliders report to one sync object created before them. The
 * constructor is private, so instances can only be made from inside this class.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;

public final class HighlightsShadowsSection extends AdjustmentSection
{
	ImageEditorSliderControlsComposite highlightsSlider;
	ImageEditorSliderControlsComposite shadowsSlider;
	
	private HighlightsShadowsSection(
			AdjustmentControlsView controlsView,
			Composite parent)
	{
		super(controlsView);

		// Created first because the sliders register it and createSectionControl ends by disabling
		// controls through it.
		paramListener = new HighlightsShadowsSync(this);
		
		createSectionControl(parent);
	}
	
	@Override
	public final String getSectionName()
	{
		return "Highlights/Shadows";
	}

	@Override
	protected final void createSectionControl(Composite parent)
	{
		// Reuses the base container: a bordered composite with a one-column grid and 2-pixel
		// margins.
		super.createSectionControl(parent);
		
		// The label and the full control name both use the spelling "Hightlights", so anything
		// matched against that name must use the same spelling.
		highlightsSlider = new ImageEditorSliderControlsComposite(
				sectionComposite,
				"Hightlights",
				getControlFullName("Hightlights"));
		highlightsSlider.addParamListener(paramListener);
		
		shadowsSlider = new ImageEditorSliderControlsComposite(
				sectionComposite,
				"Shadows",
				getControlFullName("Shadows"));
		// Both sliders share one listener, so it is told of a change from either slider.
		shadowsSlider.addParamListener(paramListener);
		
		// Both sliders start disabled.
		paramListener.disableControls();
	}
}
