/*
 * Holds an optional maximum width and height for resizing, where NoConstraint (-1) or any value of
 * zero or below means that side is free. Value equality makes two specs with the same numbers
 * interchangeable as map keys or set members.
 */
package org.melleno.client.service.publishing;

public class ResizeSpec {
	public static final int NoConstraint = -1;
	private int width = NoConstraint, height = NoConstraint;
	
	public ResizeSpec(int width, int height){
		this.width = width;
		this.height = height;
	}
	
	public int getConstrainedWidth(){return width;}
	public int getConstrainedHeight(){return height;}
	
	/**
	 * A width of 0 also counts as unconstrained, because only positive values pass.
	 */
	public boolean isConstrainedWidth(){
		return width != NoConstraint && width > 0;
	}
	
	public boolean isConstrainedHeight(){
		return height != NoConstraint && height > 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For width 2 and height 3 this gives 31 * (31 + 3) + 2 = 1056.
		result = prime * result + height;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResizeSpec other = (ResizeSpec) obj;
		if (height != other.height)
			return false;
		if (width != other.width)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("Resize");
		sb.append(" width: ").append(width);
		sb.append(" height: ").append(height);
		// Appends Object's class-name-and-identity-hash form, so two equal specs still print
		// differently.
		sb.append("  ").append(super.toString());
		return sb.toString();
	}

}
