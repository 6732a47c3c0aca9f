/*
 * Builds the burn/dodge brush panel: an exposure slider above a separator, a caption and a
 * brush-settings widget tied to the burn/dodge tool. One BurnDodgeBrushListener links the panel to
 * the editor. It is attached to the slider so exposure edits reach the brush settings, and to the
 * editor's mode events so the value is pushed again whenever the burn/dodge mode is entered. The
 * listener must exist before the controls are built, and the controls before the mode listener is
 * added, because each step uses the one before it.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushSettingsWidget;
import org.melleno.client.ui.views.AbstractImageEditorViewSection;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.formatter.FixedPrecisionDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.range.LinearScale;

public final class BurnDodgeBrushSection extends AbstractImageEditorViewSection
{
    private BrushSettingsWidget brushWidget;
    /**
     * Registered twice, once on the slider and once with ImageEditorController, so one object
     * handles both kinds of event.
     */
    private BurnDodgeBrushListener listener;
    /**
     * BurnDodgeBrushListener compares incoming parameter ids with this same literal, so both must
     * change together.
     */
    private static final String exposureParamId = "org.melleno.imaging.burndodgebrush.exposure";
    
    /**
     * Starting exposure in EV; it lies inside the slider's -4.0 to 4.0 range.
     */
    private static final double defaultValue = 1.0;

    /**
     * Package-private so BurnDodgeBrushListener can read its value directly.
     */
    ImageEditorSliderControlsComposite  exposureSlider;

    public BurnDodgeBrushSection(AdjustmentControlsView controlsView, Composite parent)
    {
        super(controlsView);
        // Created before createSectionControl because that method attaches this listener to the
        // slider; reversing the order would attach null.
        listener = new BurnDodgeBrushListener(this);
        createSectionControl(parent);
        ImageEditorController editController = ImageEditorController.getInstance();
        // Added only after the controls exist, since a mode-entered event reads exposureSlider.
        editController.addModeListener(listener);
    }

    @Override
    public String getSectionName()
    {
        return "Burn/Dodge Brush";
    }

    protected void createSectionControl(Composite parent)
    {
        sectionComposite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginRight = 3;
        layout.marginLeft = 3;
        layout.marginBottom = 4;
        layout.marginTop = 4;
        layout.verticalSpacing = 7;
        sectionComposite.setLayout(layout);

        // Exposure runs linearly from -4.0 to 4.0 EV, e.g. the slider midpoint maps to 0.0.
        LinearScale linearScale = new LinearScale(-4.0, 4.0);

        FixedPrecisionDisplayableValueFormatter valFmtr =
            new FixedPrecisionDisplayableValueFormatter(2, true);

        exposureSlider = new ImageEditorSliderControlsComposite(
            sectionComposite,
            "Exposure",
            "Brush Exposure",
            defaultValue,
            linearScale,
            "EV");
        GridData gridData = new GridData (SWT.FILL, SWT.CENTER, true, false);
        exposureSlider.setLayoutData(gridData);
        // Without this id the listener's paramChanged check would never match and exposure edits
        // would be dropped.
        exposureSlider.setParamId(exposureParamId);
        exposureSlider.setDisplayableValueFormatter(valFmtr);

        exposureSlider.addParamListener(listener);

        Label sep = new Label (sectionComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
        GridData sepData = new GridData ();
        sepData.horizontalAlignment = GridData.FILL;
        sep.setLayoutData(sepData);

        Label optLabel = new Label(sectionComposite, SWT.NONE);
        optLabel.setText("Brush settings:");
        GridData codGridData = new GridData();
        codGridData.horizontalAlignment = SWT.LEFT;
        optLabel.setLayoutData(codGridData);

        // Takes the excess space in both directions so the brush settings fill the rest of the
        // panel below the slider.
        brushWidget = new BrushSettingsWidget(sectionComposite, EditTool.BurnDodgeBrush);
        GridData brushWidgetGridData = new GridData();
        brushWidgetGridData.verticalAlignment = GridData.FILL;
        brushWidgetGridData.horizontalAlignment = GridData.FILL;
        brushWidgetGridData.grabExcessHorizontalSpace = true;
        brushWidgetGridData.grabExcessVerticalSpace = true;
        brushWidget.getControl().setLayoutData(brushWidgetGridData);
    }

    @Override
    public void dispose()
    {
        // Releases the brush settings widget built in createSectionControl.
        brushWidget.dispose();        
    }

}
