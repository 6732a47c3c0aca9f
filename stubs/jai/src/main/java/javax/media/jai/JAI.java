/*
 * Stand-in for Sun's JAI class javax.media.jai.JAI, written from its callers in the MelleNo
 * client. Only the members they use; the operations are those the callers create.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;

/**
 * Creates operations by name: "scale", "crop", "rotate", "format", "colorconvert" and "lookup".
 */
public final class JAI {

	public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new HintKey(101, ImageLayout.class);

	public static final RenderingHints.Key KEY_BORDER_EXTENDER = new HintKey(111, BorderExtender.class);

	private JAI() {
	}

	/**
	 * Creates the named operation on the sources and parameters of the block. The result is
	 * computed at once.
	 */
	public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
		return new RenderedOp(opName, args, hints);
	}

	private static final class HintKey extends RenderingHints.Key {

		private final Class<?> valueClass;

		HintKey(int privateKey, Class<?> valueClass) {
			super(privateKey);
			this.valueClass = valueClass;
		}

		@Override
		public boolean isCompatibleValue(Object value) {
			return valueClass.isInstance(value);
		}
	}
}
