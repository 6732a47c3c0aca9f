/*
 * Stand-in for Sun's JAI class javax.media.jai.Interpolation, written from its callers in the
 * MelleNo client. Only the members they use; the resampling itself is done by Java 2D.
 */
package javax.media.jai;

import java.awt.image.AffineTransformOp;

/**
 * A resampling method.
 */
public class Interpolation {

	public static final int INTERP_NEAREST = 0;

	public static final int INTERP_BILINEAR = 1;

	public static final int INTERP_BICUBIC = 2;

	public static final int INTERP_BICUBIC_2 = 3;

	private final int type;

	private Interpolation(int type) {
		this.type = type;
	}

	public static Interpolation getInstance(int type) {
		if (type < INTERP_NEAREST || type > INTERP_BICUBIC_2) {
			throw new IllegalArgumentException("Unknown interpolation type: " + type);
		}
		return new Interpolation(type);
	}

	/**
	 * The Java 2D interpolation type that does this resampling.
	 */
	int getAffineTransformOpType() {
		switch (type) {
		case INTERP_NEAREST:
			return AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
		case INTERP_BILINEAR:
			return AffineTransformOp.TYPE_BILINEAR;
		default:
			return AffineTransformOp.TYPE_BICUBIC;
		}
	}
}
