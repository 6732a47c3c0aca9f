/*
 * Runs ExifTool as an external process to read image metadata for one file or a batch. start must
 * be called first, because it resolves the executable path from the bundle activator. Both load
 * methods pass that path to ExifToolCommandBuilder, run the command through ExternalProcessHelper
 * and hand its output to ExifToolOutputParser. Any failure in these steps is rethrown as
 * PGException.
 */
package org.melleno.client.service.exiftool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.exiftool.ExifToolBundleActivator;
import org.melleno.client.externalprocess.ExternalCommand;
import org.melleno.client.externalprocess.ExternalProcess;
import org.melleno.client.externalprocess.ExternalProcessHelper;
import org.melleno.client.externalprocess.ExternalProcessSettings;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.resources.ResourceUrlHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExifToolService implements IExifToolService {

	private Logger log;
	private boolean started;
	private String exifToolExePath;
	private long loadMetadataTimeoutMillis;

	public ExifToolService() {
		log = LoggerFactory.getLogger(getClass());
		// Default limit for single-file reads; batch reads compute their own timeout from the file
		// count.
		loadMetadataTimeoutMillis = 12000;
	}

	@Override
	public void start() {
		// A second call fails. started is set only after the path is found, so a failed start can
		// be retried.
		if (started) {
			throw new PGException("Already started.");
		}
		try {
			URL platformUrl = ExifToolBundleActivator.getInstance().getExifToolExeUrl();
			ResourceUrlHelper resourceUrlHelper = new ResourceUrlHelper();
			this.exifToolExePath = resourceUrlHelper.getExePath(platformUrl);
			this.started = true;
			log.debug("Using exiftool: " + this.exifToolExePath);
		}
		catch (Exception e) {
			throw new PGException("Failed to locate exiftool. Cause: " + e, e);
		}
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public long getLoadMetadataTimeoutMillis() {
		return loadMetadataTimeoutMillis;
	}

	@Override
	public void setLoadMetadataTimeoutMillis(long loadMetadataTimeoutMillis) {
		this.loadMetadataTimeoutMillis = loadMetadataTimeoutMillis;
	}

	@Override
	public IImageMetadata loadMetadata(File sourceImageFile) {
		PGAssert.assertNotNullParameter("sourceImageFile", sourceImageFile);
		// canRead is false both for missing and for unreadable files, so this one check covers
		// both cases.
		if (!sourceImageFile.canRead()) {
			throw new PGException("Source image file does not exist or cannot be read. " + sourceImageFile);
		}

		IImageMetadata metadata = null;

		try {
			// Before start, exifToolExePath is null here, and the builder's constructor checks it
			// with assertNonEmptyString.
			ExternalCommand cmd = new ExifToolCommandBuilder(this.exifToolExePath).buildCommand(sourceImageFile);
			ExternalProcessHelper procHelper = new ExternalProcessHelper();

			ExternalProcess process = procHelper.run(cmd, getLoadMetadataTimeoutMillis(), "exiftool.exe input image file: " + sourceImageFile);

			String metadataAsString = process.getOutputAsString(1024 * 128);

			if (log.isDebugEnabled()) {
				if (metadataAsString != null) {
					// Both kinds of line break are removed so the whole XML appears on one log
					// line.
					String metadataAsStringNoLineBreaks = metadataAsString.replace("\n", "");
					metadataAsStringNoLineBreaks = metadataAsStringNoLineBreaks.replace("\r", "");
					log.debug("Extracted metadata XML: [ {} ].", metadataAsStringNoLineBreaks);
				}
			}

			ExifToolOutputParser outputParser = new ExifToolOutputParser();
			metadata = outputParser.parseMetadata(metadataAsString);
		}
		catch (Exception e) {
			throw new PGException("Failed to read metadata using exiftool. Source file: " + sourceImageFile + " Cause: " + e, e);
		}
		return metadata;
	}

	@Override
	public ExifToolImportMetadataBatch batchLoadImportMetadata(File[] imageFiles) {
		PGAssert.assertNotNullParameter("imageFiles", imageFiles);

		ExifToolImportMetadataBatch rv = null;

		try {
			ExifToolCommandBuilder commandBuilder = new ExifToolCommandBuilder(this.exifToolExePath);

			ExternalCommand cmd = commandBuilder.buildBatchImportMetadataCommand();
			ExternalProcessSettings settings = new ExternalProcessSettings();

			settings.setRedirectErrorStream(false);

			// The file paths reach ExifTool through the process's standard input, matching the -@
			// - arguments of the batch command.
			InputStream input = commandBuilder.createBatchImportMetadataCommandInputStream(imageFiles);
			settings.setProcessInputStream(input);

			// The timeout grows with the batch: 10 s base plus 3 s per file, so 5 files give 10000
			// + 15000 = 25000 ms.
			int timeout = 10000 + 3000 * imageFiles.length;
			ExternalProcessHelper procHelper = new ExternalProcessHelper();
			ExternalProcess process = procHelper.run(cmd, settings, timeout, "exiftool.exe with " + imageFiles.length + " input files", null);

			ByteArrayInputStream output = process.getOutputAsByteArrayInputStream();

			ExifToolOutputParser outputParser = new ExifToolOutputParser();
			rv = outputParser.parseImportMetadataBatch(output);
		}
		catch (Exception e) {
			throw new PGException("Failed to read metadata using exiftool. " + imageFiles.length + " source files. Cause: " + e, e);
		}

		return rv;
	}
}
