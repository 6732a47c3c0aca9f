package org.melleno.client.core.imaging;

/**
 * The values of the image editor's adjustment controls. A value that is null was not set by
 * the controls; applying the parameter to a spec leaves such adjustments as they are.
 * Use {@link ImageAdjustmentsParameter#fromImageSpec(IImageSpec)} to read the adjustments of a
 * spec, every value then set.
 */
public interface IImageAdjustmentsParameter {

	/**
	 * @return the brightness, -100..100 (0: unchanged), null if not set
	 */
	Integer getBrightness();

	/**
	 * @param value the brightness, -100..100 (0: unchanged)
	 */
	void setBrightness(int value);

	/**
	 * @return the contrast, -100..100 (0: unchanged), null if not set
	 */
	Integer getContrast();

	/**
	 * @param value the contrast, -100..100 (0: unchanged)
	 */
	void setContrast(int value);

	/**
	 * @return the saturation of all colours, -100..100 (0: unchanged, -100: grey), null if not set
	 */
	Integer getSaturation();

	/**
	 * @param value the saturation of all colours, -100..100 (0: unchanged, -100: grey)
	 */
	void setSaturation(int value);

	/**
	 * @return the exposure in stops (EV), -4..4 (0: unchanged), null if not set
	 */
	Double getExposure();

	/**
	 * @param value the exposure in stops (EV), -4..4 (0: unchanged)
	 */
	void setExposure(double value);

	/**
	 * @return the black point, 0..100 (0: unchanged); higher clips more shadows to black, null if not set
	 */
	Integer getBlacks();

	/**
	 * @param value the black point, 0..100 (0: unchanged); higher clips more shadows to black
	 */
	void setBlacks(int value);

	/**
	 * @return the highlight recovery, 0..100 (0: unchanged); higher compresses more highlights, null if not set
	 */
	Integer getRecovery();

	/**
	 * @param value the highlight recovery, 0..100 (0: unchanged); higher compresses more highlights
	 */
	void setRecovery(int value);

	/**
	 * @return the white balance temperature in Kelvin, 2500..10000 (5000: unchanged); lower is cooler, null if not set
	 */
	Double getTemperature();

	/**
	 * @param value the white balance temperature in Kelvin, 2500..10000 (5000: unchanged); lower is cooler
	 */
	void setTemperature(int value);

	/**
	 * @return the white balance tint, -100..100 (0: unchanged); positive towards magenta, negative towards green, null if not set
	 */
	Integer getTint();

	/**
	 * @param value the white balance tint, -100..100 (0: unchanged); positive towards magenta, negative towards green
	 */
	void setTint(int value);

	/**
	 * @return the gamma, -100..100 (0: unchanged); positive brightens the midtones, null if not set
	 */
	Integer getGamma();

	/**
	 * @param value the gamma, -100..100 (0: unchanged); positive brightens the midtones
	 */
	void setGamma(int value);

	/**
	 * @return the highlights, -100..100 (0: unchanged); positive brightens the bright tones, null if not set
	 */
	Integer getHighlights();

	/**
	 * @return the shadows, -100..100 (0: unchanged); positive brightens the dark tones, null if not set
	 */
	Integer getShadows();

	/**
	 * @return the blur (negative) or sharpen (positive), -100..100 (0: unchanged), null if not set
	 */
	Integer getBlurSharpen();

	/**
	 * @param value the blur (negative) or sharpen (positive), -100..100 (0: unchanged)
	 */
	void setBlurSharpen(int value);

	/**
	 * @return the hue shift of the red colours, -100..100 (0: unchanged; 100 turns them 30 degrees), null if not set
	 */
	Double getHslColorRedHue();

	/**
	 * @param value the hue shift of the red colours, -100..100 (0: unchanged; 100 turns them 30 degrees)
	 */
	void setHslColorRedHue(double value);

	/**
	 * @return the saturation change of the red colours, -100..100 (0: unchanged), null if not set
	 */
	Double getHslColorRedSaturation();

	/**
	 * @param value the saturation change of the red colours, -100..100 (0: unchanged)
	 */
	void setHslColorRedSaturation(double value);

	/**
	 * @return the hue shift of the yellow colours, -100..100 (0: unchanged; 100 turns them 30 degrees), null if not set
	 */
	Double getHslColorYellowHue();

	/**
	 * @param value the hue shift of the yellow colours, -100..100 (0: unchanged; 100 turns them 30 degrees)
	 */
	void setHslColorYellowHue(double value);

	/**
	 * @return the saturation change of the yellow colours, -100..100 (0: unchanged), null if not set
	 */
	Double getHslColorYellowSaturation();

	/**
	 * @param value the saturation change of the yellow colours, -100..100 (0: unchanged)
	 */
	void setHslColorYellowSaturation(double value);

	/**
	 * @return the hue shift of the green colours, -100..100 (0: unchanged; 100 turns them 30 degrees), null if not set
	 */
	Double getHslColorGreenHue();

	/**
	 * @param value the hue shift of the green colours, -100..100 (0: unchanged; 100 turns them 30 degrees)
	 */
	void setHslColorGreenHue(double value);

	/**
	 * @return the saturation change of the green colours, -100..100 (0: unchanged), null if not set
	 */
	Double getHslColorGreenSaturation();

	/**
	 * @param value the saturation change of the green colours, -100..100 (0: unchanged)
	 */
	void setHslColorGreenSaturation(double value);

	/**
	 * @return the hue shift of the cyan colours, -100..100 (0: unchanged; 100 turns them 30 degrees), null if not set
	 */
	Double getHslColorCyanHue();

	/**
	 * @param value the hue shift of the cyan colours, -100..100 (0: unchanged; 100 turns them 30 degrees)
	 */
	void setHslColorCyanHue(double value);

	/**
	 * @return the saturation change of the cyan colours, -100..100 (0: unchanged), null if not set
	 */
	Double getHslColorCyanSaturation();

	/**
	 * @param value the saturation change of the cyan colours, -100..100 (0: unchanged)
	 */
	void setHslColorCyanSaturation(double value);

	/**
	 * @return the hue shift of the blue colours, -100..100 (0: unchanged; 100 turns them 30 degrees), null if not set
	 */
	Double getHslColorBlueHue();

	/**
	 * @param value the hue shift of the blue colours, -100..100 (0: unchanged; 100 turns them 30 degrees)
	 */
	void setHslColorBlueHue(double value);

	/**
	 * @return the saturation change of the blue colours, -100..100 (0: unchanged), null if not set
	 */
	Double getHslColorBlueSaturation();

	/**
	 * @param value the saturation change of the blue colours, -100..100 (0: unchanged)
	 */
	void setHslColorBlueSaturation(double value);

	/**
	 * @return the hue shift of the magenta colours, -100..100 (0: unchanged; 100 turns them 30 degrees), null if not set
	 */
	Double getHslColorMagentaHue();

	/**
	 * @param value the hue shift of the magenta colours, -100..100 (0: unchanged; 100 turns them 30 degrees)
	 */
	void setHslColorMagentaHue(double value);

	/**
	 * @return the saturation change of the magenta colours, -100..100 (0: unchanged), null if not set
	 */
	Double getHslColorMagentaSaturation();

	/**
	 * @param value the saturation change of the magenta colours, -100..100 (0: unchanged)
	 */
	void setHslColorMagentaSaturation(double value);

	/**
	 * @param value the lightness change of the red colours, -100..100 (0: unchanged)
	 */
	void setHslColorRedLightness(double value);

	/**
	 * @param value the lightness change of the yellow colours, -100..100 (0: unchanged)
	 */
	void setHslColorYellowLightness(double value);

	/**
	 * @param value the lightness change of the green colours, -100..100 (0: unchanged)
	 */
	void setHslColorGreenLightness(double value);

	/**
	 * @param value the lightness change of the cyan colours, -100..100 (0: unchanged)
	 */
	void setHslColorCyanLightness(double value);

	/**
	 * @param value the lightness change of the blue colours, -100..100 (0: unchanged)
	 */
	void setHslColorBlueLightness(double value);

	/**
	 * @param value the lightness change of the magenta colours, -100..100 (0: unchanged)
	 */
	void setHslColorMagentaLightness(double value);

	/**
	 * @return the whether the black and white mixer turns the image grey, null if not set
	 */
	Boolean getGrayscaleMixerEnabled();

	/**
	 * @param value the whether the black and white mixer turns the image grey
	 */
	void setGrayscaleMixerEnabled(boolean value);

	/**
	 * @return the share of red in the grey of the black and white mixer, in percent (30 by default), null if not set
	 */
	Integer getGrayscaleMixerRed();

	/**
	 * @param value the share of red in the grey of the black and white mixer, in percent (30 by default)
	 */
	void setGrayscaleMixerRed(int value);

	/**
	 * @return the share of green in the grey of the black and white mixer, in percent (59 by default), null if not set
	 */
	Integer getGrayscaleMixerGreen();

	/**
	 * @param value the share of green in the grey of the black and white mixer, in percent (59 by default)
	 */
	void setGrayscaleMixerGreen(int value);

	/**
	 * @return the share of blue in the grey of the black and white mixer, in percent (11 by default), null if not set
	 */
	Integer getGrayscaleMixerBlue();

	/**
	 * @param value the share of blue in the grey of the black and white mixer, in percent (11 by default)
	 */
	void setGrayscaleMixerBlue(int value);

	/**
	 * @return the whether the mixer's shares are linked to keep their sum, null if not set
	 */
	Boolean getGrayscaleMixerRgbLinked();

	/**
	 * @param value the whether the mixer's shares are linked to keep their sum
	 */
	void setGrayscaleMixerRgbLinked(boolean value);

	/**
	 * @return the whether split toning tints the highlights and shadows, null if not set
	 */
	Boolean isSplitToningEnabled();

	/**
	 * @param value the whether split toning tints the highlights and shadows
	 */
	void setSplitToningEnabled(boolean value);

	/**
	 * @return the hue of the highlights tint, 0..360 degrees, null if not set
	 */
	Double getSplitToningHighlightsHue();

	/**
	 * @param value the hue of the highlights tint, 0..360 degrees
	 */
	void setSplitToningHighlightsHue(double value);

	/**
	 * @return the saturation of the highlights tint, 0..100, null if not set
	 */
	Double getSplitToningHighlightsSaturation();

	/**
	 * @param value the saturation of the highlights tint, 0..100
	 */
	void setSplitToningHighlightsSaturation(double value);

	/**
	 * @return the balance between highlights and shadows tint, -100..100 (positive favours the highlights), null if not set
	 */
	Double getSplitToningHighlightsShadowsBalance();

	/**
	 * @param value the balance between highlights and shadows tint, -100..100 (positive favours the highlights)
	 */
	void setSplitToningHighlightsShadowsBalance(double value);

	/**
	 * @return the hue of the shadows tint, 0..360 degrees, null if not set
	 */
	Double getSplitToningShadowsHue();

	/**
	 * @param value the hue of the shadows tint, 0..360 degrees
	 */
	void setSplitToningShadowsHue(double value);

	/**
	 * @return the saturation of the shadows tint, 0..100, null if not set
	 */
	Double getSplitToningShadowsSaturation();

	/**
	 * @param value the saturation of the shadows tint, 0..100
	 */
	void setSplitToningShadowsSaturation(double value);

	/**
	 * @return the strength of the split toning tints, 0..100, null if not set
	 */
	Double getSplitToningMixIn();

	/**
	 * @param value the strength of the split toning tints, 0..100
	 */
	void setSplitToningMixIn(double value);

	/**
	 * @return the vignetting amount, -100..100 (0: none; negative darkens, positive lightens the edges), null if not set
	 */
	Double getVignetteAmount();

	/**
	 * @param value the vignetting amount, -100..100 (0: none; negative darkens, positive lightens the edges)
	 */
	void setVignetteAmount(double value);

	/**
	 * @return the vignetting extent, 0..100; larger leaves more of the centre untouched, null if not set
	 */
	Double getVignetteSize();

	/**
	 * @param value the vignetting extent, 0..100; larger leaves more of the centre untouched
	 */
	void setVignetteSize(double value);

	/**
	 * @return the vignetting roundness, -100..100 (0: ellipse of the image's proportions, 100: circle, negative: towards a rectangle), null if not set
	 */
	Double getVignetteRoundness();

	/**
	 * @param value the vignetting roundness, -100..100 (0: ellipse of the image's proportions, 100: circle, negative: towards a rectangle)
	 */
	void setVignetteRoundness(double value);

	/**
	 * @return the vignetting transition, 0..100; larger fades more gradually, null if not set
	 */
	Double getVignetteFeather();

	/**
	 * @param value the vignetting transition, 0..100; larger fades more gradually
	 */
	void setVignetteFeather(double value);

	/**
	 * @return the whether black clipped pixels are marked (a display modification, not an edit)
	 */
	boolean isUnderexposureWarningEnabled();

	/**
	 * @param value the whether black clipped pixels are marked (a display modification, not an edit)
	 */
	void setUnderexposureWarningEnabled(boolean value);

	/**
	 * @return the whether white clipped pixels are marked (a display modification, not an edit)
	 */
	boolean isOverexposureWarningEnabled();

	/**
	 * @param value the whether white clipped pixels are marked (a display modification, not an edit)
	 */
	void setOverexposureWarningEnabled(boolean value);
}
