/*
 * Stand-in for Sun's JAI class javax.media.jai.operator.ColorConvertDescriptor, written from its callers in the
 * MelleNo client. Only the members they use.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * The "colorconvert" operation: the source converted to the color space of the color model.
 */
public class ColorConvertDescriptor {

	public static RenderedOp create(RenderedImage source0, ColorModel colorModel, RenderingHints hints) {
		ParameterBlock args = new ParameterBlock();
		args.addSource(source0);
		args.add(colorModel);
		return JAI.create("colorconvert", args, hints);
	}
}
