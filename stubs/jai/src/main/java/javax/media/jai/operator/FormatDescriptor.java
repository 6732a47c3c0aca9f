/*
 * Stand-in for Sun's JAI class javax.media.jai.operator.FormatDescriptor, written from its callers in the
 * MelleNo client. Only the members they use.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * The "format" operation: the source in another data type, or in the sample model and color
 * model of the JAI.KEY_IMAGE_LAYOUT hint.
 */
public class FormatDescriptor {

	public static RenderedOp create(RenderedImage source0, Integer dataType, RenderingHints hints) {
		ParameterBlock args = new ParameterBlock();
		args.addSource(source0);
		args.add(dataType);
		return JAI.create("format", args, hints);
	}
}
