/*
 * Stand-in for Sun's JAI class javax.media.jai.operator.CropDescriptor, written from its callers in the
 * MelleNo client. Only the members they use.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * The "crop" operation: the part of the source inside (x, y, width, height).
 */
public class CropDescriptor {

	public static RenderedOp create(RenderedImage source0, Float x, Float y, Float width, Float height,
			RenderingHints hints) {
		ParameterBlock args = new ParameterBlock();
		args.addSource(source0);
		args.add(x);
		args.add(y);
		args.add(width);
		args.add(height);
		return JAI.create("crop", args, hints);
	}
}
