/*
 * Stand-in for Sun's JAI class javax.media.jai.operator.RotateDescriptor, written from its callers in the
 * MelleNo client. Only the members they use.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * The "rotate" operation: rotates by angle radians around (xOrigin, yOrigin). Background values
 * other than zero are not provided.
 */
public class RotateDescriptor {

	public static RenderedOp create(RenderedImage source0, Float xOrigin, Float yOrigin, Float angle,
			Interpolation interpolation, double[] backgroundValues, RenderingHints hints) {
		ParameterBlock args = new ParameterBlock();
		args.addSource(source0);
		args.add(xOrigin);
		args.add(yOrigin);
		args.add(angle);
		args.add(interpolation);
		return JAI.create("rotate", args, hints);
	}
}
