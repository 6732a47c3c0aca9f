/*
 * Provides file name helpers for splitting a path into base name and extension, swapping the
 * extension, replacing unwanted characters with underscores and making random six-digit names.
 * createFilenameParts and createFilenameReplaceExtension build on getFilenameWithoutExtension and
 * getFilenameExtension, which both split at the last dot in the path. The random generator and the
 * number format are per-instance state prepared by the constructor.
 */
package org.melleno.client.common;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilenameUtility 
{	
	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * nextInt(100000) yields 0 to 99999, which the six-digit format pads with leading zeros, so 42
	 * becomes "000042".
	 */
	private static final int RandIntRange = 100000;
	public static final int RandIntFormatNumDigits = 6;
	
	/**
	 * Space, dollar, caret, asterisk, both parentheses and the dot are each replaced by an
	 * underscore, so "my file.v2" becomes "my_file_v2".
	 */
	private Pattern illegalFilenameCharsPattern = Pattern.compile("[ \\$\\^\\*\\(\\)\\.]");  // Note the \\. is included
	
	private Random rand = new Random();
	private NumberFormat randSubdirNumFormat;

	/**
	 * Holds the pieces of one path as computed by createFilenameParts; prefix and the two
	 * extension forms come from the same last dot.
	 */
	public class FilenameParts
	{
		private String fullFilename;

		private String prefix;
		private String extension;
		private String extensionWithoutDot;
		
		public FilenameParts(String fullFilename, String prefix, String extension, String extensionWithoutDot)
		{
			this.fullFilename = fullFilename;
			this.prefix = prefix;
			this.extension = extension;
			this.extensionWithoutDot = extensionWithoutDot;
		}

		public String getPrefix() {
			return this.prefix;
		}

		/**
		 * The short name is the last path element as given by File.getName, and an empty string if
		 * building the File throws.
		 */
		public String getShortName() {
			String shortFile = "";
			try {
				File file = new File(fullFilename);
				if (file != null) {
					shortFile = file.getName();
				}
				log.error("File name cannot be found for : " + fullFilename);
			} catch (Exception e) {
				log.error("Errors happened when retrieving file name for : " + fullFilename);
			}
			return shortFile;
		}
		
		public String getExtension() {
			return this.extension;
		}
		
		public String getFullFilename() {
			return this.fullFilename;
		}

		public String getExtensionWithoutDot() {
			return this.extensionWithoutDot;
		}
	}
	
	public FilenameUtility()
	{
		randSubdirNumFormat = new DecimalFormat();
		randSubdirNumFormat.setGroupingUsed(false);
		// Fixing both the minimum and maximum integer digits at six and turning grouping off keeps
		// every random name exactly six digits long with no separators.
		randSubdirNumFormat.setMinimumIntegerDigits(RandIntFormatNumDigits);
		randSubdirNumFormat.setMaximumIntegerDigits(RandIntFormatNumDigits);
	}
	
	public FilenameUtility.FilenameParts createFilenameParts(String path)
	{
		String prefix = this.getFilenameWithoutExtension(path);
		String extension = this.getFilenameExtension(path, true);  // note the dot is included in extension
		String extensionWithoutDot = this.getFilenameExtension(path, false);
		return new FilenameUtility.FilenameParts(path, prefix, extension, extensionWithoutDot);
	}
	
	public String createFilenameReplaceExtension(String originalPath, String extensionWithoutDotToAdd)
	{
		// The new extension may be passed with or without its leading dot, but a lone "." is
		// rejected.
		if(extensionWithoutDotToAdd.startsWith("."))
		{
			if(extensionWithoutDotToAdd.length() <= 1) {
				throw new PGException("Invalid filename extension (parameter): "+extensionWithoutDotToAdd);
			}
			extensionWithoutDotToAdd = extensionWithoutDotToAdd.substring(1);
		}
		
		FilenameParts parts = this.createFilenameParts(originalPath);
		String extensionWithDot = ".";
		extensionWithDot += extensionWithoutDotToAdd;
		// For example, "a/b.txt" with "png" or ".png" gives "a/b.png"; a path with no dot keeps
		// its whole text as the prefix, so "readme" gives "readme.png".
		String newFilename = parts.getPrefix() + extensionWithDot;
		return newFilename;
	}

	/*
	 * Gets the part of *path* up to but not including the extension.  Removes the '.' also. 
	 */
	public String getFilenameWithoutExtension(String path)
	{
		if(path == null) return null;
		
		int dotIndex = path.lastIndexOf(".");
		// A dot at index 0 is not treated as an extension separator, so ".profile" and names with
		// no dot come back unchanged.
		if(dotIndex <= 0) return path;
		
		String immutablePath = path;
		path = immutablePath.substring(0, dotIndex);
		return path;
	}

	public String getFilenameExtension(String path, boolean includeDot)
	{
		if(path == null) return null;
		
		int dotIndex = path.lastIndexOf(".");
		// Null is returned when there is no dot, the only dot is the first character, or the dot
		// is the last character, as in "file.".
		if(dotIndex <= 0) return null;
		if(dotIndex + 1 >= path.length()) return null;
		
		int extPos = dotIndex;
		// For "photo.jpg" this gives ".jpg" when includeDot is true and "jpg" when it is false.
		if(!includeDot) extPos += 1;
		
		String immutablePath = path;
		path = immutablePath.substring(extPos);
		
		return path;
	}
	
	public String getFriendlyName(String originalName)
	{
		if(originalName == null) return null;
		
		Matcher matcher = this.illegalFilenameCharsPattern.matcher(originalName);
		String rval = matcher.replaceAll("_");
		return rval;
	}
	
	public String getRandomIntegerName()
	{
		int number = this.rand.nextInt(RandIntRange);
		String subdir = this.randSubdirNumFormat.format(number);
		return subdir;
	}
}
