/*
 * Turns ExifTool's RDF/XML output into ImageMetadata objects. parseMetadata reads the first
 * rdf:Description of a single-file run and copies a fixed list of Exif and Composite tags.
 * parseImportMetadataBatch walks every rdf:Description of a batch run, keys each by its rdf:about
 * path and copies only orientation and original date. Both go through extractUntypedMetadataTag
 * and extractDateMetadataTag, which find the first matching element via extractTextContent. Errors
 * are logged rather than thrown, so callers get partial or empty results instead of exceptions.
 */
package org.melleno.client.service.exiftool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.IImageMetadataTag;
import org.melleno.client.metadata.ImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.melleno.client.metadata.ImageMetadataExifToolCompositeTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ExifToolOutputParser {

	private Logger log;

	public ExifToolOutputParser() {
		this.log = LoggerFactory.getLogger(this.getClass());
	}

	/**
	 * Never returns null: output that is empty, malformed or has no rdf:Description gives an empty
	 * ImageMetadata, and each tag missing from the XML is simply left out.
	 */
	public IImageMetadata parseMetadata(String exifToolOutput) {

		ImageMetadata rv = new ImageMetadata();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// Lookups below use full prefixed names such as rdf:Description and ExifIFD:FNumber,
			// matched against each element's qualified tag name.
			Document document = docBuilder.parse(new InputSource(new StringReader(exifToolOutput)));

			Element docElement = document.getDocumentElement();
			if (docElement == null) {
				return rv;
			}
			// Only the first description is used; any further ones are ignored.
			NodeList elementNodeList = docElement.getElementsByTagName("rdf:Description");
			if (elementNodeList == null) {
				return rv;
			}
			if (elementNodeList.getLength() == 0) {
				return rv;
			}
			Node item = elementNodeList.item(0);
			if (item == null) {
				return rv;
			}
			if (!(item instanceof Element)) {
				return rv;
			}
			Element descriptionElement = (Element) item;

			// The element names carry ExifTool group prefixes (ExifIFD, IFD0, Composite), not the
			// -Exif: prefix used on the command line, so each name here must match how the tag is
			// written in the XML.
			extractUntypedMetadataTag(ImageMetadataExifTag.EXPOSURE_TIME, "ExifIFD:ExposureTime", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.F_NUMBER, "ExifIFD:FNumber", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.EXPOSURE_BIAS_VALUE, "ExifIFD:ExposureCompensation", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.FOCAL_LENGTH, "ExifIFD:FocalLength", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.ISO_SPEED_RATINGS, "ExifIFD:ISO", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.FLASH, "ExifIFD:Flash", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.EXPOSURE_PROGRAM, "ExifIFD:ExposureProgram", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.METERING_MODE, "ExifIFD:MeteringMode", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.MAKE, "IFD0:Make", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifTag.MODEL, "IFD0:Model", descriptionElement, rv);
			// Because the command requests Orientation#, this text is the numeric code.
			extractUntypedMetadataTag(ImageMetadataExifTag.ORIENTATION, "IFD0:Orientation", descriptionElement, rv);

			extractUntypedMetadataTag(ImageMetadataExifToolCompositeTag.LENS, "Composite:Lens", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifToolCompositeTag.LENS_ID, "Composite:LensID", descriptionElement, rv);
			extractUntypedMetadataTag(ImageMetadataExifToolCompositeTag.LENS_SPEC, "Composite:LensSpec", descriptionElement, rv);

			// The date is stored as both its raw text and a parsed Date; a value that fails to
			// parse is left out.
			extractDateMetadataTag(ImageMetadataExifTag.DATE_TIME_ORIGINAL, "ExifIFD:DateTimeOriginal", descriptionElement, rv);

		}
		catch (Exception e) {
			log.error("Couldn't parse ExifTool XML output. Cause: " + e, e);
		}

		return rv;
	}

	/**
	 * Returns null when the document has no root element. Otherwise it returns a batch, which is
	 * empty if parsing fails. A failure on one description is logged and skipped, so the other
	 * files still get metadata.
	 */
	public ExifToolImportMetadataBatch parseImportMetadataBatch(ByteArrayInputStream stream) {
		ExifToolImportMetadataBatch rv = new ExifToolImportMetadataBatch();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document document = docBuilder.parse(new InputSource(stream));
			Element docElement = document.getDocumentElement();
			if (docElement == null) {
				return null;
			}

			NodeList descriptionNodes = docElement.getElementsByTagName("rdf:Description");

			for (int i = 0; i < descriptionNodes.getLength(); i++) {
				try {
					Node descriptionNode = descriptionNodes.item(i);
					if (descriptionNode instanceof Element) {
						Element descriptionElement = (Element) descriptionNode;
						NamedNodeMap attributes = descriptionElement.getAttributes();
						Node filePathNode = attributes.getNamedItem("rdf:about");
						if (filePathNode != null) {
							String filePath = filePathNode.getTextContent();
							if (filePath != null) {
								// The path is converted to the platform separator so keys can
								// match the absolute paths sent in the input stream; on Windows a
								// path written with forward slashes would otherwise not be found
								// by getMetadata.
								filePath = filePath.replace('/', File.separatorChar);
								ImageMetadata metadata = new ImageMetadata();
								extractUntypedMetadataTag(ImageMetadataExifTag.ORIENTATION, "IFD0:Orientation", descriptionElement, metadata);
								extractDateMetadataTag(ImageMetadataExifTag.DATE_TIME_ORIGINAL, "ExifIFD:DateTimeOriginal", descriptionElement, metadata);
								rv.addMetadata(filePath, metadata);
							}
						}
					}
				}
				catch (Exception e) {
					log.warn("Failed to parse bulk metadata for one of the image files. Cause: " + e, e);
				}
			}

		}
		catch (Exception e) {
			log.error("Couldn't parse ExifTool XML output. Cause: " + e, e);
		}

		return rv;
	}

	/**
	 * Stores the element text as both the raw form and the value. A missing element adds nothing,
	 * and any other failure is logged so the remaining tags are still read.
	 */
	private void extractUntypedMetadataTag(IImageMetadataTag metadataTag, String elementTagName, Element descriptionElement, ImageMetadata rv) {
		try {
			String textContent = extractTextContent(elementTagName, descriptionElement);
			if (textContent == null) {
				return;
			}
			rv.add(metadataTag, textContent, textContent);
		}
		catch (Exception e) {
			log.warn("Failed to extract " + metadataTag + " metadata value. Cause: " + e, e);
		}
	}

	private void extractDateMetadataTag(IImageMetadataTag metadataTag, String elementTagName, Element descriptionElement, ImageMetadata rv) {
		try {
			String textContent = extractTextContent(elementTagName, descriptionElement);
			if (textContent == null) {
				return;
			}
			// The pattern matches Exif's colon-separated form, year:month:day hour:minute:second.
			// A new formatter per call means no SimpleDateFormat instance is shared between
			// threads.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

			try {
				Date date = dateFormat.parse(textContent);
				rv.add(metadataTag, textContent, date);
			}
			catch (ParseException e) {
				// Only the raw text is logged, and the tag is left out of the metadata.
				log.warn("Couldn't parse metadata date value [ {} ].", textContent);
			}

		}
		catch (Exception e) {
			log.warn("Failed to extract " + metadataTag + " metadata value. Cause: " + e, e);
		}
	}

	/**
	 * Returns the text of the first element with the given tag name, or null when there is none;
	 * getElementsByTagName searches the whole subtree, not only direct children.
	 */
	private String extractTextContent(String elementTagName, Element descriptionElement) {
		NodeList elementNodeList = descriptionElement.getElementsByTagName(elementTagName);
		if (elementNodeList == null) {
			return null;
		}
		if (elementNodeList.getLength() == 0) {
			return null;
		}
		Node item = elementNodeList.item(0);
		if (item == null) {
			return null;
		}
		String rv = item.getTextContent();
		return rv;
	}
}
