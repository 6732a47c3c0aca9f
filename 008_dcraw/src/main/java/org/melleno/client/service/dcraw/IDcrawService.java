/*
 * Contract for turning RAW files into image bytes, thumbnail bytes or metadata through dcraw.
 * start comes before loading. It also provides a factory for mutable load parameters, extension
 * checks, and a timeout in milliseconds for each of the three dcraw passes.
 */
package org.melleno.client.service.dcraw;

import java.io.File;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDcrawService {

    void start();

    IDcrawOutput loadRaw(File rawImageFile, ILoadRawImageParameter loadRawParam, IProgressMonitor monitor);

    ILoadRawImageParameterMutable createLoadRawImageParameter();

    Set<String> getSupportedImageFilenameExtensions();

    boolean isRawFile(String filename);
    
    long getLoadRawTimeoutMillis();

    void setLoadRawTimeoutMillis(long dcrawLoadRawRecommendedTimeout);

    long getLoadMetadataTimeoutMillis();

    void setLoadMetadataTimeoutMillis(long dcrawExtractMetadataRecommendedTimeout);

    long getLoadEmbeddedThumbTimeoutMillis();

    void setLoadEmbeddedThumbTimeoutMillis(long dcrawExtractEmbeddedThumbRecommendedTimeout);

}
