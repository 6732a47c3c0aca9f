/*
 * Runs the jhead executable as an external process to copy an image's embedded thumbnail into a
 * file, or to read the image's metadata. start must be called first: it resolves the executable
 * path from the URL supplied by JheadBundleActivator and creates the string utility that the
 * parser uses, and both operations depend on these. loadMetadata runs jhead with -v and parses up
 * to 64 KB of its output. Each line holding " = " becomes a metadata entry; a name with no
 * matching EXIF tag gets an untyped string tag in the EXIF namespace. Each operation uses its own
 * timeout, 5000 ms and 7000 ms by default.
 */
package org.melleno.client.service.jhead;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.externalprocess.ExternalCommand;
import org.melleno.client.externalprocess.ExternalProcess;
import org.melleno.client.externalprocess.ExternalProcessHelper;
import org.melleno.client.jhead.JheadBundleActivator;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.IImageMetadataTag;
import org.melleno.client.metadata.ImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.melleno.client.metadata.ImageMetadataNamespace;
import org.melleno.client.metadata.ImageMetadataTag;
import org.melleno.client.metadata.ImageMetadataTagValueType;
import org.melleno.client.resources.ResourceUrlHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that invokes JHead.exe.
 */
public class JheadService implements IJheadService {

   private Logger log = LoggerFactory.getLogger(getClass());
   /**
    * Set only once the executable path has been resolved. A second call to start throws, even
    * after the first call succeeded.
    */
   private boolean started;
   private String jheadExePath;
   private PGStringUtility stringUtil;

   // @formatter:off
   private long loadMetadataTimeoutMillis      = 5000;
   /**
    * These values are passed to ExternalProcessHelper.run as the process time limits. The setters
    * can change them at any time.
    */
   private long loadEmbeddedThumbTimeoutMillis = 7000;
   // @formatter:on

   @Override
   public void start() {
      if (this.started) {
         throw new PGException("Already started.");
      }
      
      // Created before the path lookup, so stringUtil is already set even if the lookup below
      // fails.
      this.stringUtil = new PGStringUtility();
      
      try {
         URL platformUrl = JheadBundleActivator.getInstance().getJheadExeUrl();
         ResourceUrlHelper resourceUrlHelper = new ResourceUrlHelper();
         this.jheadExePath = resourceUrlHelper.getExePath(platformUrl);
         // Set only after getExePath returns. Any failure leaves started false, and the exception
         // is wrapped in a PGException below.
         this.started = true;

         this.log.debug("Using jhead: " + this.jheadExePath);
      } catch (Exception anyException) {
         throw new PGException("Failed to locate jhead. Cause: "+anyException, anyException);
      }
   }
   
   @Override
   public boolean isStarted() {
      return this.started;
   }

   @Override
   public long getLoadMetadataTimeoutMillis() {
      return this.loadMetadataTimeoutMillis;
   }

   @Override
   public void setLoadMetadataTimeoutMillis(long loadMetadataTimeoutMillis) {
      this.loadMetadataTimeoutMillis = loadMetadataTimeoutMillis;
   }

   @Override
   public long getLoadEmbeddedThumbTimeoutMillis() {
      return this.loadEmbeddedThumbTimeoutMillis;
   }

   @Override
   public void setLoadEmbeddedThumbTimeoutMillis(long loadEmbeddedThumbTimeoutMillis) {
      this.loadEmbeddedThumbTimeoutMillis = loadEmbeddedThumbTimeoutMillis;
   }
   
   @Override
   public void extractEmbeddedThumbnail(File sourceImageFile, File destThumbnailFile) {
      // Validate 
      PGAssert.assertNotNullParameter("sourceImageFile", sourceImageFile);
      PGAssert.assertNotNullParameter("destThumbnailFile", destThumbnailFile);
      
      // The destination is deleted before jhead runs. If both paths named the same file, that
      // delete would remove the source image.
      if (sourceImageFile.equals(destThumbnailFile)) {
         throw new PGException("Source image and destination thumbnail cannot be the same file: "+sourceImageFile);
      }
      
      if (!sourceImageFile.canRead()) {
         throw new PGException("Source image file does not exist or cannot be read. "+sourceImageFile);
      }
      
      // Removes any old thumbnail so that the readability check after the run reflects this run
      // only. The result of delete is ignored.
      if (destThumbnailFile.isFile()) {
         destThumbnailFile.delete();
      }
      
      // Setup command 
      ExternalCommand cmd = new ExternalCommand();
      List<String> commandArray = new ArrayList<String>();
      commandArray.add(jheadExePath);
      // The thumbnail output path must come directly after -st, and the source image comes last.
      commandArray.add("-st");
      commandArray.add(destThumbnailFile.getAbsolutePath());
      commandArray.add(sourceImageFile.getAbsolutePath());
      cmd.setCommandArray(commandArray.toArray(new String[0]));

      // Run command 
      ExternalProcessHelper procHelper = new ExternalProcessHelper();
      // The returned process is not kept. Success is judged only by whether the destination file
      // can be read afterwards.
      procHelper.run(cmd, getLoadEmbeddedThumbTimeoutMillis(), "jhead.exe input image file: "+sourceImageFile);

      // Validate/return 
      if (!destThumbnailFile.canRead()) {
         throw new PGException("After jhead completed, thumbnail file was not created or cannot be read: "+destThumbnailFile);
      }
   }
   
   @Override
   public IImageMetadata loadMetadata(File sourceImageFile) {
      // Validate 
      PGAssert.assertNotNullParameter("sourceImageFile", sourceImageFile);
      if (!sourceImageFile.canRead()) {
         throw new PGException("Source image file does not exist or cannot be read. "+sourceImageFile);
      }
      
      // Stays null when jhead prints nothing, so callers can receive null rather than empty
      // metadata.
      IImageMetadata metadata = null;
      
      try {
         // Setup command 
         ExternalCommand cmd = new ExternalCommand();
         List<String> commandArray = new ArrayList<String>();
         commandArray.add(jheadExePath);
         // Verbose mode prints the "name = value" lines that createMetadataFromIdentifyOutput
         // parses.
         commandArray.add("-v");
         commandArray.add(sourceImageFile.getAbsolutePath());
         cmd.setCommandArray(commandArray.toArray(new String[0]));
   
         // Run command 
         ExternalProcessHelper procHelper = new ExternalProcessHelper();
         ExternalProcess process = procHelper.run(cmd, getLoadMetadataTimeoutMillis(), "jhead.exe input image file: "+sourceImageFile);
   
         // Return metadata from command output
         String metadataAsString = process.getOutputAsString(64 * 1024); // Limit output buffer size.
         if (!PGStringUtility.isEmptyString(metadataAsString)) {
            metadata = createMetadataFromIdentifyOutput(metadataAsString);
         }
      } catch (Exception anyException) {
         // Wraps every failure, including the IOException from parsing and any PGException thrown
         // inside the try block, so the caller sees one exception type that names the source file.
         throw new PGException("Failed to read metadata using jhead. Source file: "+sourceImageFile +" Cause: " +anyException, anyException);
      }
      
      return metadata;
   }
   
   
   /**
    * Reads the output line by line and skips any line without " = ". For example, the line "
    * Width = 640" gives the field name "Width" and the raw value "640". Quoted values lose their
    * surrounding quotes before they are parsed.
    */
   private IImageMetadata createMetadataFromIdentifyOutput(String metadataAsString) throws IOException {
      BufferedReader reader = null;
      
      // Lines of interest in the jhead verbose output take the form: name = value
      Pattern nameValueSeparatorPattern = Pattern.compile(" = ");
      
      ImageMetadata metadata = new ImageMetadata();
      
      try
      { 
         reader = new BufferedReader(new StringReader(metadataAsString));
         for (String line=reader.readLine(); line != null; line=reader.readLine()) {
            // Check for a line which takes format: name ' = ' value.
            // If we find it then add this name+value to the metadata.
            Matcher matcher = nameValueSeparatorPattern.matcher(line);
            if (matcher.find()) {
               // Split into field name and value
               // and tidy up what comes back.
               String[] nameAndValue = this.stringUtil.splitInTwo(nameValueSeparatorPattern, line);
               String fieldName = nameAndValue[0];
               if (fieldName != null) {
                  fieldName = fieldName.trim();
               }
               
               String tagRawValue = nameAndValue[1];
               if (tagRawValue != null) {
                  tagRawValue = tagRawValue.trim();

                  // Some entries are enclosed in quotes. Remove the quotes.
                  tagRawValue = removeSurroundingQuotes(tagRawValue); 
               }
         
               // Create a metadata tag instance for this value.
               IImageMetadataTag mdTag = ImageMetadataExifTag.findTagByFieldName(fieldName);
               if (mdTag == null) {
                  // Tag not found.
                  ImageMetadataTag untypedMetadataTag = new ImageMetadataTag(); 
                  untypedMetadataTag.setNamespace(ImageMetadataNamespace.EXIF);
                  untypedMetadataTag.setName(fieldName);
                  // Untyped tags have no numeric EXIF id, so they all share id 0.
                  untypedMetadataTag.setId(0);
                  untypedMetadataTag.setValueType(ImageMetadataTagValueType.STRING);
                  mdTag = untypedMetadataTag;
               }
               if (mdTag != null) {
                  Object typedValue = null;
                  // A value that cannot be parsed is logged, and the entry is still added with a
                  // null typed value. One bad field does not lose the rest of the metadata.
                  try {
                     // Create a typed instance of the meta value.
                     typedValue = mdTag.parseValue(tagRawValue);
                  } catch (Exception anyException) {
                     // Tag value could not be parsed; the typed value stays null.
                     this.log.error("Failed to parse tag to metadata for: "+fieldName + "   Value: " + tagRawValue + " Cause: " + anyException, anyException);
                  }
                  
                  // A failed add is logged and skipped. Parsing continues with the next line.
                  try {
                     // Add tag/value pair to metadata...
                     metadata.add(mdTag, tagRawValue, typedValue);
                  } catch (Exception anyException) {
                     // Tag value could not be added.
                     this.log.error("Failed to add metadata tag to metadata for: "+fieldName + "   Value: " + tagRawValue + " Cause: " + anyException, anyException);
                  }
               }               
            }
         }
      }
      finally
      {
         // Closed in finally so the reader is released even when a line fails with an IOException.
         if (reader != null) {
            reader.close();
         }
      }
      
      return metadata;
   }
   
   
   /**
    * Strips at most one quote from each end, and each end is handled on its own. For example,
    * "\"abc\"" becomes "abc", "abc\"" becomes "abc", and null stays null.
    */
   private String removeSurroundingQuotes(String value) {
      if (value == null) {
         return null;
      }
      
      if (value.startsWith("\"") && value.length() > 0) {
         value = value.substring(1);
      }
      
      if (value.endsWith("\"")) {
         // Covers a value that was only a pair of quotes. For "\"\"", the first step leaves one
         // quote, and this branch turns it into the empty string.
         if (value.length() > 1) {
            value = value.substring(0, value.length()-1);
         } else {
            value = "";
         }
      }
      
      return value;
   }

}
