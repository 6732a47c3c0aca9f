/*
 * Builds the Split Toning section, stacked in one grid column: an Enable checkbox, a Shadows row
 * with a colour patch plus hue and saturation sliders, an optional Balance slider, a Highlights
 * row built the same way, and an optional Mix-in slider. Balance and Mix-in are built only when
 * their add-ons are enabled at build time, so balanceSlider and mixInSlider stay null otherwise.
 * Every slider carries a parameter id key and reports to one SplitToningSync listener, while the
 * checkbox reports to a SplitToningToggleListener; both listeners receive this section.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.melleno.client.PGRuntime;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.ColorPatchWidget;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.formatter.FixedPrecisionDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.formatter.NonNegativeIntegerDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.range.LinearScale;

public final class SplitToningSection extends AdjustmentSection
{
	/**
	 * Package-private so classes in this package, such as the listeners given this section, can
	 * reach the widgets directly.
	 */
	Button enableButton;
	
	Label shadowsLabel;
	ColorPatchWidget shadowsColorPatch;
	ImageEditorSliderControlsComposite shadowsHueSlider;
	ImageEditorSliderControlsComposite shadowsSaturationSlider;
	
	/**
	 * Assigned only when the Balance add-on is enabled during createSectionControl; otherwise it
	 * stays null, so any reader must check for null.
	 */
	ImageEditorSliderControlsComposite balanceSlider;
	
	Label highlightsLabel;
	ColorPatchWidget highlightsColorPatch;
	ImageEditorSliderControlsComposite highlightsHueSlider;
	ImageEditorSliderControlsComposite highlightsSaturationSlider;
	
	/**
	 * Assigned only when the add-on named by MixInAddOn.mixInAddOnId is enabled during the build;
	 * otherwise null.
	 */
	ImageEditorSliderControlsComposite mixInSlider;

	/**
	 * Starting values: hues on the 0 to 360 scale, saturations on 0 to 100, balance at the centre
	 * of -100 to 100, mix-in at 50 of 0 to 100.
	 */
	private final static double shadowsHueDefault = 27.0;
	private final static double shadowsSaturationDefault = 23.0;
	private final static double balanceDefault = 0.0;
	private final static double highlightsHueDefault = 45.0;
	private final static double highlightsSaturationDefault = 20.0;
	private final static double mixInDefault = 50.0;
	
	/**
	 * Parameter ids; each slider built below is given one through setParamId, so all sliders can
	 * share one listener while each still carries its own id.
	 */
	private final static String enabledKey = "org.melleno.imaging.adjustment.splittoning.Enabled";
	private final static String shadowsHueKey = "org.melleno.imaging.adjustment.splittoning.ShadowsHue";
	private final static String shadowsSaturationKey = "org.melleno.imaging.adjustment.splittoning.ShadowsSaturation";
	private final static String balanceKey = "org.melleno.imaging.adjustment.splittoning.HighlightsShadowsBalance";
	private final static String highlightsHueKey = "org.melleno.imaging.adjustment.splittoning.HighlightsHue";
	private final static String highlightsSaturationKey = "org.melleno.imaging.adjustment.splittoning.HighlightsSaturation";
	private final static String mixInOriginalKey = "org.melleno.imaging.adjustment.splittoning.MixInOriginal";
	
	/**
	 * A single hue strip image, loaded once at class initialisation and painted on both the
	 * shadows and highlights hue sliders.
	 */
	private final static Image hueStripImage = IconFactory.getInstance().createImage("/editorslider/splittoning/hue.png");
	
	//-------------------------------------------------------------------------
	public SplitToningSection(AdjustmentControlsView owner, Composite parent)
	{
		super(owner);
		
		// Created before the controls, because every slider registers this listener and the build
		// ends by calling its disableControls.
		paramListener = new SplitToningSync(this);
		createSectionControl(parent);
	}

	//-------------------------------------------------------------------------
	@Override
	public final String getSectionName()
	{
		return "Split Toning";
	}

	//-------------------------------------------------------------------------
	@Override
	protected final void createSectionControl(Composite parent)
	{
		sectionComposite = new BorderedComposite(parent,SWT.NONE,14,defaultBorderColor);
		sectionComposite.setLayout(new GridLayout(1,true));
		
		enableButton = new Button(sectionComposite,SWT.CHECK);
		enableButton.setText("Enable");
		final GridData enableButtonLayoutData = new GridData();
		enableButtonLayoutData.horizontalAlignment = SWT.LEFT;
		enableButton.setLayoutData(enableButtonLayoutData);
		// The checkbox gets its own listener, separate from the one shared by the sliders.
		enableButton.addSelectionListener(new SplitToningToggleListener(this));
		
		// One GridLayout object serves both the shadows and highlights rows: two columns of
		// unequal width for label and patch, no margin except 6 pixels on top, and 8 pixels
		// between the columns.
		GridLayout controlsLayout;
		controlsLayout = new GridLayout(2,false);
		controlsLayout.marginHeight = 0;
		controlsLayout.marginWidth = 0;
		controlsLayout.marginTop = 6;
		controlsLayout.horizontalSpacing = 8;

		final GridData sliderLayoutData = new GridData(SWT.FILL,SWT.TOP,true,false);
		final GridData colorPatchLayoutData = new GridData(SWT.FILL,SWT.CENTER,false,false);
		
		// Each scale and formatter is shared by the two sliders of its kind, one in the shadows
		// group and one in the highlights group; both formatters show non-negative integers.
		final LinearScale hueRange = new LinearScale(0.0,360.0);
		final NonNegativeIntegerDisplayableValueFormatter hueValueFormatter = new NonNegativeIntegerDisplayableValueFormatter();
		
		final LinearScale saturationRange = new LinearScale(0.0,100.0);
		final NonNegativeIntegerDisplayableValueFormatter saturationValueFormatter = new NonNegativeIntegerDisplayableValueFormatter();
		
		// Nested row spanning the section width that holds only the label and colour patch; the
		// sliders that follow are added to sectionComposite, so they sit on their own lines below
		// this row.
		Composite shadowsControls = new Composite(sectionComposite, SWT.NONE);
		shadowsControls.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		shadowsControls.setLayout(new FillLayout());
		shadowsControls.setLayout(controlsLayout);
		
		shadowsLabel = new Label(shadowsControls,SWT.NONE);
		shadowsLabel.setText("Shadows:");
		final GridData labelLayoutData = new GridData();
		labelLayoutData.horizontalAlignment = SWT.LEFT;
		shadowsLabel.setLayoutData(labelLayoutData);
		
		shadowsColorPatch = new ColorPatchWidget(shadowsControls);
		shadowsColorPatch.setLayoutData(colorPatchLayoutData);
		
		// Shadows hue slider: starts at 27 on the 0 to 360 scale, with the hue strip image,
		// integer display, its id and the shared listener.
		shadowsHueSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Hue",getControlFullName("Shadows Hue"),shadowsHueDefault,hueRange);
		shadowsHueSlider.setStripPainter(new org.melleno.client.ui.widgets.editorslider.control.painter.ImagePainter(hueStripImage));
		shadowsHueSlider.setLayoutData(sliderLayoutData);
		shadowsHueSlider.setDisplayableValueFormatter(hueValueFormatter);
		shadowsHueSlider.setParamId(shadowsHueKey);
		shadowsHueSlider.addParamListener(paramListener);
		
		// Unlike the hue sliders, the saturation sliders get no strip painter.
		shadowsSaturationSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Saturation",getControlFullName("Shadows Saturation"),shadowsSaturationDefault,saturationRange);
		shadowsSaturationSlider.setLayoutData(sliderLayoutData);
		shadowsSaturationSlider.setDisplayableValueFormatter(saturationValueFormatter);
		shadowsSaturationSlider.setParamId(shadowsSaturationKey);
		shadowsSaturationSlider.addParamListener(paramListener);

			// This separator is always built; its GridData is reused by every later separator.
			final Label separator1 = new Label(sectionComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
			final GridData separator1LayoutData = new GridData();
			separator1LayoutData.horizontalAlignment = GridData.FILL;
			separator1.setLayoutData(separator1LayoutData);

		// The add-on is checked once, while building, and this method runs only from the
		// constructor, so enabling the add-on later does not add a Balance slider to an existing
		// section.
		if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.adjustment.splittoning.Balance"))
		{
			final LinearScale balanceRange = new LinearScale(-100.0,100.0);
			final FixedPrecisionDisplayableValueFormatter balanceValueFormatter = new FixedPrecisionDisplayableValueFormatter(0,true);

			balanceSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Balance",getControlFullName("Balance"),balanceDefault,balanceRange);
			balanceSlider.setLayoutData(sliderLayoutData);
			balanceSlider.setDisplayableValueFormatter(balanceValueFormatter);
			balanceSlider.setParamId(balanceKey);
			balanceSlider.addParamListener(paramListener);
				
				// A second separator follows only when Balance exists; with the add-on off, a
				// single separator divides the shadows and highlights groups.
				final Label separator2 = new Label(sectionComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
				separator2.setLayoutData(separator1LayoutData);
		}
			

		// Highlights row, built like the shadows row and sharing the same GridLayout object.
		Composite highlightsControls = new Composite(sectionComposite, SWT.NONE);
		highlightsControls.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		highlightsControls.setLayout(new FillLayout());
		highlightsControls.setLayout(controlsLayout);
		
		highlightsLabel = new Label(highlightsControls,SWT.NONE);
		highlightsLabel.setText("Highlights:");
		final GridData highlightsLabelLayoutData = new GridData();
		highlightsLabelLayoutData.horizontalAlignment = SWT.LEFT;
		highlightsLabel.setLayoutData(highlightsLabelLayoutData);

		highlightsColorPatch = new ColorPatchWidget(highlightsControls);
		// These hints go on the GridData object also given to the shadows patch, so both patches
		// carry a 30 by 12 pixel size hint.
		colorPatchLayoutData.widthHint = 30;
		colorPatchLayoutData.heightHint = 12;
		highlightsColorPatch.setLayoutData(colorPatchLayoutData);
		
		highlightsHueSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Hue",getControlFullName("Highlights Hue"),highlightsHueDefault,hueRange);
		highlightsHueSlider.setStripPainter(new org.melleno.client.ui.widgets.editorslider.control.painter.ImagePainter(hueStripImage));
		highlightsHueSlider.setLayoutData(sliderLayoutData);
		highlightsHueSlider.setDisplayableValueFormatter(hueValueFormatter);
		highlightsHueSlider.setParamId(highlightsHueKey);
		highlightsHueSlider.addParamListener(paramListener);
		
		highlightsSaturationSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Saturation",getControlFullName("Highlights Saturation"),highlightsSaturationDefault,saturationRange);
		highlightsSaturationSlider.setLayoutData(sliderLayoutData);
		highlightsSaturationSlider.setDisplayableValueFormatter(saturationValueFormatter);
		highlightsSaturationSlider.setParamId(highlightsSaturationKey);
		highlightsSaturationSlider.addParamListener(paramListener);

		// Here the separator comes before the optional slider, whereas in the Balance block it
		// comes after.
		if (PGRuntime.getInstance().getAddOnManager().isEnabled(MixInAddOn.mixInAddOnId))
		{
				final Label separator3 = new Label(sectionComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
				separator3.setLayoutData(separator1LayoutData);
				
			final LinearScale mixInRange = new LinearScale(0.0,100.0);
			final FixedPrecisionDisplayableValueFormatter mixInValueFormatter = new FixedPrecisionDisplayableValueFormatter(0,true);
			
			// Mix-in starts at 50 on a 0 to 100 scale, with a fixed-precision formatter.
			mixInSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Mix-in",getControlFullName("Mix-in"),mixInDefault,mixInRange);
			mixInSlider.setLayoutData(sliderLayoutData);
			mixInSlider.setDisplayableValueFormatter(mixInValueFormatter);
			mixInSlider.setParamId(mixInOriginalKey);
			mixInSlider.addParamListener(paramListener);
		}
		
		// Leaves every control disabled as built.
		paramListener.disableControls();
	}
}
