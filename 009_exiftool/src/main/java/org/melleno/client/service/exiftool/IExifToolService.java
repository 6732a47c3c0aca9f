package org.melleno.client.service.exiftool;

import java.io.File;

import org.melleno.client.metadata.IImageMetadata;

/**
 * Provides access to file and image metadata through the ExifTool program.
 */
public interface IExifToolService {

	void start();

	boolean isStarted();

	IImageMetadata loadMetadata(File sourceImageFile);

	ExifToolImportMetadataBatch batchLoadImportMetadata(File[] imageFiles);

	long getLoadMetadataTimeoutMillis();

	void setLoadMetadataTimeoutMillis(long timeoutMillis);

}
