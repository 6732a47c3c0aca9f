/*
 * Stand-in for Sun's JAI class javax.media.jai.LookupTableJAI, written from its callers in the
 * MelleNo client. Only the members they use.
 */
package javax.media.jai;

import java.awt.image.ByteLookupTable;

/**
 * A single-band byte table, applied to every band of the looked-up image.
 */
public class LookupTableJAI {

	private final byte[] data;

	public LookupTableJAI(byte[] data) {
		if (data == null) {
			throw new IllegalArgumentException("The table data must not be null.");
		}
		this.data = data;
	}

	/**
	 * The table as a Java 2D lookup table; having one band, it applies to every band.
	 */
	ByteLookupTable toByteLookupTable() {
		return new ByteLookupTable(0, data);
	}
}
