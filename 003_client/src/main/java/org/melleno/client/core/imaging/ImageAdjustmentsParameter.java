/*
 * Carries every adjustment value as a nullable boxed field, where null means not set.
 * fromImageSpec starts from a copy of the shared neutral defaults and lets mergeFrom overwrite
 * them with whatever the spec's adjustments set, so its result has every field filled.
 * AdjustmentsRenderer unboxes these getters, so it needs such a fully set instance. values() lines
 * the fields up in one order that equals, hashCode and toString all rely on, and NAMES labels that
 * order; the two exposure warning flags sit outside it.
 */
package org.melleno.client.core.imaging;

import java.util.Arrays;

/**
 * The values of the image editor's adjustment controls, and the adjustments held by an
 * {@link ImageSpec}. A value that is null is not set. The exposure warning toggles are carried
 * along for the {@link ImageModsSpec} but are not adjustments of the image: they are neither
 * applied to a spec nor persisted.
 */
public class ImageAdjustmentsParameter implements IImageAdjustmentsParameter {

	/** The value of every adjustment that leaves the image unchanged. */
	private static final ImageAdjustmentsParameter DEFAULTS = createDefaults();

	/** The names of the adjustment values, in the order of {@link #values()}. */
	private static final String[] NAMES = {
		"brightness",
		"contrast",
		"saturation",
		"exposure",
		"blacks",
		"recovery",
		"temperature",
		"tint",
		"gamma",
		"highlights",
		"shadows",
		"blurSharpen",
		"hslColorRedHue",
		"hslColorRedSaturation",
		"hslColorYellowHue",
		"hslColorYellowSaturation",
		"hslColorGreenHue",
		"hslColorGreenSaturation",
		"hslColorCyanHue",
		"hslColorCyanSaturation",
		"hslColorBlueHue",
		"hslColorBlueSaturation",
		"hslColorMagentaHue",
		"hslColorMagentaSaturation",
		"hslColorRedLightness",
		"hslColorYellowLightness",
		"hslColorGreenLightness",
		"hslColorCyanLightness",
		"hslColorBlueLightness",
		"hslColorMagentaLightness",
		"grayscaleMixerEnabled",
		"grayscaleMixerRed",
		"grayscaleMixerGreen",
		"grayscaleMixerBlue",
		"grayscaleMixerRgbLinked",
		"splitToningEnabled",
		"splitToningHighlightsHue",
		"splitToningHighlightsSaturation",
		"splitToningHighlightsShadowsBalance",
		"splitToningShadowsHue",
		"splitToningShadowsSaturation",
		"splitToningMixIn",
		"vignetteAmount",
		"vignetteSize",
		"vignetteRoundness",
		"vignetteFeather" };

	/**
	 * Percent; the renderer adds a quarter of it to each tone on a 0..1 scale, so 100 lifts tones
	 * by 0.25.
	 */
	private Integer brightness;

	/**
	 * Tones are scaled around the middle by 2^(contrast/100): 100 doubles their distance from 0.5,
	 * and -100 halves it.
	 */
	private Integer contrast;

	/**
	 * Percent change of each channel's distance from luma: 50 gives 1.5 times the distance, and
	 * -100 removes all colour.
	 */
	private Integer saturation;

	/**
	 * In stops: linear light is multiplied by 2^exposure, so 1 doubles it and -1 halves it.
	 */
	private Double exposure;

	/**
	 * At 100 the black point rises to 0.2, tones below it go to 0, and the rest are stretched over
	 * 0..1.
	 */
	private Integer blacks;

	/**
	 * Percent; lowers the knee of highlight compression from 1 down to 0.5 at 100, so light above
	 * white is brought back under it.
	 */
	private Integer recovery;

	/**
	 * In Kelvin; the default 5000 is the renderer's neutral value, and any other value counts as a
	 * tone change.
	 */
	private Double temperature;

	/**
	 * The green gain becomes 2^(-tint/200): 100 lowers green to about 0.71, and -100 raises it to
	 * about 1.41.
	 */
	private Integer tint;

	/**
	 * Tones are raised to the power 1/2^(gamma/100); 100 takes the square root, lightening
	 * midtones, and -100 squares them.
	 */
	private Integer gamma;

	/**
	 * At 100 it lifts tones above the middle by up to 0.15, along a sine bump that peaks at tone
	 * 0.75 and fades to nothing at 0.5 and 1.
	 */
	private Integer highlights;

	/**
	 * Works like highlights on the lower half, peaking at tone 0.25.
	 */
	private Integer shadows;

	/**
	 * Positive values sharpen with a 3x3 unsharp mask; negative values blur with a gaussian whose
	 * sigma is 4 pixels at -100, times the render scale.
	 */
	private Integer blurSharpen;

	/**
	 * Each hue value shifts nearby hues by value/100 times 30 degrees; a hue exactly on red takes
	 * red's full value, and a hue 30 degrees away takes half of it.
	 */
	private Double hslColorRedHue;

	/**
	 * Each saturation value multiplies the saturation of nearby hues by 1 + value/100.
	 */
	private Double hslColorRedSaturation;

	private Double hslColorYellowHue;

	private Double hslColorYellowSaturation;

	private Double hslColorGreenHue;

	private Double hslColorGreenSaturation;

	private Double hslColorCyanHue;

	private Double hslColorCyanSaturation;

	private Double hslColorBlueHue;

	private Double hslColorBlueSaturation;

	private Double hslColorMagentaHue;

	private Double hslColorMagentaSaturation;

	/**
	 * Each lightness value moves lightness by value/100 times half the pixel's saturation, so pure
	 * grays are left as they are.
	 */
	private Double hslColorRedLightness;

	private Double hslColorYellowLightness;

	private Double hslColorGreenLightness;

	private Double hslColorCyanLightness;

	private Double hslColorBlueLightness;

	private Double hslColorMagentaLightness;

	/**
	 * When true, each pixel becomes a gray made from its red, green and blue weighted by the three
	 * mixer percents below.
	 */
	private Boolean grayscaleMixerEnabled;

	/**
	 * Percent weights; the defaults 30, 59 and 11 sum to 100.
	 */
	private Integer grayscaleMixerRed;

	private Integer grayscaleMixerGreen;

	private Integer grayscaleMixerBlue;

	/**
	 * Only stored, merged, compared and printed in this class.
	 */
	private Boolean grayscaleMixerRgbLinked;

	/**
	 * Split toning renders only when this is true, the mix-in is above 0, and at least one of the
	 * two saturations is above 0.
	 */
	private Boolean splitToningEnabled;

	private Double splitToningHighlightsHue;

	private Double splitToningHighlightsSaturation;

	/**
	 * Moves the luma pivot that separates shadows from highlights: 0 puts it at 0.5, and 100 puts
	 * it at 0, clamped to 0.01. Positive values therefore hand more of the image to the highlights
	 * tint.
	 */
	private Double splitToningHighlightsShadowsBalance;

	private Double splitToningShadowsHue;

	private Double splitToningShadowsSaturation;

	/**
	 * Percent of the full tint strength applied at the ends of the tonal range.
	 */
	private Double splitToningMixIn;

	/**
	 * Percent; negative values darken and positive values lighten towards the edges.
	 */
	private Double vignetteAmount;

	/**
	 * The middle of the fade lies at 0.4 + size/100, in distances where the middle of an image
	 * edge is 1.
	 */
	private Double vignetteSize;

	/**
	 * Positive values stretch the distances along the longer axis towards a circle; negative
	 * values raise the distance power above 2, squaring the shape off.
	 */
	private Double vignetteRoundness;

	/**
	 * Width of the fade as a fraction of the same distance scale, floored at 0.01.
	 */
	private Double vignetteFeather;

	/**
	 * Being transient keeps these flags out of Java serialization, and being absent from values()
	 * keeps them out of equals, hashCode and toString.
	 */
	private transient boolean underexposureWarningEnabled;

	private transient boolean overexposureWarningEnabled;


	public ImageAdjustmentsParameter() {
	}

	/**
	 * Reads the adjustments of a spec.
	 * 
	 * @param imageSpec the spec
	 * @return the adjustments of the spec, every value set: those the spec leaves unset hold
	 *         the value that leaves the image unchanged
	 */
	public static ImageAdjustmentsParameter fromImageSpec(IImageSpec imageSpec) {
		// Copying first keeps the shared DEFAULTS untouched by the merge; a spec that sets only
		// contrast to 20 yields the defaults with contrast 20.
		ImageAdjustmentsParameter result = DEFAULTS.copy();
		result.mergeFrom(ImageSpec.asImageSpec(imageSpec).getAdjustments());
		return result;
	}

	private static ImageAdjustmentsParameter createDefaults() {
		// DEFAULTS is built during class initialization, before NAMES is assigned, so nothing
		// called from here may read NAMES the way toString does.
		ImageAdjustmentsParameter defaults = new ImageAdjustmentsParameter();
		defaults.brightness = 0;
		defaults.contrast = 0;
		defaults.saturation = 0;
		defaults.exposure = 0.0;
		defaults.blacks = 0;
		defaults.recovery = 0;
		// Equals the renderer's neutral temperature, so the default counts as no change.
		defaults.temperature = 5000.0;
		defaults.tint = 0;
		defaults.gamma = 0;
		defaults.highlights = 0;
		defaults.shadows = 0;
		defaults.blurSharpen = 0;
		defaults.hslColorRedHue = 0.0;
		defaults.hslColorRedSaturation = 0.0;
		defaults.hslColorYellowHue = 0.0;
		defaults.hslColorYellowSaturation = 0.0;
		defaults.hslColorGreenHue = 0.0;
		defaults.hslColorGreenSaturation = 0.0;
		defaults.hslColorCyanHue = 0.0;
		defaults.hslColorCyanSaturation = 0.0;
		defaults.hslColorBlueHue = 0.0;
		defaults.hslColorBlueSaturation = 0.0;
		defaults.hslColorMagentaHue = 0.0;
		defaults.hslColorMagentaSaturation = 0.0;
		defaults.hslColorRedLightness = 0.0;
		defaults.hslColorYellowLightness = 0.0;
		defaults.hslColorGreenLightness = 0.0;
		defaults.hslColorCyanLightness = 0.0;
		defaults.hslColorBlueLightness = 0.0;
		defaults.hslColorMagentaLightness = 0.0;
		defaults.grayscaleMixerEnabled = false;
		defaults.grayscaleMixerRed = 30;
		defaults.grayscaleMixerGreen = 59;
		defaults.grayscaleMixerBlue = 11;
		defaults.grayscaleMixerRgbLinked = true;
		defaults.splitToningEnabled = false;
		// These split toning values have no effect until splitToningEnabled is turned on.
		defaults.splitToningHighlightsHue = 45.0;
		defaults.splitToningHighlightsSaturation = 20.0;
		defaults.splitToningHighlightsShadowsBalance = 0.0;
		defaults.splitToningShadowsHue = 27.0;
		defaults.splitToningShadowsSaturation = 23.0;
		defaults.splitToningMixIn = 50.0;
		defaults.vignetteAmount = 0.0;
		// With these defaults the vignette fade runs from 0.65 to 1.15 of the half extent, though
		// amount 0 leaves it unrendered.
		defaults.vignetteSize = 50.0;
		defaults.vignetteRoundness = 0.0;
		defaults.vignetteFeather = 50.0;
		return defaults;
	}

	/**
	 * @return a copy of this parameter
	 */
	ImageAdjustmentsParameter copy() {
		ImageAdjustmentsParameter copy = new ImageAdjustmentsParameter();
		// The copy starts with every field null, so it ends up with the same fields set and the
		// same fields unset as this one.
		copy.mergeFrom(this);
		// mergeFrom leaves the warning flags alone, so they are carried over here by hand.
		copy.underexposureWarningEnabled = underexposureWarningEnabled;
		copy.overexposureWarningEnabled = overexposureWarningEnabled;
		return copy;
	}

	/**
	 * Sets every adjustment that the other parameter sets to its value.
	 */
	void mergeFrom(ImageAdjustmentsParameter other) {
		// A null in the other parameter never clears a value here, so merging can add or overwrite
		// values but never unset them. A new field needs a check here as well as entries in
		// values(), NAMES, createDefaults and the accessors.
		if (other.brightness != null) {
			brightness = other.brightness;
		}
		if (other.contrast != null) {
			contrast = other.contrast;
		}
		if (other.saturation != null) {
			saturation = other.saturation;
		}
		if (other.exposure != null) {
			exposure = other.exposure;
		}
		if (other.blacks != null) {
			blacks = other.blacks;
		}
		if (other.recovery != null) {
			recovery = other.recovery;
		}
		if (other.temperature != null) {
			temperature = other.temperature;
		}
		if (other.tint != null) {
			tint = other.tint;
		}
		if (other.gamma != null) {
			gamma = other.gamma;
		}
		if (other.highlights != null) {
			highlights = other.highlights;
		}
		if (other.shadows != null) {
			shadows = other.shadows;
		}
		if (other.blurSharpen != null) {
			blurSharpen = other.blurSharpen;
		}
		if (other.hslColorRedHue != null) {
			hslColorRedHue = other.hslColorRedHue;
		}
		if (other.hslColorRedSaturation != null) {
			hslColorRedSaturation = other.hslColorRedSaturation;
		}
		if (other.hslColorYellowHue != null) {
			hslColorYellowHue = other.hslColorYellowHue;
		}
		if (other.hslColorYellowSaturation != null) {
			hslColorYellowSaturation = other.hslColorYellowSaturation;
		}
		if (other.hslColorGreenHue != null) {
			hslColorGreenHue = other.hslColorGreenHue;
		}
		if (other.hslColorGreenSaturation != null) {
			hslColorGreenSaturation = other.hslColorGreenSaturation;
		}
		if (other.hslColorCyanHue != null) {
			hslColorCyanHue = other.hslColorCyanHue;
		}
		if (other.hslColorCyanSaturation != null) {
			hslColorCyanSaturation = other.hslColorCyanSaturation;
		}
		if (other.hslColorBlueHue != null) {
			hslColorBlueHue = other.hslColorBlueHue;
		}
		if (other.hslColorBlueSaturation != null) {
			hslColorBlueSaturation = other.hslColorBlueSaturation;
		}
		if (other.hslColorMagentaHue != null) {
			hslColorMagentaHue = other.hslColorMagentaHue;
		}
		if (other.hslColorMagentaSaturation != null) {
			hslColorMagentaSaturation = other.hslColorMagentaSaturation;
		}
		if (other.hslColorRedLightness != null) {
			hslColorRedLightness = other.hslColorRedLightness;
		}
		if (other.hslColorYellowLightness != null) {
			hslColorYellowLightness = other.hslColorYellowLightness;
		}
		if (other.hslColorGreenLightness != null) {
			hslColorGreenLightness = other.hslColorGreenLightness;
		}
		if (other.hslColorCyanLightness != null) {
			hslColorCyanLightness = other.hslColorCyanLightness;
		}
		if (other.hslColorBlueLightness != null) {
			hslColorBlueLightness = other.hslColorBlueLightness;
		}
		if (other.hslColorMagentaLightness != null) {
			hslColorMagentaLightness = other.hslColorMagentaLightness;
		}
		if (other.grayscaleMixerEnabled != null) {
			grayscaleMixerEnabled = other.grayscaleMixerEnabled;
		}
		if (other.grayscaleMixerRed != null) {
			grayscaleMixerRed = other.grayscaleMixerRed;
		}
		if (other.grayscaleMixerGreen != null) {
			grayscaleMixerGreen = other.grayscaleMixerGreen;
		}
		if (other.grayscaleMixerBlue != null) {
			grayscaleMixerBlue = other.grayscaleMixerBlue;
		}
		if (other.grayscaleMixerRgbLinked != null) {
			grayscaleMixerRgbLinked = other.grayscaleMixerRgbLinked;
		}
		if (other.splitToningEnabled != null) {
			splitToningEnabled = other.splitToningEnabled;
		}
		if (other.splitToningHighlightsHue != null) {
			splitToningHighlightsHue = other.splitToningHighlightsHue;
		}
		if (other.splitToningHighlightsSaturation != null) {
			splitToningHighlightsSaturation = other.splitToningHighlightsSaturation;
		}
		if (other.splitToningHighlightsShadowsBalance != null) {
			splitToningHighlightsShadowsBalance = other.splitToningHighlightsShadowsBalance;
		}
		if (other.splitToningShadowsHue != null) {
			splitToningShadowsHue = other.splitToningShadowsHue;
		}
		if (other.splitToningShadowsSaturation != null) {
			splitToningShadowsSaturation = other.splitToningShadowsSaturation;
		}
		if (other.splitToningMixIn != null) {
			splitToningMixIn = other.splitToningMixIn;
		}
		if (other.vignetteAmount != null) {
			vignetteAmount = other.vignetteAmount;
		}
		if (other.vignetteSize != null) {
			vignetteSize = other.vignetteSize;
		}
		if (other.vignetteRoundness != null) {
			vignetteRoundness = other.vignetteRoundness;
		}
		if (other.vignetteFeather != null) {
			vignetteFeather = other.vignetteFeather;
		}
	}

	/**
	 * @return the adjustment values, in a fixed order
	 */
	private Object[] values() {
		// Position i must match NAMES[i] for toString. The hue and saturation pairs come before
		// the lightness values, an order that differs from the one AdjustmentsRenderer builds for
		// itself.
		return new Object[] {
			brightness,
			contrast,
			saturation,
			exposure,
			blacks,
			recovery,
			temperature,
			tint,
			gamma,
			highlights,
			shadows,
			blurSharpen,
			hslColorRedHue,
			hslColorRedSaturation,
			hslColorYellowHue,
			hslColorYellowSaturation,
			hslColorGreenHue,
			hslColorGreenSaturation,
			hslColorCyanHue,
			hslColorCyanSaturation,
			hslColorBlueHue,
			hslColorBlueSaturation,
			hslColorMagentaHue,
			hslColorMagentaSaturation,
			hslColorRedLightness,
			hslColorYellowLightness,
			hslColorGreenLightness,
			hslColorCyanLightness,
			hslColorBlueLightness,
			hslColorMagentaLightness,
			grayscaleMixerEnabled,
			grayscaleMixerRed,
			grayscaleMixerGreen,
			grayscaleMixerBlue,
			grayscaleMixerRgbLinked,
			splitToningEnabled,
			splitToningHighlightsHue,
			splitToningHighlightsSaturation,
			splitToningHighlightsShadowsBalance,
			splitToningShadowsHue,
			splitToningShadowsSaturation,
			splitToningMixIn,
			vignetteAmount,
			vignetteSize,
			vignetteRoundness,
			vignetteFeather
		};
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass rather than instanceof means an instance of a subclass never equals a plain
		// instance.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Elements are compared with equals, so an unset value differs from a set 0, and Double
		// values follow Double.equals, under which 0.0 and -0.0 are unequal.
		return Arrays.equals(values(), ((ImageAdjustmentsParameter) obj).values());
	}

	@Override
	public int hashCode() {
		// Built from the same array as equals, so equal parameters have equal hashes.
		return Arrays.hashCode(values());
	}

	@Override
	public Integer getBrightness() {
		// Returns null while unset, as does every boxed getter in this class.
		return brightness;
	}

	@Override
	public void setBrightness(int value) {
		// Setters take primitives, so once a value is set this class offers no way back to null.
		brightness = value;
	}

	@Override
	public Integer getContrast() {
		return contrast;
	}

	@Override
	public void setContrast(int value) {
		contrast = value;
	}

	@Override
	public Integer getSaturation() {
		return saturation;
	}

	@Override
	public void setSaturation(int value) {
		saturation = value;
	}

	@Override
	public Double getExposure() {
		return exposure;
	}

	@Override
	public void setExposure(double value) {
		exposure = value;
	}

	@Override
	public Integer getBlacks() {
		return blacks;
	}

	@Override
	public void setBlacks(int value) {
		blacks = value;
	}

	@Override
	public Integer getRecovery() {
		return recovery;
	}

	@Override
	public void setRecovery(int value) {
		recovery = value;
	}

	@Override
	public Double getTemperature() {
		return temperature;
	}

	@Override
	public void setTemperature(int value) {
		// Accepts whole Kelvin and stores them as a Double, matching the field and the default.
		temperature = (double) value;
	}

	@Override
	public Integer getTint() {
		return tint;
	}

	@Override
	public void setTint(int value) {
		tint = value;
	}

	@Override
	public Integer getGamma() {
		return gamma;
	}

	@Override
	public void setGamma(int value) {
		gamma = value;
	}

	@Override
	public Integer getHighlights() {
		return highlights;
	}

	public void setHighlights(int value) {
		highlights = value;
	}

	@Override
	public Integer getShadows() {
		return shadows;
	}

	public void setShadows(int value) {
		shadows = value;
	}

	@Override
	public Integer getBlurSharpen() {
		return blurSharpen;
	}

	@Override
	public void setBlurSharpen(int value) {
		blurSharpen = value;
	}

	@Override
	public Double getHslColorRedHue() {
		return hslColorRedHue;
	}

	@Override
	public void setHslColorRedHue(double value) {
		hslColorRedHue = value;
	}

	@Override
	public Double getHslColorRedSaturation() {
		return hslColorRedSaturation;
	}

	@Override
	public void setHslColorRedSaturation(double value) {
		hslColorRedSaturation = value;
	}

	@Override
	public Double getHslColorYellowHue() {
		return hslColorYellowHue;
	}

	@Override
	public void setHslColorYellowHue(double value) {
		hslColorYellowHue = value;
	}

	@Override
	public Double getHslColorYellowSaturation() {
		return hslColorYellowSaturation;
	}

	@Override
	public void setHslColorYellowSaturation(double value) {
		hslColorYellowSaturation = value;
	}

	@Override
	public Double getHslColorGreenHue() {
		return hslColorGreenHue;
	}

	@Override
	public void setHslColorGreenHue(double value) {
		hslColorGreenHue = value;
	}

	@Override
	public Double getHslColorGreenSaturation() {
		return hslColorGreenSaturation;
	}

	@Override
	public void setHslColorGreenSaturation(double value) {
		hslColorGreenSaturation = value;
	}

	@Override
	public Double getHslColorCyanHue() {
		return hslColorCyanHue;
	}

	@Override
	public void setHslColorCyanHue(double value) {
		hslColorCyanHue = value;
	}

	@Override
	public Double getHslColorCyanSaturation() {
		return hslColorCyanSaturation;
	}

	@Override
	public void setHslColorCyanSaturation(double value) {
		hslColorCyanSaturation = value;
	}

	@Override
	public Double getHslColorBlueHue() {
		return hslColorBlueHue;
	}

	@Override
	public void setHslColorBlueHue(double value) {
		hslColorBlueHue = value;
	}

	@Override
	public Double getHslColorBlueSaturation() {
		return hslColorBlueSaturation;
	}

	@Override
	public void setHslColorBlueSaturation(double value) {
		hslColorBlueSaturation = value;
	}

	@Override
	public Double getHslColorMagentaHue() {
		return hslColorMagentaHue;
	}

	@Override
	public void setHslColorMagentaHue(double value) {
		hslColorMagentaHue = value;
	}

	@Override
	public Double getHslColorMagentaSaturation() {
		return hslColorMagentaSaturation;
	}

	@Override
	public void setHslColorMagentaSaturation(double value) {
		hslColorMagentaSaturation = value;
	}

	public Double getHslColorRedLightness() {
		return hslColorRedLightness;
	}

	@Override
	public void setHslColorRedLightness(double value) {
		hslColorRedLightness = value;
	}

	public Double getHslColorYellowLightness() {
		return hslColorYellowLightness;
	}

	@Override
	public void setHslColorYellowLightness(double value) {
		hslColorYellowLightness = value;
	}

	public Double getHslColorGreenLightness() {
		return hslColorGreenLightness;
	}

	@Override
	public void setHslColorGreenLightness(double value) {
		hslColorGreenLightness = value;
	}

	public Double getHslColorCyanLightness() {
		return hslColorCyanLightness;
	}

	@Override
	public void setHslColorCyanLightness(double value) {
		hslColorCyanLightness = value;
	}

	public Double getHslColorBlueLightness() {
		return hslColorBlueLightness;
	}

	@Override
	public void setHslColorBlueLightness(double value) {
		hslColorBlueLightness = value;
	}

	public Double getHslColorMagentaLightness() {
		return hslColorMagentaLightness;
	}

	@Override
	public void setHslColorMagentaLightness(double value) {
		hslColorMagentaLightness = value;
	}

	@Override
	public Boolean getGrayscaleMixerEnabled() {
		return grayscaleMixerEnabled;
	}

	@Override
	public void setGrayscaleMixerEnabled(boolean value) {
		grayscaleMixerEnabled = value;
	}

	@Override
	public Integer getGrayscaleMixerRed() {
		return grayscaleMixerRed;
	}

	@Override
	public void setGrayscaleMixerRed(int value) {
		grayscaleMixerRed = value;
	}

	@Override
	public Integer getGrayscaleMixerGreen() {
		return grayscaleMixerGreen;
	}

	@Override
	public void setGrayscaleMixerGreen(int value) {
		grayscaleMixerGreen = value;
	}

	@Override
	public Integer getGrayscaleMixerBlue() {
		return grayscaleMixerBlue;
	}

	@Override
	public void setGrayscaleMixerBlue(int value) {
		grayscaleMixerBlue = value;
	}

	@Override
	public Boolean getGrayscaleMixerRgbLinked() {
		return grayscaleMixerRgbLinked;
	}

	@Override
	public void setGrayscaleMixerRgbLinked(boolean value) {
		grayscaleMixerRgbLinked = value;
	}

	@Override
	public Boolean isSplitToningEnabled() {
		// Returns a Boolean that is null while unset, despite the is prefix; the renderer unboxes
		// it.
		return splitToningEnabled;
	}

	@Override
	public void setSplitToningEnabled(boolean value) {
		splitToningEnabled = value;
	}

	@Override
	public Double getSplitToningHighlightsHue() {
		return splitToningHighlightsHue;
	}

	@Override
	public void setSplitToningHighlightsHue(double value) {
		splitToningHighlightsHue = value;
	}

	@Override
	public Double getSplitToningHighlightsSaturation() {
		return splitToningHighlightsSaturation;
	}

	@Override
	public void setSplitToningHighlightsSaturation(double value) {
		splitToningHighlightsSaturation = value;
	}

	@Override
	public Double getSplitToningHighlightsShadowsBalance() {
		return splitToningHighlightsShadowsBalance;
	}

	@Override
	public void setSplitToningHighlightsShadowsBalance(double value) {
		splitToningHighlightsShadowsBalance = value;
	}

	@Override
	public Double getSplitToningShadowsHue() {
		return splitToningShadowsHue;
	}

	@Override
	public void setSplitToningShadowsHue(double value) {
		splitToningShadowsHue = value;
	}

	@Override
	public Double getSplitToningShadowsSaturation() {
		return splitToningShadowsSaturation;
	}

	@Override
	public void setSplitToningShadowsSaturation(double value) {
		splitToningShadowsSaturation = value;
	}

	@Override
	public Double getSplitToningMixIn() {
		return splitToningMixIn;
	}

	@Override
	public void setSplitToningMixIn(double value) {
		splitToningMixIn = value;
	}

	@Override
	public Double getVignetteAmount() {
		return vignetteAmount;
	}

	@Override
	public void setVignetteAmount(double value) {
		vignetteAmount = value;
	}

	@Override
	public Double getVignetteSize() {
		return vignetteSize;
	}

	@Override
	public void setVignetteSize(double value) {
		vignetteSize = value;
	}

	@Override
	public Double getVignetteRoundness() {
		return vignetteRoundness;
	}

	@Override
	public void setVignetteRoundness(double value) {
		vignetteRoundness = value;
	}

	@Override
	public Double getVignetteFeather() {
		return vignetteFeather;
	}

	@Override
	public void setVignetteFeather(double value) {
		vignetteFeather = value;
	}

	@Override
	public boolean isUnderexposureWarningEnabled() {
		// DEFAULTS holds false and the merge leaves this flag alone, so an instance from
		// fromImageSpec always starts with both warnings off.
		return underexposureWarningEnabled;
	}

	@Override
	public void setUnderexposureWarningEnabled(boolean value) {
		underexposureWarningEnabled = value;
	}

	@Override
	public boolean isOverexposureWarningEnabled() {
		return overexposureWarningEnabled;
	}

	@Override
	public void setOverexposureWarningEnabled(boolean value) {
		overexposureWarningEnabled = value;
	}

	@Override
	public String toString() {
		// Lists only set values, each followed by a space: with contrast 20 alone it gives
		// adjustments [contrast=20 ].
		StringBuilder result = new StringBuilder("adjustments [");
		Object[] values = values();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				result.append(NAMES[i]).append('=').append(values[i]).append(' ');
			}
		}
		return result.append(']').toString();
	}
}
