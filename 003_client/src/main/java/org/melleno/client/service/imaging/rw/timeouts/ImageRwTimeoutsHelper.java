package org.melleno.client.service.imaging.rw.timeouts;

public class ImageRwTimeoutsHelper {
	private final static String multiplierProperty = "org.melleno.image_rw_timeout_multiplier";

	public ImageRwTimeoutsHelper() {
		super();
	}

	/**
	 * An absent property, unparseable text, or a value of zero or less returns defaultMultiplier.
	 * For example, "2.5" returns 2.5. The outer catch also turns a failing property lookup into
	 * the default.
	 */
	public double getMultiplierFromProperty(double defaultMultiplier) {
		double result = defaultMultiplier;
		try {
			String property = System.getProperty(multiplierProperty);
			if (property != null) {
				Double newValue = null;
				try {
					newValue = Double.parseDouble(property);
				} catch (Exception ex) {}
				if (newValue != null && newValue > 0) {
					result = newValue;
				}
			}
		} catch (Exception ex) {}
		return result;
	}
}
