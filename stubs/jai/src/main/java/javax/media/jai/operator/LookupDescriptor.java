/*
 * Stand-in for Sun's JAI class javax.media.jai.operator.LookupDescriptor, written from its callers in the
 * MelleNo client. Only the members they use.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.RenderedOp;

/**
 * The "lookup" operation: every sample passed through the table.
 */
public class LookupDescriptor {

	public static RenderedOp create(RenderedImage source0, LookupTableJAI table, RenderingHints hints) {
		ParameterBlock args = new ParameterBlock();
		args.addSource(source0);
		args.add(table);
		return JAI.create("lookup", args, hints);
	}
}
