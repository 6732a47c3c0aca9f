/*
 * Presents one namespace, EXIF or IPTC, of an IImageMetadata as a metadata-extractor Directory.
 * getObject finds a tag's value by id within that namespace. getDouble, getFloat and getRational
 * first try to read a string value as a fraction such as "10/3" or "1/2.5", and getRational also
 * tries a plain number, before falling back to the Directory's own conversion. The regex patterns
 * are compiled once per adapter and shared by the parsing helpers.
 */
package org.melleno.client.model.image.metadata;

import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.MetadataException;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.IImageMetadataNamespace;
import org.melleno.client.metadata.IImageMetadataTag;
import org.melleno.client.metadata.ImageMetadataNamespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An adapter to allow the metadata-extractor library
 * to display {@link IImageMetadata} in generic UI displays created for metadata-extractor
 * {@link Directory} objects.
 * 
 * Methods, parameter checking aside, are forwarded to an underlying IImageMetadata instance,
 * hence they reflect any changes made to underlying metadata.
 */
public class ImageMetadataDirectoryAdapter extends Directory {
	private Logger log = LoggerFactory.getLogger(getClass());
	
	// forwarding instance variables
	private IImageMetadataNamespace namespace;
	private IImageMetadata metadata;
	/**
	 * Only digits are allowed, so signed or spaced values such as "-1/2" do not match and take the
	 * fallback paths.
	 */
	private Pattern fractionPattern = Pattern.compile("[0-9]+/[0-9]+");
	/**
	 * Matches a fraction with a decimal denominator, e.g. "1/2.5"; parseFraction later floors that
	 * denominator to an int.
	 */
	private Pattern decimalFractionPattern = Pattern.compile("[0-9]+/[0-9]+\\.[0-9]+");
	private Pattern slashPattern = Pattern.compile("/");

	public ImageMetadataDirectoryAdapter(IImageMetadata metadata, IImageMetadataNamespace adaptedNamespace) {
		super();
		// Both arguments are checked before the namespace test, so a null argument raises the
		// parameter error rather than the unsupported-namespace one.
		PGAssert.assertNotNullParameter("imageMetadata", metadata);
		PGAssert.assertNotNullParameter("adaptedNamespace", adaptedNamespace);
		this.metadata = metadata;
		this.namespace = adaptedNamespace;
		if (!isSupportedNamespace(adaptedNamespace)) {
			throw new PGException("Namespace not supported: " + adaptedNamespace);
		}
	}

	@Override
	public String getName() {
		return null;
	}
	
	public static boolean isSupportedNamespace(IImageMetadataNamespace adaptedNamespace) {
		if (ImageMetadataNamespace.EXIF.equals(adaptedNamespace) || 
				ImageMetadataNamespace.IPTC.equals(adaptedNamespace)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds a new directory object on every call to supply its tag-name map. Any namespace other
	 * than EXIF or IPTC throws, but the constructor check already excludes those.
	 */
	protected HashMap getTagNameMap() {
		if (ImageMetadataNamespace.EXIF.equals(namespace)) {
			return new ExifDirectoryExposed().getTagNameMap();
		} else if (ImageMetadataNamespace.IPTC.equals(namespace)) {
			return new IptcDirectoryExposed().getTagNameMap();
		} else {
			throw new PGException("No tag name map for namespace: " + namespace);
		}
	}

	@Override
	public boolean containsTag(int id) {
		return metadata.containsTag(id);
	}
	
	/*
	 * Tag is read by searching the list of tags in the
	 * current namespace. If not found, null is returned. If found, the metadata
	 * is read and returned.
	 * 
	 * (non-Javadoc)
	 * @see com.drew.metadata.Directory#getObject(int)
	 */
	@Override
	public Object getObject(int tagId) {
		Object o = null;
		IImageMetadataTag[] tags;
		// Scans every tag with this id and keeps the value of the last one in the adapted
		// namespace. If no tag matches, or the list is null, the result is null.
		if ((tags = metadata.listTags(tagId)) != null) {
			for (IImageMetadataTag tag : tags) {
				if (namespace.equals(tag.getNamespace())) {
					o = metadata.getTagObjectValue(tag);
				}
			}
		}
		return o;
	}
	
	
	@Override
	public double getDouble(int tagId) throws MetadataException {
		Double value;
		double result;
		// A parsable fraction string takes precedence, e.g. "10/4" gives 2.5 here; any other value
		// is handed to super.getDouble.
		if ((value = parseDoubleValue(tagId, getObject(tagId))) != null) {
			result = value;
		} else {
			result = super.getDouble(tagId);
		}
		
		return result;
	}

	private Double parseDoubleValue(int tagId, Object valueObj) {
		Double value = null;
		Fraction fraction;
		if (valueObj instanceof String) {
			String stringValue = (String) valueObj;
			if ((fraction = parseFraction(tagId, stringValue)) != null) {
				// Divides as doubles, so "1/3" gives about 0.333. A zero denominator yields
				// Infinity, or NaN for "0/0", instead of throwing.
				value = fraction.getNumeratorAsDouble() / fraction.getDenominatorAsDouble();
			}
		}
		return value;
	}

	private Fraction parseFraction(int tagId, String stringValue) {
		Fraction fraction = null;
		// A string that matches contains exactly one slash, so split always yields two tokens.
		// Digit runs too long for an int make parseInt throw; that is logged and leaves the result
		// null.
		if (fractionPattern.matcher(stringValue).matches()) {
			String[] tokens;
			if ((tokens = slashPattern.split(stringValue)) != null && tokens.length == 2) {
				try {
					int numerator = Integer.parseInt(tokens[0]);
					int denominator = Integer.parseInt(tokens[1]);
					fraction = new Fraction(numerator, denominator);
				} catch (Exception e) {
					log.warn("Failed to parse fraction for tag: " + tagId + " value: " + stringValue, e);
				}
			}
		} else if (decimalFractionPattern.matcher(stringValue).matches()) {
			String[] tokens;
			if ((tokens = slashPattern.split(stringValue)) != null && tokens.length == 2) {
				try {
					int numerator = Integer.parseInt(tokens[0]);
					double denominatorDouble = Double.parseDouble(tokens[1]);
					// Drops the decimal part of the denominator, so "1/2.5" becomes 1/2 and
					// getDouble reads it as 0.5.
					int denominator = (int) Math.floor(denominatorDouble);
					fraction = new Fraction(numerator, denominator);
					log.debug("Parsed a \"funny\" fraction for tag " + tagId + " with value " + stringValue + " as " + fraction);
				} catch (Exception e) {
					log.warn("Failed to parse \"funny\" fraction for tag: " + tagId + " value: " + stringValue, e);
				}
			}
		}
		return fraction;
	}

	@Override
	public float getFloat(int tagId) throws MetadataException {
		Double value;
		float result;
		if ((value = parseDoubleValue(tagId, getObject(tagId))) != null) {
			// Uses the same parsing as getDouble, with the result narrowed to float.
			result = (float) value.floatValue();
		} else {
			result = super.getFloat(tagId);
		}
		
		return result;
	}

	@Override
	public Rational getRational(int tagId) throws MetadataException {
		Object valueObj = getObject(tagId);
		
		Rational rational = null;
		// Non-string values skip all parsing here and go straight to super.getRational.
		if (valueObj instanceof String) {
			String stringValue = (String) valueObj;
			Fraction fraction;
			if ((fraction = parseFraction(tagId, stringValue)) != null) {
				rational = new Rational(fraction.getNumerator(), fraction.getDenominator());
			} else {
				// A plain integer string such as "5" becomes 5/1. The double attempt below also
				// runs and sets the same result.
				try {
					int intValue = Integer.parseInt(stringValue);
					rational = new Rational(intValue, 1);
				} catch (Exception e) {
					// do nothing. either can't be parsed as an integer, or 
					// any other error - resulting in method just returning 
					// from super-class
				}
				// Decimal strings keep two decimal places. "2.75" splits into 2 and 0.75 and
				// becomes (200 + 75)/100 = 275/100. Digits past the second place are cut off, so
				// "2.756" also gives 275/100.
				try {
					Double doubleValue;
					if ((doubleValue = Double.parseDouble(stringValue)) != null) {
						int intValue = doubleValue.intValue();
						double fractionalPart = doubleValue - intValue;
						if (fractionalPart == 0.0) {
							rational = new Rational(intValue, 1);
						} else {
							int numerator = 100*intValue + (int) (fractionalPart*100);
							rational = new Rational(numerator, 100);
						}
					}
				} catch (Exception e) {
					// do nothing. either can't be parsed as a double, or 
					// any other error - resulting in method just returning 
					// from super-class
				}
			}
		}
		
		// This covers non-string values and strings that no parser accepted; super.getRational
		// then decides the result and may throw MetadataException.
		if (rational == null) {
			rational = super.getRational(tagId);
		}
		return rational;
	}

	@Override
	public Rational[] getRationalArray(int tagId) throws MetadataException {
		// Arrays bypass the string parsing and use only the Directory's own handling.
		return super.getRationalArray(tagId);
	}
}
