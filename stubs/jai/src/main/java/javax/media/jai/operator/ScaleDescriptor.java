/*
 * Stand-in for Sun's JAI class javax.media.jai.operator.ScaleDescriptor, written from its callers in the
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
 * The "scale" operation: scales by (xScale, yScale), then translates by (xTrans, yTrans).
 */
public class ScaleDescriptor {

	public static RenderedOp create(RenderedImage source0, Float xScale, Float yScale, Float xTrans, Float yTrans,
			Interpolation interpolation, RenderingHints hints) {
		ParameterBlock args = new ParameterBlock();
		args.addSource(source0);
		args.add(xScale);
		args.add(yScale);
		args.add(xTrans);
		args.add(yTrans);
		args.add(interpolation);
		return JAI.create("scale", args, hints);
	}
}
