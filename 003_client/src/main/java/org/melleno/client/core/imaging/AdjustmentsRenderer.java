package org.melleno.client.core.imaging;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;

/**
 * Renders the adjustments of a spec on an RGB image. Order: white balance, exposure and
 * highlight recovery in linear light; blacks, brightness, contrast, gamma, highlights and
 * shadows as tone curves; saturation; hue, saturation and lightness per colour; the black and
 * white mixer; split toning; blur or sharpen; vignetting.
 */
final class AdjustmentsRenderer {

	/** The neutral white balance temperature of the controls, in Kelvin. */
	private static final double NEUTRAL_TEMPERATURE = 5000;

	/** The largest hue shift per colour, in degrees. */
	private static final double MAX_HUE_SHIFT = 30;

	/** The largest change of a tone by the highlights and shadows adjustments. */
	private static final double HIGHLIGHTS_SHADOWS_STRENGTH = 0.15;

	private AdjustmentsRenderer() {
	}

	/**
	 * @param a adjustments with every value set
	 * @return true if the adjustments change any pixel
	 */
	static boolean changesPixels(ImageAdjustmentsParameter a) {
		return changesTones(a) || changesColors(a) || a.getBlurSharpen() != 0 || a.getVignetteAmount() != 0;
	}

	private static boolean changesTones(ImageAdjustmentsParameter a) {
		return a.getExposure() != 0 || a.getRecovery() != 0 || a.getBlacks() != 0 || a.getBrightness() != 0
				|| a.getContrast() != 0 || a.getGamma() != 0 || a.getHighlights() != 0 || a.getShadows() != 0
				|| a.getTemperature() != NEUTRAL_TEMPERATURE || a.getTint() != 0;
	}

	private static boolean changesColors(ImageAdjustmentsParameter a) {
		return a.getSaturation() != 0 || changesHsl(a) || a.getGrayscaleMixerEnabled() || changesSplitToning(a);
	}

	private static boolean changesHsl(ImageAdjustmentsParameter a) {
		for (double value : hslValues(a)) {
			if (value != 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean changesSplitToning(ImageAdjustmentsParameter a) {
		return a.isSplitToningEnabled() && a.getSplitToningMixIn() > 0
				&& (a.getSplitToningHighlightsSaturation() > 0 || a.getSplitToningShadowsSaturation() > 0);
	}

	/**
	 * @return hue shifts, saturation changes and lightness changes of red, yellow, green, cyan,
	 *         blue and magenta, in that order
	 */
	private static double[] hslValues(ImageAdjustmentsParameter a) {
		return new double[] {
				a.getHslColorRedHue(), a.getHslColorYellowHue(), a.getHslColorGreenHue(),
				a.getHslColorCyanHue(), a.getHslColorBlueHue(), a.getHslColorMagentaHue(),
				a.getHslColorRedSaturation(), a.getHslColorYellowSaturation(), a.getHslColorGreenSaturation(),
				a.getHslColorCyanSaturation(), a.getHslColorBlueSaturation(), a.getHslColorMagentaSaturation(),
				a.getHslColorRedLightness(), a.getHslColorYellowLightness(), a.getHslColorGreenLightness(),
				a.getHslColorCyanLightness(), a.getHslColorBlueLightness(), a.getHslColorMagentaLightness() };
	}

	/**
	 * @param image an image of type TYPE_INT_RGB; it is not changed
	 * @param a adjustments with every value set
	 * @param scale the size of the image relative to the full-size processed image
	 * @return the adjusted image, the image itself if the adjustments change nothing
	 */
	static BufferedImage render(BufferedImage image, ImageAdjustmentsParameter a, double scale) {
		if (!changesPixels(a)) {
			return image;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] in = pixels(image);
		int[] out = pixels(result);
		if (changesTones(a) || changesColors(a)) {
			renderPixels(in, out, a);
		} else {
			System.arraycopy(in, 0, out, 0, in.length);
		}
		if (a.getBlurSharpen() != 0) {
			result = blurOrSharpen(result, a.getBlurSharpen(), scale);
		}
		if (a.getVignetteAmount() != 0) {
			vignette(result, a);
		}
		return result;
	}

	static int[] pixels(BufferedImage image) {
		return ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
	}

	private static void renderPixels(int[] in, int[] out, ImageAdjustmentsParameter a) {
		int[][] curves = changesTones(a) ? createToneCurves(a) : null;
		double saturation = 1 + a.getSaturation() / 100.0;
		boolean hsl = changesHsl(a);
		double[] hslValues = hslValues(a);
		boolean grayscale = a.getGrayscaleMixerEnabled();
		double mixRed = a.getGrayscaleMixerRed() / 100.0;
		double mixGreen = a.getGrayscaleMixerGreen() / 100.0;
		double mixBlue = a.getGrayscaleMixerBlue() / 100.0;
		boolean splitToning = changesSplitToning(a);
		double pivot = Math.max(0.01, Math.min(0.99, 0.5 - a.getSplitToningHighlightsShadowsBalance() / 200));
		double[] highlightsTint = splitToningTint(a.getSplitToningHighlightsHue(), a.getSplitToningHighlightsSaturation(),
				a.getSplitToningMixIn());
		double[] shadowsTint = splitToningTint(a.getSplitToningShadowsHue(), a.getSplitToningShadowsSaturation(),
				a.getSplitToningMixIn());
		double[] color = new double[3];
		for (int i = 0; i < in.length; i++) {
			int pixel = in[i];
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			if (curves != null) {
				r = curves[0][r];
				g = curves[1][g];
				b = curves[2][b];
			}
			double red = r;
			double green = g;
			double blue = b;
			if (saturation != 1) {
				double luma = luma(red, green, blue);
				red = luma + (red - luma) * saturation;
				green = luma + (green - luma) * saturation;
				blue = luma + (blue - luma) * saturation;
			}
			if (hsl) {
				color[0] = red;
				color[1] = green;
				color[2] = blue;
				adjustPerColor(color, hslValues);
				red = color[0];
				green = color[1];
				blue = color[2];
			}
			if (grayscale) {
				double gray = red * mixRed + green * mixGreen + blue * mixBlue;
				red = gray;
				green = gray;
				blue = gray;
			}
			if (splitToning) {
				double luma = clamp(luma(red, green, blue) / 255, 0, 1);
				double highlights = luma > pivot ? (luma - pivot) / (1 - pivot) : 0;
				double shadows = luma < pivot ? (pivot - luma) / pivot : 0;
				red += highlightsTint[0] * highlights + shadowsTint[0] * shadows;
				green += highlightsTint[1] * highlights + shadowsTint[1] * shadows;
				blue += highlightsTint[2] * highlights + shadowsTint[2] * shadows;
			}
			out[i] = (toByte(red) << 16) | (toByte(green) << 8) | toByte(blue);
		}
	}

	/**
	 * @return a tone curve for each of red, green and blue
	 */
	private static int[][] createToneCurves(ImageAdjustmentsParameter a) {
		double[] gains = whiteBalanceGains(a.getTemperature(), a.getTint());
		double exposure = Math.pow(2, a.getExposure());
		double recovery = a.getRecovery() / 100.0;
		double blackPoint = a.getBlacks() / 100.0 * 0.2;
		double brightness = a.getBrightness() / 100.0 * 0.25;
		double contrast = Math.pow(2, a.getContrast() / 100.0);
		double gamma = Math.pow(2, a.getGamma() / 100.0);
		double highlights = a.getHighlights() / 100.0 * HIGHLIGHTS_SHADOWS_STRENGTH;
		double shadows = a.getShadows() / 100.0 * HIGHLIGHTS_SHADOWS_STRENGTH;
		int[][] curves = new int[3][256];
		for (int channel = 0; channel < 3; channel++) {
			for (int i = 0; i < 256; i++) {
				double linear = Math.pow(i / 255.0, 2.2) * gains[channel] * exposure;
				double v = Math.pow(Math.min(1, recover(linear, recovery)), 1 / 2.2);
				v = Math.max(0, (v - blackPoint) / (1 - blackPoint));
				v += brightness;
				v = 0.5 + (v - 0.5) * contrast;
				v = Math.pow(clamp(v, 0, 1), 1 / gamma);
				if (v > 0.5) {
					v += highlights * Math.sin(2 * Math.PI * (v - 0.5));
				} else {
					v += shadows * Math.sin(2 * Math.PI * v);
				}
				curves[channel][i] = toByte(v * 255);
			}
		}
		return curves;
	}

	/**
	 * Compresses the highlights of a linear value above a knee that lowers as the recovery
	 * rises, so that values brighter than white are brought back below it.
	 */
	private static double recover(double linear, double recovery) {
		if (recovery <= 0) {
			return linear;
		}
		double knee = 1 - 0.5 * recovery;
		if (linear <= knee) {
			return linear;
		}
		return knee + (1 - knee) * (1 - Math.exp(-(linear - knee) / (1 - knee)));
	}

	/**
	 * @return the gains of red, green and blue that turn the white of light of the temperature
	 *         into the white of the neutral temperature, with the tint moving green against
	 *         magenta; green is 1 without tint
	 */
	private static double[] whiteBalanceGains(double temperature, int tint) {
		double[] neutral = kelvinToRgb(NEUTRAL_TEMPERATURE);
		double[] light = kelvinToRgb(temperature);
		double[] gains = new double[3];
		for (int i = 0; i < 3; i++) {
			gains[i] = neutral[i] / light[i];
		}
		double green = gains[1];
		gains[0] /= green;
		gains[2] /= green;
		gains[1] = Math.pow(2, -tint / 100.0 * 0.5);
		return gains;
	}

	/**
	 * @return the color of a black body of the temperature, red, green and blue in 1..255
	 *         (Tanner Helland's approximation)
	 */
	private static double[] kelvinToRgb(double kelvin) {
		double t = kelvin / 100;
		double red = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
		double green = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661 : 288.1221695283 * Math.pow(t - 60,
				-0.0755148492);
		double blue = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
		return new double[] { clamp(red, 1, 255), clamp(green, 1, 255), clamp(blue, 1, 255) };
	}

	/**
	 * Shifts the hue, saturation and lightness of a color by the changes of the six colors it
	 * lies between, each weighed by its nearness in hue.
	 */
	private static void adjustPerColor(double[] color, double[] hslValues) {
		double[] hsl = rgbToHsl(color[0] / 255, color[1] / 255, color[2] / 255);
		double hueShift = 0;
		double saturationChange = 0;
		double lightnessChange = 0;
		for (int k = 0; k < 6; k++) {
			double distance = Math.abs(hsl[0] - k * 60);
			distance = Math.min(distance, 360 - distance);
			if (distance < 60) {
				double weight = 1 - distance / 60;
				hueShift += weight * hslValues[k];
				saturationChange += weight * hslValues[6 + k];
				lightnessChange += weight * hslValues[12 + k];
			}
		}
		double hue = hsl[0] + hueShift / 100 * MAX_HUE_SHIFT;
		double saturation = clamp(hsl[1] * (1 + saturationChange / 100), 0, 1);
		double lightness = clamp(hsl[2] + lightnessChange / 100 * 0.5 * hsl[1], 0, 1);
		hslToRgb(hue, saturation, lightness, color);
		color[0] *= 255;
		color[1] *= 255;
		color[2] *= 255;
	}

	/**
	 * @return the change of red, green and blue at full strength for a split toning tint
	 */
	private static double[] splitToningTint(double hue, double saturation, double mixIn) {
		double[] tint = new double[3];
		hslToRgb(hue, saturation / 100, 0.5, tint);
		for (int i = 0; i < 3; i++) {
			tint[i] = (tint[i] - 0.5) * 255 * mixIn / 100;
		}
		return tint;
	}

	/**
	 * @return hue in degrees, saturation and lightness of a color of components 0..1
	 */
	private static double[] rgbToHsl(double r, double g, double b) {
		double max = Math.max(r, Math.max(g, b));
		double min = Math.min(r, Math.min(g, b));
		double lightness = (max + min) / 2;
		double delta = max - min;
		if (delta <= 0) {
			return new double[] { 0, 0, lightness };
		}
		double saturation = delta / (1 - Math.abs(2 * lightness - 1));
		double hue;
		if (max == r) {
			hue = 60 * (((g - b) / delta) % 6);
		} else if (max == g) {
			hue = 60 * ((b - r) / delta + 2);
		} else {
			hue = 60 * ((r - g) / delta + 4);
		}
		if (hue < 0) {
			hue += 360;
		}
		return new double[] { hue, Math.min(1, saturation), lightness };
	}

	/**
	 * Sets red, green and blue (0..1) of a hue in degrees, saturation and lightness.
	 */
	private static void hslToRgb(double hue, double saturation, double lightness, double[] rgb) {
		double chroma = (1 - Math.abs(2 * lightness - 1)) * saturation;
		double h = ((hue % 360) + 360) % 360 / 60;
		double x = chroma * (1 - Math.abs(h % 2 - 1));
		double m = lightness - chroma / 2;
		double r = 0;
		double g = 0;
		double b = 0;
		if (h < 1) {
			r = chroma;
			g = x;
		} else if (h < 2) {
			r = x;
			g = chroma;
		} else if (h < 3) {
			g = chroma;
			b = x;
		} else if (h < 4) {
			g = x;
			b = chroma;
		} else if (h < 5) {
			r = x;
			b = chroma;
		} else {
			r = chroma;
			b = x;
		}
		rgb[0] = r + m;
		rgb[1] = g + m;
		rgb[2] = b + m;
	}

	/**
	 * Sharpens (positive amount) with an unsharp mask, or blurs (negative amount) with a
	 * gaussian whose radius follows the scale. The edges are extended by copying for the purpose.
	 */
	private static BufferedImage blurOrSharpen(BufferedImage image, int amount, double scale) {
		Kernel[] kernels;
		int radius;
		if (amount > 0) {
			float a = amount / 100f * 2;
			// (1 + a) times the pixel less a times its 3x3 gaussian blur
			kernels = new Kernel[] { new Kernel(3, 3, new float[] {
					-a / 16, -a * 2 / 16, -a / 16,
					-a * 2 / 16, 1 + a - a * 4 / 16, -a * 2 / 16,
					-a / 16, -a * 2 / 16, -a / 16 }) };
			radius = 1;
		} else {
			double sigma = -amount / 100.0 * 4 * scale;
			radius = (int) Math.ceil(3 * sigma);
			if (radius < 1) {
				return image;
			}
			float[] weights = new float[2 * radius + 1];
			float sum = 0;
			for (int i = -radius; i <= radius; i++) {
				weights[i + radius] = (float) Math.exp(-i * i / (2 * sigma * sigma));
				sum += weights[i + radius];
			}
			for (int i = 0; i < weights.length; i++) {
				weights[i] /= sum;
			}
			kernels = new Kernel[] { new Kernel(weights.length, 1, weights), new Kernel(1, weights.length, weights) };
		}
		BufferedImage result = extendEdges(image, radius);
		for (Kernel kernel : kernels) {
			result = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null).filter(result, null);
		}
		BufferedImage cropped = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		cropped.getRaster().setRect(-radius, -radius, result.getRaster());
		return cropped;
	}

	/**
	 * @return the image with a border of the given width around it, copied from its edge pixels
	 */
	private static BufferedImage extendEdges(BufferedImage image, int border) {
		int width = image.getWidth();
		int height = image.getHeight();
		int extendedWidth = width + 2 * border;
		BufferedImage extended = new BufferedImage(extendedWidth, height + 2 * border, BufferedImage.TYPE_INT_RGB);
		int[] in = pixels(image);
		int[] out = pixels(extended);
		for (int y = 0; y < height + 2 * border; y++) {
			int sourceRow = Math.max(0, Math.min(height - 1, y - border)) * width;
			for (int x = 0; x < extendedWidth; x++) {
				out[y * extendedWidth + x] = in[sourceRow + Math.max(0, Math.min(width - 1, x - border))];
			}
		}
		return extended;
	}

	/**
	 * Darkens (negative amount) or lightens (positive amount) the image towards its edges.
	 */
	private static void vignette(BufferedImage image, ImageAdjustmentsParameter a) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] data = pixels(image);
		double amount = a.getVignetteAmount() / 100;
		double roundness = a.getVignetteRoundness() / 100;
		double halfWidth = width / 2.0;
		double halfHeight = height / 2.0;
		double shortHalf = Math.min(halfWidth, halfHeight);
		// Towards a circle the axes are measured alike, towards a rectangle the distance squares off
		double xFactor = roundness > 0 ? 1 + (halfWidth / shortHalf - 1) * roundness : 1;
		double yFactor = roundness > 0 ? 1 + (halfHeight / shortHalf - 1) * roundness : 1;
		double power = roundness < 0 ? 2 - roundness * 6 : 2;
		double middle = 0.4 + a.getVignetteSize() / 100;
		double transition = Math.max(0.01, a.getVignetteFeather() / 100);
		double inner = middle - transition / 2;
		double outer = middle + transition / 2;
		for (int y = 0; y < height; y++) {
			double v = Math.abs((y + 0.5 - halfHeight) / halfHeight * yFactor);
			for (int x = 0; x < width; x++) {
				double u = Math.abs((x + 0.5 - halfWidth) / halfWidth * xFactor);
				double distance = power == 2 ? Math.sqrt(u * u + v * v) : Math.pow(Math.pow(u, power)
						+ Math.pow(v, power), 1 / power);
				if (distance <= inner) {
					continue;
				}
				double t = Math.min(1, (distance - inner) / (outer - inner));
				double strength = amount * t * t * (3 - 2 * t);
				int pixel = data[y * width + x];
				int r = (pixel >> 16) & 0xff;
				int g = (pixel >> 8) & 0xff;
				int b = pixel & 0xff;
				if (strength < 0) {
					r = toByte(r * (1 + strength));
					g = toByte(g * (1 + strength));
					b = toByte(b * (1 + strength));
				} else {
					r = toByte(r + (255 - r) * strength);
					g = toByte(g + (255 - g) * strength);
					b = toByte(b + (255 - b) * strength);
				}
				data[y * width + x] = (r << 16) | (g << 8) | b;
			}
		}
	}

	private static double luma(double r, double g, double b) {
		return 0.299 * r + 0.587 * g + 0.114 * b;
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	static int toByte(double value) {
		return (int) Math.round(clamp(value, 0, 255));
	}
}
