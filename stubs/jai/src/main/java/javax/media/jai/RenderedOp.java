/*
 * Stand-in for Sun's JAI class javax.media.jai.RenderedOp, written from its callers in the
 * MelleNo client. Only the operations they create, computed at once with Java 2D
 * (AffineTransformOp, ColorConvertOp, LookupOp) instead of JAI's deferred tiled execution.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.LookupOp;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

/**
 * The result of an operation created through {@link JAI#create}. Tiles are 512 x 512 pixels,
 * JAI's default tile size.
 */
public class RenderedOp extends PlanarImage {

	private static final int DEFAULT_TILE_SIZE = 512;

	private static final double EPSILON = 1e-6;

	/**
	 * Only the format operation reads the hints here. JAI also applies the image layout hint to
	 * the other operations and uses the border extender hint when resampling, but this stub
	 * ignores both for scale and rotate.
	 */
	RenderedOp(String opName, ParameterBlock args, RenderingHints hints) {
		RenderedImage source = args.getRenderedSource(0);
		if (source == null) {
			throw new IllegalArgumentException(opName + ": the source image must not be null.");
		}
		BufferedImage src = pixelsOf(source);
		int srcMinX = source.getMinX();
		int srcMinY = source.getMinY();
		String name = opName.toLowerCase();
		if ("scale".equals(name)) {
			scale(src, srcMinX, srcMinY, args.getFloatParameter(0), args.getFloatParameter(1), args.getFloatParameter(2),
					args.getFloatParameter(3), (Interpolation) args.getObjectParameter(4));
		} else if ("rotate".equals(name)) {
			rotate(src, srcMinX, srcMinY, args.getFloatParameter(0), args.getFloatParameter(1), args.getFloatParameter(2),
					(Interpolation) args.getObjectParameter(3));
		} else if ("crop".equals(name)) {
			crop(src, srcMinX, srcMinY, args.getFloatParameter(0), args.getFloatParameter(1), args.getFloatParameter(2),
					args.getFloatParameter(3));
		} else if ("format".equals(name)) {
			format(src, srcMinX, srcMinY, args.getIntParameter(0), layoutOf(hints));
		} else if ("colorconvert".equals(name)) {
			colorConvert(src, srcMinX, srcMinY, (ColorModel) args.getObjectParameter(0));
		} else if ("lookup".equals(name)) {
			lookup(src, srcMinX, srcMinY, (LookupTableJAI) args.getObjectParameter(0));
		} else {
			throw new IllegalArgumentException("Operation not provided by this JAI stand-in: " + opName);
		}
	}

	private void setResult(BufferedImage result, int resultMinX, int resultMinY) {
		setPixels(result, resultMinX, resultMinY, DEFAULT_TILE_SIZE, DEFAULT_TILE_SIZE);
	}

	private static ImageLayout layoutOf(RenderingHints hints) {
		return hints == null ? null : (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
	}

	/**
	 * Scales by (sx, sy) and translates by (tx, ty). A reduction below one half is first
	 * done in halving steps, so that every source pixel counts.
	 */
	private void scale(BufferedImage src, int srcMinX, int srcMinY, float sx, float sy, float tx, float ty,
			Interpolation interpolation) {
		int dstMinX = (int) Math.ceil(srcMinX * sx + tx - 0.5);
		int dstMinY = (int) Math.ceil(srcMinY * sy + ty - 0.5);
		int dstMaxX = (int) Math.ceil((srcMinX + src.getWidth()) * sx + tx - 0.5);
		int dstMaxY = (int) Math.ceil((srcMinY + src.getHeight()) * sy + ty - 0.5);
		int width = Math.max(1, dstMaxX - dstMinX);
		int height = Math.max(1, dstMaxY - dstMinY);
		AffineTransform toDest = new AffineTransform(sx, 0, 0, sy, srcMinX * sx + tx - dstMinX, srcMinY * sy + ty - dstMinY);
		BufferedImage source = toStandardType(src);
		// JAI's scale resamples in one step with the given interpolation and has no such halving
		// pass. This loop runs only while both factors are below 0.5, so a reduction along just
		// one axis is still resampled in one step.
		while (toDest.getScaleX() < 0.5 && toDest.getScaleY() < 0.5 && source.getWidth() > 1 && source.getHeight() > 1) {
			int halfWidth = source.getWidth() / 2;
			int halfHeight = source.getHeight() / 2;
			AffineTransform half = AffineTransform.getScaleInstance((double) halfWidth / source.getWidth(),
					(double) halfHeight / source.getHeight());
			source = transform(source, half, halfWidth, halfHeight, AffineTransformOp.TYPE_BILINEAR);
			toDest.concatenate(inverse(half));
		}
		setResult(transform(source, toDest, width, height, interpolation.getAffineTransformOpType()), dstMinX, dstMinY);
	}

	/**
	 * Rotates by angle radians around (x, y); the result covers the whole rotated source, pixels
	 * outside it are zero.
	 */
	private void rotate(BufferedImage src, int srcMinX, int srcMinY, float x, float y, float angle,
			Interpolation interpolation) {
		AffineTransform rotation = AffineTransform.getRotateInstance(angle, x, y);
		Rectangle2D bounds = rotation.createTransformedShape(
				new Rectangle(srcMinX, srcMinY, src.getWidth(), src.getHeight())).getBounds2D();
		int dstMinX = (int) Math.floor(bounds.getMinX() + EPSILON);
		int dstMinY = (int) Math.floor(bounds.getMinY() + EPSILON);
		int width = Math.max(1, (int) Math.ceil(bounds.getMaxX() - EPSILON) - dstMinX);
		int height = Math.max(1, (int) Math.ceil(bounds.getMaxY() - EPSILON) - dstMinY);
		AffineTransform toDest = AffineTransform.getTranslateInstance(-dstMinX, -dstMinY);
		toDest.concatenate(rotation);
		toDest.translate(srcMinX, srcMinY);
		setResult(transform(toStandardType(src), toDest, width, height, interpolation.getAffineTransformOpType()),
				dstMinX, dstMinY);
	}

	/**
	 * Copies the rectangle (x, y, width, height), which must lie inside the source. The result
	 * keeps the coordinates of the source.
	 */
	private void crop(BufferedImage src, int srcMinX, int srcMinY, float x, float y, float width, float height) {
		Rectangle rect = new Rectangle(Math.round(x), Math.round(y), Math.round(width), Math.round(height));
		if (rect.isEmpty() || !new Rectangle(srcMinX, srcMinY, src.getWidth(), src.getHeight()).contains(rect)) {
			throw new IllegalArgumentException("Crop - The rectangular crop area must not be outside the image: " + rect);
		}
		BufferedImage part = src.getSubimage(rect.x - srcMinX, rect.y - srcMinY, rect.width, rect.height);
		WritableRaster raster = part.getRaster().createCompatibleWritableRaster(rect.width, rect.height);
		raster.setRect(part.getRaster());
		ColorModel cm = src.getColorModel();
		setResult(new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null), rect.x, rect.y);
	}

	/**
	 * Copies the pixels into the sample model and color model of the layout, or into the given
	 * data type when the layout names no sample model.
	 */
	private void format(BufferedImage src, int srcMinX, int srcMinY, int dataType, ImageLayout layout) {
		int width = src.getWidth();
		int height = src.getHeight();
		int numBands = src.getRaster().getNumBands();
		SampleModel sampleModel = layout == null ? null : layout.getSampleModel(null);
		if (sampleModel == null) {
			int[] offsets = new int[numBands];
			for (int i = 0; i < numBands; i++) {
				offsets[i] = i;
			}
			sampleModel = new PixelInterleavedSampleModel(dataType, width, height, numBands, width * numBands, offsets);
		}
		sampleModel = sampleModel.createCompatibleSampleModel(width, height);
		ColorModel cm = layout == null ? null : layout.getColorModel(null);
		if (cm == null || !cm.isCompatibleSampleModel(sampleModel)) {
			cm = colorModelFor(sampleModel, src.getColorModel());
		}
		WritableRaster raster = Raster.createWritableRaster(sampleModel, null);
		BufferedImage result = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
		if (sameSampleSizes(src.getSampleModel(), sampleModel)) {
			raster.setRect(src.getRaster());
		} else {
			// When the sample sizes differ, drawImage converts the values through the two color
			// models, scaling them to the new range. JAI's format instead casts each sample and
			// clamps it, so the two give different pixels, for example when going from 16 to 8
			// bits per sample.
			Graphics2D g = result.createGraphics();
			g.drawImage(src, 0, 0, null);
			g.dispose();
		}
		setResult(result, srcMinX, srcMinY);
	}

	/**
	 * Converts the pixels into the color space of the given color model.
	 */
	private void colorConvert(BufferedImage src, int srcMinX, int srcMinY, ColorModel cm) {
		WritableRaster raster = cm.createCompatibleWritableRaster(src.getWidth(), src.getHeight());
		BufferedImage result = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
		new ColorConvertOp(null).filter(src, result);
		setResult(result, srcMinX, srcMinY);
	}

	/**
	 * Passes every sample of every band through the byte table; the result has 8 bits per sample.
	 */
	private void lookup(BufferedImage src, int srcMinX, int srcMinY, LookupTableJAI table) {
		ColorModel srcCm = src.getColorModel();
		ColorModel cm = new ComponentColorModel(srcCm.getColorSpace(), srcCm.hasAlpha(), false, srcCm.getTransparency(),
				DataBuffer.TYPE_BYTE);
		WritableRaster raster = cm.createCompatibleWritableRaster(src.getWidth(), src.getHeight());
		new LookupOp(table.toByteLookupTable(), null).filter(src.getRaster(), raster);
		setResult(new BufferedImage(cm, raster, false, null), srcMinX, srcMinY);
	}

	private static boolean sameSampleSizes(SampleModel a, SampleModel b) {
		if (a.getNumBands() != b.getNumBands()) {
			return false;
		}
		for (int i = 0; i < a.getNumBands(); i++) {
			if (a.getSampleSize(i) != b.getSampleSize(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A color model that fits the sample model, in the color space of the source.
	 */
	private static ColorModel colorModelFor(SampleModel sampleModel, ColorModel sourceCm) {
		if (sampleModel instanceof SinglePixelPackedSampleModel) {
			int[] masks = ((SinglePixelPackedSampleModel) sampleModel).getBitMasks();
			int bits = 0;
			for (int i = 0; i < sampleModel.getNumBands(); i++) {
				bits += sampleModel.getSampleSize(i);
			}
			return new DirectColorModel(bits, masks[0], masks[1], masks[2], masks.length > 3 ? masks[3] : 0);
		}
		int numBands = sampleModel.getNumBands();
		ColorSpace cs = sourceCm.getColorSpace();
		if (cs.getNumComponents() > numBands) {
			cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		} else if (cs.getNumComponents() + 1 < numBands) {
			cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		}
		boolean hasAlpha = numBands > cs.getNumComponents();
		return new ComponentColorModel(cs, hasAlpha, false, hasAlpha ? ColorModel.TRANSLUCENT : ColorModel.OPAQUE,
				sampleModel.getDataType());
	}

	/**
	 * The image itself when Java 2D transforms it as it is, else an (A)RGB copy.
	 */
	private static BufferedImage toStandardType(BufferedImage image) {
		if (image.getType() != BufferedImage.TYPE_CUSTOM && !(image.getColorModel() instanceof IndexColorModel)) {
			return image;
		}
		int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = copy.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}

	private static BufferedImage transform(BufferedImage src, AffineTransform transform, int width, int height,
			int interpolationType) {
		ColorModel cm = src.getColorModel();
		WritableRaster raster = src.getRaster().createCompatibleWritableRaster(width, height);
		BufferedImage dst = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
		new AffineTransformOp(transform, interpolationType).filter(src, dst);
		return dst;
	}

	private static AffineTransform inverse(AffineTransform transform) {
		try {
			return transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalArgumentException("Scale factors must not be zero.", e);
		}
	}
}
