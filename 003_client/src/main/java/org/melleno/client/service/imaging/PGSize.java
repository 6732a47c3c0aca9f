/*
 * A width and height pair with no setters. Equality and hashing cover both fields, so sizes with
 * the same dimensions are interchangeable.
 */
package org.melleno.client.service.imaging;

import org.melleno.client.common.PGAssert;

public class PGSize {
	private int width;
	private int height;
	
	public PGSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public PGSize(PGSize rhs) {
		PGAssert.assertNotNull("rhs cannot be null in copy ctor", rhs);
		this.width = rhs.width;
		this.height = rhs.height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public PGSize transpose() {
	  // Swaps the dimensions into a new object, so 250x165 becomes 165x250, and leaves the
	  // receiver unchanged.
	  return new PGSize(height, width);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Height is mixed in first, so 2x3 and 3x2 hash differently: 31*(31+3)+2=1056 versus
		// 31*(31+2)+3=1026.
		result = prime * result + height;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		PGSize other = (PGSize)obj;
		if(height != other.height) return false;
		if(width != other.width) return false;
		return true;
	}

	@Override
	public String toString() {
		return "[PGSize: " + width + "x" + height + "]";
	}
}
