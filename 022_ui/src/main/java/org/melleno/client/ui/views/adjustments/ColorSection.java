/*
 * Builds the Color adjustment section: a bordered, single-column grid holding a Hue heading with
 * six per-colour hue sliders, a horizontal separator, and a Saturation heading with six per-colour
 * saturation sliders. Every slider starts at zero on a -100 to 100 scale and draws its strip from
 * a colour-specific image. All of them report changes to one HslControlsBinding listener. The
 * constructor must create that listener before building the controls, because each slider
 * registers it and the build ends by calling its disableControls.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.control.painter.ImagePainter;
import org.melleno.client.ui.widgets.editorslider.range.LinearScale;

public final class ColorSection extends AdjustmentSection
{
	/**
	 * Widget fields are package-private, so classes in this package can read and drive them
	 * directly, the way the binding classes here reach their sections' sliders.
	 */
	Label hueLabel;
	ImageEditorSliderControlsComposite redHueSlider;
	ImageEditorSliderControlsComposite yellowHueSlider;
	ImageEditorSliderControlsComposite greenHueSlider;
	ImageEditorSliderControlsComposite cyanHueSlider;
	ImageEditorSliderControlsComposite blueHueSlider;
	ImageEditorSliderControlsComposite magentaHueSlider;

	Label saturationLabel;
	ImageEditorSliderControlsComposite redSaturationSlider;
	ImageEditorSliderControlsComposite yellowSaturationSlider;
	ImageEditorSliderControlsComposite greenSaturationSlider;
	ImageEditorSliderControlsComposite cyanSaturationSlider;
	ImageEditorSliderControlsComposite blueSaturationSlider;
	ImageEditorSliderControlsComposite magentaSaturationSlider;

	/**
	 * The strip images are static, so IconFactory loads each one once, when the class is
	 * initialised, and every ColorSection instance shares it; each ImagePainter below wraps one of
	 * these images.
	 */
	private final static Image redHueImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/hue.red.png");
	private final static Image yellowHueImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/hue.yellow.png");
	private final static Image greenHueImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/hue.green.png");
	private final static Image cyanHueImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/hue.cyan.png");
	private final static Image blueHueImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/hue.blue.png");
	private final static Image magentaHueImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/hue.magenta.png");
	private final static Image redSaturationImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/saturation.red.png");
	private final static Image yellowSaturationImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/saturation.yellow.png");
	private final static Image greenSaturationImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/saturation.green.png");
	private final static Image cyanSaturationImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/saturation.cyan.png");
	private final static Image blueSaturationImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/saturation.blue.png");
	private final static Image magentaSaturationImage = IconFactory.getInstance().createImage("/editorslider/hslcolor/saturation.magenta.png");
	
	/**
	 * Starting value for each hue slider, at the midpoint of the -100 to 100 scale used below.
	 */
	private final static double zeroHue = 0.0;
	/**
	 * Starting value for each saturation slider, likewise at the midpoint of its -100 to 100
	 * scale.
	 */
	private final static double zeroSaturation = 0.0;
	
	//-------------------------------------------------------------------------
	public ColorSection(AdjustmentControlsView owner, Composite parent)
	{
		super(owner);

		// The listener is assigned before createSectionControl runs, because the build registers
		// it on every slider and ends by calling its disableControls; with the two lines swapped,
		// the build would use whatever the field held before.
		paramListener = new HslControlsBinding(this);
		createSectionControl(parent);
	}

	//-------------------------------------------------------------------------
	@Override
	public final String getSectionName()
	{
		return "Color";
	}

	//-------------------------------------------------------------------------
	@Override
	protected final void createSectionControl(Composite parent)
	{
		// Bordered container with a one-column GridLayout, so the headings, sliders and separator
		// stack vertically in the order they are created.
		sectionComposite = new BorderedComposite(parent,SWT.NONE,14,defaultBorderColor);
		sectionComposite.setLayout(new GridLayout(1,false));

		// One GridData object is passed to all twelve sliders: fill horizontally, align to the
		// top, grab extra width but not extra height.
		final GridData sliderLayoutData = new GridData(SWT.FILL,SWT.TOP,true,false);
		// Hue and saturation each get their own LinearScale with the same -100 to 100 bounds; each
		// scale is shared by the six sliders of its group.
		final LinearScale hueRange = new LinearScale(-100.0,100.0);
		final LinearScale saturationRange = new LinearScale(-100.0,100.0);
		
		hueLabel = new Label(sectionComposite,SWT.NONE);
		hueLabel.setText("Hue");
		
		// Each slider receives a short visible label such as "Red", a full name from
		// getControlFullName for the colour and group, the zero default and the group's scale; the
		// same four steps repeat for every colour below.
		redHueSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Red",getControlFullName("Red Hue"),zeroHue,hueRange);
		redHueSlider.setStripPainter(new ImagePainter(redHueImage));
		// Registering paramListener is the only link made here between this slider and the
		// binding.
		redHueSlider.addParamListener(paramListener);
		redHueSlider.setLayoutData(sliderLayoutData);

		yellowHueSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Yellow",getControlFullName("Yellow Hue"),zeroHue,hueRange);
		yellowHueSlider.setStripPainter(new ImagePainter(yellowHueImage));
		yellowHueSlider.addParamListener(paramListener);
		yellowHueSlider.setLayoutData(sliderLayoutData);

		greenHueSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Green",getControlFullName("Green Hue"),zeroHue,hueRange);
		greenHueSlider.setStripPainter(new ImagePainter(greenHueImage));
		greenHueSlider.addParamListener(paramListener);
		greenHueSlider.setLayoutData(sliderLayoutData);

		cyanHueSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Cyan",getControlFullName("Cyan Hue"),zeroHue,hueRange);
		cyanHueSlider.setStripPainter(new ImagePainter(cyanHueImage));
		cyanHueSlider.addParamListener(paramListener);
		cyanHueSlider.setLayoutData(sliderLayoutData);

		blueHueSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Blue",getControlFullName("Blue Hue"),zeroHue,hueRange);
		blueHueSlider.setStripPainter(new ImagePainter(blueHueImage));
		blueHueSlider.addParamListener(paramListener);
		blueHueSlider.setLayoutData(sliderLayoutData);

		magentaHueSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Magenta",getControlFullName("Magenta Hue"),zeroHue,hueRange);
		magentaHueSlider.setStripPainter(new ImagePainter(magentaHueImage));
		magentaHueSlider.addParamListener(paramListener);
		magentaHueSlider.setLayoutData(sliderLayoutData);
		
		// Separator between the hue and saturation groups; its GridData sets only horizontal fill,
		// so its width follows the column width set by the sliders.
		final Label separator = new Label(sectionComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
		final GridData separatorLayoutData = new GridData();
		separatorLayoutData.horizontalAlignment = GridData.FILL;
		separator.setLayoutData(separatorLayoutData);
		
		saturationLabel = new Label(sectionComposite,SWT.NONE);
		final GridData labelLayoutData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		// A 4-pixel vertical indent puts space between the separator and the Saturation heading;
		// the Hue heading gets no layout data and keeps the defaults.
		labelLayoutData.verticalIndent = 4;
		saturationLabel.setText("Saturation");
		saturationLabel.setLayoutData(labelLayoutData);

		// The saturation sliders mirror the hue ones and differ only in label suffix, strip image,
		// default constant and scale object.
		redSaturationSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Red",getControlFullName("Red Saturation"),zeroSaturation,saturationRange);
		redSaturationSlider.setStripPainter(new ImagePainter(redSaturationImage));
		redSaturationSlider.addParamListener(paramListener);
		redSaturationSlider.setLayoutData(sliderLayoutData);

		yellowSaturationSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Yellow",getControlFullName("Yellow Saturation"),zeroSaturation,saturationRange);
		yellowSaturationSlider.setStripPainter(new ImagePainter(yellowSaturationImage));
		yellowSaturationSlider.addParamListener(paramListener);
		yellowSaturationSlider.setLayoutData(sliderLayoutData);

		greenSaturationSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Green",getControlFullName("Green Saturation"),zeroSaturation,saturationRange);
		greenSaturationSlider.setStripPainter(new ImagePainter(greenSaturationImage));
		greenSaturationSlider.addParamListener(paramListener);
		greenSaturationSlider.setLayoutData(sliderLayoutData);

		cyanSaturationSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Cyan",getControlFullName("Cyan Saturation"),zeroSaturation,saturationRange);
		cyanSaturationSlider.setStripPainter(new ImagePainter(cyanSaturationImage));
		cyanSaturationSlider.addParamListener(paramListener);
		cyanSaturationSlider.setLayoutData(sliderLayoutData);

		blueSaturationSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Blue",getControlFullName("Blue Saturation"),zeroSaturation,saturationRange);
		blueSaturationSlider.setStripPainter(new ImagePainter(blueSaturationImage));
		blueSaturationSlider.addParamListener(paramListener);
		blueSaturationSlider.setLayoutData(sliderLayoutData);
		
		magentaSaturationSlider = new ImageEditorSliderControlsComposite(sectionComposite,"Magenta",getControlFullName("Magenta Saturation"),zeroSaturation,saturationRange);
		magentaSaturationSlider.setStripPainter(new ImagePainter(magentaSaturationImage));
		magentaSaturationSlider.addParamListener(paramListener);
		magentaSaturationSlider.setLayoutData(sliderLayoutData);
		
		// Leaves the section with every slider disabled as built; in the bindings shown in this
		// package, sliders are enabled again only inside loadParameter.
		paramListener.disableControls();
	}
}
