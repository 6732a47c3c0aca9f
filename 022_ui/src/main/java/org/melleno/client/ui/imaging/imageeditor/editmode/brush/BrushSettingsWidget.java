/*
 * Builds a column of three sliders in an SWT composite, starting them at the values of a fresh
 * BrushSettings, and listens to all three. Each finished change copies all three slider values
 * into the settings of either the clone brush mode or the burn/dodge brush mode, chosen by the
 * edit tool given at construction. Feather and opacity are shown as percents and divided by 100 on
 * the way back.
 */
package org.melleno.client.ui.imaging.imageeditor.editmode.brush;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.melleno.client.ui.imaging.imageeditor.IImageEditorParamListener;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.burndodge.BurnDodgeBrushMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.clone.CloneBrushMode;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.formatter.NonNegativeIntegerDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.range.LinearScale;

/**
 * Sliders for the size, feather and opacity of the brush of a brush mode.
 */
public class BrushSettingsWidget implements IImageEditorParamListener {

	/**
	 * Compared with EditTool.CloneBrush by equals; any other value selects the burn/dodge brush.
	 */
	private final Object editTool;
	private final Composite composite;
	private final ImageEditorSliderControlsComposite sizeSlider;
	private final ImageEditorSliderControlsComposite featherSlider;
	private final ImageEditorSliderControlsComposite opacitySlider;

	/**
	 * @param editTool the brush mode whose brush is set, {@link EditTool#CloneBrush} or
	 *        {@link EditTool#BurnDodgeBrush}
	 */
	public BrushSettingsWidget(Composite parent, Object editTool) {
		this.editTool = editTool;
		BrushSettings defaults = new BrushSettings();
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		// The size slider runs from 1 to 100 px and starts at the default radius of 20.
		sizeSlider = createSlider("Size", "Brush Size", defaults.getSize(), new LinearScale(1.0, 100.0), "px");
		// Feather and opacity are held as 0..1 but shown as 0..100, so the default feather of 0.5
		// starts its slider at 50.
		featherSlider = createSlider("Feather", "Brush Feather", defaults.getFeather() * 100, new LinearScale(0.0, 100.0), "%");
		opacitySlider = createSlider("Opacity", "Brush Opacity", defaults.getOpacity() * 100, new LinearScale(0.0, 100.0), "%");
	}

	private ImageEditorSliderControlsComposite createSlider(String title, String description, double value, LinearScale scale,
			String unit) {
		ImageEditorSliderControlsComposite slider = new ImageEditorSliderControlsComposite(composite, title, description,
				value, scale, unit);
		slider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		slider.setDisplayableValueFormatter(new NonNegativeIntegerDisplayableValueFormatter());
		// The description doubles as the parameter id, but paramChanged ignores the id and rereads
		// every slider.
		slider.setParamId(description);
		slider.addParamListener(this);
		return slider;
	}

	public Control getControl() {
		return composite;
	}

	public void dispose() {
		composite.dispose();
	}

	/**
	 * Nothing happens while a slider is still moving; the brush changes only once paramChanged
	 * reports the end of the change.
	 */
	@Override
	public void paramChanging(String paramId) {
	}

	/**
	 * Hands the slider values to the brush; its mode is looked up only now, once the image editor runs.
	 */
	@Override
	public void paramChanged(String paramId, String description) {
		// A slider at 75 on the opacity scale becomes setOpacity(0.75); the size value is passed
		// on unscaled.
		BrushSettings settings = EditTool.CloneBrush.equals(editTool) ? CloneBrushMode.getInstance().getSettings()
				: BurnDodgeBrushMode.getInstance().getSettings();
		settings.setSize(sizeSlider.getAdjustmentValueAsDouble());
		settings.setFeather(featherSlider.getAdjustmentValueAsDouble() / 100);
		settings.setOpacity(opacitySlider.getAdjustmentValueAsDouble() / 100);
	}
}
