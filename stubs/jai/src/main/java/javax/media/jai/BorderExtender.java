/*
 * Stand-in for Sun's JAI class javax.media.jai.BorderExtender, written from its callers in the
 * MelleNo client. Only the members they use: the callers ask for type 1, extending the border
 * by copying the edge pixels, which is what Java 2D's resampling does at the image edges.
 */
package javax.media.jai;

/**
 * How an operation reads pixels beyond the edges of its source.
 */
public class BorderExtender {

	public static final int BORDER_COPY = 1;

	private BorderExtender() {
	}

	public static BorderExtender createInstance(int extenderType) {
		if (extenderType != BORDER_COPY) {
			throw new IllegalArgumentException("Unsupported border extender type: " + extenderType);
		}
		return new BorderExtender();
	}
}
