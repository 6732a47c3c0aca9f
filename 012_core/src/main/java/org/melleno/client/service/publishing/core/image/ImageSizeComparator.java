/*
 * Orders image sizes by handing their PGSize values to a PGSizeComparator; the no-argument
 * constructor passes false for compareHeightFirst.
 */
package org.melleno.client.service.publishing.core.image;

import java.util.Comparator;

import org.melleno.client.service.imaging.PGSizeComparator;

public class ImageSizeComparator implements Comparator<IImageSize> {
	private PGSizeComparator sizeComparator;
	
	public ImageSizeComparator() {
		this(false);
	}
	
	public ImageSizeComparator(boolean compareHeightFirst) {
		this.sizeComparator = new PGSizeComparator(compareHeightFirst);
	}
	
	@Override
	public int compare(IImageSize o1, IImageSize o2) {
		// Names play no part in the order; only the PGSize values are compared.
		int ret = sizeComparator.compare(o1.getSize(), o2.getSize());
		return ret;
	}
}
