/*
 * Builds the ExifTool command lines and the standard-input data used to read image metadata.
 * buildCommand asks for a fixed set of Exif and Composite tags from one file.
 * buildBatchImportMetadataCommand asks only for the capture date and orientation, and takes its
 * file list from standard input. createBatchImportMetadataCommandInputStream supplies that list as
 * one absolute path per line. Both commands request XML output, which ExifToolOutputParser reads.
 */
package org.melleno.client.service.exiftool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.melleno.client.common.PGAssert;
import org.melleno.client.externalprocess.ExternalCommand;

public class ExifToolCommandBuilder {

	private final String exifToolExePath;

	public ExifToolCommandBuilder(String exifToolExePath) {
		PGAssert.assertNonEmptyString("exifToolExePath", exifToolExePath);
		this.exifToolExePath = exifToolExePath;
	}

	public ExternalCommand buildCommand(File imageFile) {
		PGAssert.assertNotNullParameter("imageFile", imageFile);

		ExternalCommand cmd = new ExternalCommand();

		List<String> commandList = new ArrayList<String>();
		commandList.add(exifToolExePath);
		// -X makes ExifTool print RDF/XML, the format ExifToolOutputParser expects.
		commandList.add("-X");
		commandList.add("-Exif:DateTimeOriginal");
		commandList.add("-Exif:ExposureTime");
		commandList.add("-Exif:FNumber");
		commandList.add("-Exif:ExposureProgram");
		commandList.add("-Exif:ISO");
		commandList.add("-Exif:ExposureCompensation");
		commandList.add("-Exif:FocalLength");
		commandList.add("-Exif:Flash");
		commandList.add("-Exif:MeteringMode");
		commandList.add("-Exif:Make");
		commandList.add("-Exif:Model");
		// The trailing # asks ExifTool for the numeric Orientation value instead of its printed
		// description.
		commandList.add("-Exif:Orientation#");

		commandList.add("-Composite:Lens");
		commandList.add("-Composite:LensID");
		commandList.add("-Composite:LensSpec");

		commandList.add(imageFile.getAbsolutePath());
		cmd.setCommandArray(commandList.toArray(new String[0]));
		return cmd;
	}

	public ExternalCommand buildBatchImportMetadataCommand() {

		ExternalCommand cmd = new ExternalCommand();

		List<String> commandList = new ArrayList<String>();
		commandList.add(exifToolExePath);
		commandList.add("-X");
		// -@ followed by - makes ExifTool read further arguments from standard input, so the file
		// paths come from createBatchImportMetadataCommandInputStream rather than this array.
		commandList.add("-@");
		commandList.add("-");
		commandList.add("-Exif:DateTimeOriginal");
		commandList.add("-Exif:Orientation#");

		cmd.setCommandArray(commandList.toArray(new String[0]));
		return cmd;
	}

	public InputStream createBatchImportMetadataCommandInputStream(File[] imageFiles) {
		PGAssert.assertNotNullParameter("imageFiles", imageFiles);

		String newLine = System.getProperty("line.separator");

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < imageFiles.length; i++) {
			File imageFile = imageFiles[i];
			// Null entries are skipped, so an array holding only nulls yields an empty stream.
			if (imageFile != null) {
				String imagePath = imageFile.getAbsolutePath();
				buf.append(imagePath);
				buf.append(newLine);
			}
		}
		// getBytes uses the platform default charset, so non-ASCII characters in paths are encoded
		// in that charset.
		ByteArrayInputStream rv = new ByteArrayInputStream(buf.toString().getBytes());
		return rv;
	}

}
