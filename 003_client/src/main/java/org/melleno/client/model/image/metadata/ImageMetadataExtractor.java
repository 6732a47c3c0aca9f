/*
 * Builds an ImageMetadata from a JPEG in one of two ways. The stream path reads the data with
 * metadata-extractor's JpegMetadataReader and takes both its EXIF and IPTC directories. The
 * IIOMetadata path searches an ImageIO tree for an EXIF block and takes EXIF only. Both paths end
 * in addDirectoryTags, which gives known EXIF tags typed values through ImageMetadataExifTag and
 * stores all other tags as plain strings. The File overload opens the file, delegates to the
 * stream path and closes the stream itself.
 */
package org.melleno.client.model.image.metadata;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.iptc.IptcDirectory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Iterator;

import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.IImageMetadataTag;
import org.melleno.client.metadata.ImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.melleno.client.metadata.ImageMetadataNamespace;
import org.melleno.client.metadata.ImageMetadataTag;
import org.melleno.client.metadata.ImageMetadataTagValueType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class ImageMetadataExtractor {
	private Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * findExifDirectory compares this marker number with the MarkerTag attribute of nodes named
	 * "unknown", and it is the only marker that addExifFromNode accepts.
	 */
	private static int markerTag = 0xe1;

	public IImageMetadata extractMetadata(String fileName, IIOMetadata ioMetadata) {
		PGAssert.assertNotNullParameter(IIOMetadata.class.getSimpleName(), ioMetadata);
		
		Node tree = toTree(ioMetadata);
		ImageMetadata imageMetadata = new ImageMetadata();
		// Without a tree, the returned metadata is empty rather than an error.
		if (tree != null) {
			addExifFromNode(fileName, tree, markerTag, imageMetadata);
		}

		return imageMetadata;
	}
	
	public IImageMetadata extractMetadata(File file) {
		BufferedInputStream inStream = null;
		try {
			IImageMetadata metadata;
			// The stream path receives the file's absolute path, which it uses only in log and
			// exception messages.
			inStream = new BufferedInputStream(new FileInputStream(file));
			metadata = extractMetadata(file.getAbsolutePath(), inStream);
			return metadata;
		} catch (FileNotFoundException e) {
			throw new PGException("Failed to open " + file + " for read.", e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					log.warn("Failed to close: " + file + " input stream.", e);
				}
			}
		}
	}

	public IImageMetadata extractMetadata(String fileName,
			InputStream inStream) {

		PerformanceData perf = new PerformanceData(this);
		perf.begin("extract metadata");
		ImageMetadata imageMetadata;
		try {
			// Any failure is wrapped in PGException, and perf.end is then skipped because it runs
			// only after a successful read.
			Metadata metadata = JpegMetadataReader.readMetadata(inStream);

			imageMetadata = new ImageMetadata();
			addDirectoryTags(fileName, metadata
					.getDirectory(ExifDirectory.class), imageMetadata,
					ImageMetadataNamespace.EXIF);
			addDirectoryTags(fileName, metadata
					.getDirectory(IptcDirectory.class), imageMetadata,
					ImageMetadataNamespace.IPTC);
		} catch (Exception e) {
			throw new PGException("Failed to extract metadata from: " + fileName + " Cause: " + e, e);
		}
		perf.end();
		return imageMetadata;
	}

	private static Node toTree(IIOMetadata ioMetadata) {
		if (ioMetadata == null)
			return null;

		return ioMetadata.getAsTree(ioMetadata.getNativeMetadataFormatName());
	}

	private ExifDirectory findExifDirectory(Node tree) {
		// Searches depth-first in document order. A matching node's byte user object is parsed by
		// ExifReader, and the first EXIF directory found ends the search. Nodes with other names
		// or markers are only descended into.
		if (tree.getNodeName() == "unknown") {
			Node markerTagNode = tree.getAttributes().getNamedItem(
					"MarkerTag");
			int num = Integer.parseInt(markerTagNode.getNodeValue());
			if (num == markerTag) {
				IIOMetadataNode iioTree = (IIOMetadataNode) tree;
				byte[] exifData = (byte[]) iioTree.getUserObject();
				ExifReader exifReader = new ExifReader(exifData);
				Metadata metadata = exifReader.extract();
				ExifDirectory exif = (ExifDirectory) metadata
						.getDirectory(ExifDirectory.class);
				return exif;
			}
		}
		Node currentNode;
		currentNode = tree.getFirstChild();
		while (currentNode != null) {
			ExifDirectory exif = findExifDirectory(currentNode);
			if (exif != null) {
				return exif;
			}
			currentNode = currentNode.getNextSibling();
		}
		return null;
	}

	private void addExifFromNode(String fileName, Node tree, int marker,
			ImageMetadata imageMetadata) {
		ExifDirectory exifDir;
		// Only markerTag is handled and any other marker throws; a tree with no matching node adds
		// nothing.
		if (marker == markerTag) {
			if ((exifDir = findExifDirectory(tree)) != null) {
				addDirectoryTags(fileName, exifDir, imageMetadata,
						ImageMetadataNamespace.EXIF);
			}
		} else {
			throw new PGException("Unsuported marker tag " + marker);
		}
	}

	@SuppressWarnings("unchecked")
	private void addDirectoryTags(String fileName, Directory directory,
			ImageMetadata imageMetadata, ImageMetadataNamespace namespace) {
		Iterator<Tag> iter = directory.getTagIterator();
		while (iter.hasNext()) {
			Tag tag = iter.next();
			int tagType = tag.getTagType();
			Object tagValue = null;
			String tagRawValue = null;
			// Each tag is handled inside its own try, so a bad tag is logged and skipped while the
			// remaining tags are still copied. A null value becomes an empty raw string.
			try {
				tagValue = directory.getObject(tagType); // doesn't throw an
															// exception since
															// tag exists
				tagRawValue = ((tagValue == null) ? "" : tagValue.toString());

				boolean handled = false;
				if (ImageMetadataNamespace.EXIF.equals(namespace)) {
					// if exif, we try to convert the value to a known type
					// first
					IImageMetadataTag tag2;
					// Known EXIF ids are stored with a parsed value. If parsing fails, a warning
					// is logged and the tag is still added with its raw text and a null parsed
					// value.
					if ((tag2 = ImageMetadataExifTag.findTagById(tagType)) != null) {
						Object parsedValue = null;
						try {
							parsedValue = tag2.parseValue(tagRawValue);
						} catch (ParseException e) {
							log.warn(
									"Couldn't parse tag value. Tag name: '"
											+ tag.getTagName()
											+ "', tag raw value: '"
											+ tagRawValue + "'" + " for "
											+ fileName, e);
						}
						imageMetadata.add(tag2, tagRawValue, parsedValue);
						handled = true;
					}
				}
				// IPTC tags and EXIF ids without a known definition become ad-hoc STRING tags that
				// carry the directory's tag name and use the raw text as both the raw and the
				// parsed value.
				if (!handled) {
					// if not exif or exif but handling didn't succeed, treat as
					// a regular tag
					ImageMetadataTag newTag = new ImageMetadataTag();
					newTag.setNamespace(namespace);
					newTag.setName(tag.getTagName());
					newTag.setId(tagType);
					newTag.setValueType(ImageMetadataTagValueType.STRING);

					imageMetadata.add(newTag, tagRawValue, tagRawValue);
				}
			} catch (Exception e) {
				log.warn("Failed to parse metadata tag " + tagType + " for "
						+ fileName);
			}
		}
	}
}
