/*
 * Runs the dcraw executable as an external process to read camera RAW files and return metadata, a
 * decoded image or the embedded thumbnail. start must be called first: it resolves the executable
 * path through the bundle activator and fills the accepted extensions, and loading and extension
 * lookups depend on both. loadRaw validates the request, runs an identify pass for metadata and a
 * separate decode pass for image or thumbnail, then merges the two results into one DcrawOutput.
 * Each pass runs under its own configurable timeout in milliseconds.
 */
package org.melleno.client.service.dcraw;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.dcraw.DcrawBundleActivator;
import org.melleno.client.externalprocess.ExternalCommand;
import org.melleno.client.externalprocess.ExternalProcess;
import org.melleno.client.externalprocess.ExternalProcessHelper;
import org.melleno.client.externalprocess.ExternalProcessSettings;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.resources.ResourceUrlHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DcrawService implements IDcrawService {
    private Logger log = LoggerFactory.getLogger(this.getClass());

    private String dcrawExePath;

    private boolean started;

    private Set<String> supportedExtensions;

    /**
     * The decode pass uses loadRawTimeoutMillis, thumbnail extraction uses
     * loadEmbeddedThumbTimeoutMillis and the identify pass uses loadMetadataTimeoutMillis.
     */
    private long loadRawTimeoutMillis = 45000;

    private long loadMetadataTimeoutMillis = 5000;

    private long loadEmbeddedThumbTimeoutMillis = 7000;

    public DcrawService() {
    }

    /**
     * Not repeatable: a second call throws. If the executable cannot be located, the exception is
     * wrapped in PGException before started is set, so later loads fail in checkStarted.
     */
    public void start() {
        if (started) {
            throw new PGException("Already started.");
        }
        try {
            URL platformUrl = DcrawBundleActivator.getInstance().getDcrawExeUrl();

            ResourceUrlHelper resourceUrlHelper = new ResourceUrlHelper();
            dcrawExePath = resourceUrlHelper.getExePath(platformUrl);
            log.debug("Using dcraw: " + dcrawExePath);
        } catch (Exception anyException) {
            throw new PGException("Failed to locate dcraw. Cause: " + anyException, anyException);
        }
        // Entries are lower case with no period, matching how isRawFile normalises a filename
        // before the lookup.
        supportedExtensions = new HashSet<String>();

        supportedExtensions.add("cr2");
        supportedExtensions.add("crw");
        supportedExtensions.add("nef");
        supportedExtensions.add("nrw");
        supportedExtensions.add("orf");
        supportedExtensions.add("pef");
        supportedExtensions.add("srf");
        supportedExtensions.add("sr2");
        supportedExtensions.add("arw");
        supportedExtensions.add("raf");
        supportedExtensions.add("kdc");
        supportedExtensions.add("rw2");

        supportedExtensions.add("bay");
        supportedExtensions.add("mos");
        supportedExtensions.add("mrw");
        supportedExtensions.add("rwl");
        supportedExtensions.add("x3f");

        supportedExtensions.add("raw");

        started = true;
    }

    private void checkStarted() {
        if (!started) {
            throw new PGException(this.getClass().getSimpleName() + " not yet started.");
        }
    }

    public long getLoadRawTimeoutMillis() {
        return loadRawTimeoutMillis;
    }

    public void setLoadRawTimeoutMillis(long dcrawLoadRawRecommendedTimeout) {
        this.loadRawTimeoutMillis = dcrawLoadRawRecommendedTimeout;
    }

    public long getLoadMetadataTimeoutMillis() {
        return loadMetadataTimeoutMillis;
    }

    public void setLoadMetadataTimeoutMillis(long dcrawExtractMetadataRecommendedTimeout) {
        this.loadMetadataTimeoutMillis = dcrawExtractMetadataRecommendedTimeout;
    }

    public long getLoadEmbeddedThumbTimeoutMillis() {
        return loadEmbeddedThumbTimeoutMillis;
    }

    public void setLoadEmbeddedThumbTimeoutMillis(long dcrawExtractEmbeddedThumbRecommendedTimeout) {
        this.loadEmbeddedThumbTimeoutMillis = dcrawExtractEmbeddedThumbRecommendedTimeout;
    }

    /**
     * Rejects two requests: thumbnail together with pixel data, since the decode pass runs dcraw
     * once and stores its single output as either the thumbnail or the full image; and a request
     * with all three load flags false.
     */
    private void checkLoadParameter(ILoadRawImageParameter loadRawParam) {
        if (loadRawParam.isLoadingEmbeddedThumbnail() && loadRawParam.isLoadingPixelData()) {
            throw new PGException("Loading RAW pixel data and the embedded thumbnail simultaneously is not yet supported.");
        }
        if (!loadRawParam.isLoadingEmbeddedThumbnail() && !loadRawParam.isLoadingPixelData() && !loadRawParam.isLoadingMetadata()) {
            throw new PGException("No RAW data requested to load by parameter: " + loadRawParam);
        }
    }

    /**
     * Null checks run first so the later checks never dereference a null. The readability check
     * catches both a missing file and a lack of permission before any process is started.
     */
    private void checkAll(File rawImageFile, ILoadRawImageParameter loadRawParam) {
        PGAssert.assertNotNullParameter("rawImageFile", rawImageFile);
        PGAssert.assertNotNullParameter("loadRawParam", loadRawParam);
        checkStarted();
        checkLoadParameter(loadRawParam);
        if (!rawImageFile.canRead()) {
            throw new PGException("Cannot read RAW file: " + rawImageFile + "   (File does not exist or no read permission.)");
        }
    }

    /**
     * Metadata and image come from two separate dcraw runs, with metadata first. A null from
     * either pass becomes an exception, so a returned output holds every part that was requested.
     * Example: with metadata and pixel data requested, the result has metadata and full image
     * bytes, and the thumbnail is null.
     */
    public IDcrawOutput loadRaw(File rawImageFile, ILoadRawImageParameter loadRawParam, IProgressMonitor monitor) {
        checkAll(rawImageFile, loadRawParam);

        IDcrawOutput metadataOutput = null;
        if (loadRawParam.isLoadingMetadata()) {
            metadataOutput = loadRawMetadata(rawImageFile, monitor);
            if (metadataOutput == null) {
                throw new PGException("Failed to load raw metadata " + rawImageFile);
            }
        }
        
        IDcrawOutput imageOutput = null;
        if (loadRawParam.isLoadingEmbeddedThumbnail() || loadRawParam.isLoadingPixelData()) {
            imageOutput = loadRawImageFileOrEmbeddedThumb(rawImageFile, loadRawParam, monitor);
            if (imageOutput == null) {
                throw new PGException("Failed to load raw image " + rawImageFile + " Loading embedded thumbnail? " + loadRawParam.isLoadingEmbeddedThumbnail()
                    + " Loading pixel data? " + loadRawParam.isLoadingPixelData());
            }
        }

        if (metadataOutput == null && imageOutput == null) {
            throw new PGException("Nothing loaded.");
        }

        // Only the fields each pass fills are copied into a fresh output; the per-pass objects are
        // not returned.
        DcrawOutput aggregateOutput = new DcrawOutput();
        if (metadataOutput != null) {
            aggregateOutput.setMetadata(metadataOutput.getMetadata());
        }
        if (imageOutput != null) {
            aggregateOutput.setEmbeddedThumbnailBytes(imageOutput.getEmbeddedThumbnailBytes());
            aggregateOutput.setFullImageBytes(imageOutput.getFullImageBytes());
        }
        return aggregateOutput;
    }

    /**
     * Runs dcraw with -i -v, so the raw data is not decoded, and turns the text it prints into
     * IImageMetadata.
     */
    private IDcrawOutput loadRawMetadata(File rawImageFile, IProgressMonitor monitor) {
        ExternalCommand cmd = new ExternalCommand();
        List<String> commandArray = new ArrayList<String>();

        commandArray.add(dcrawExePath);
        commandArray.add("-i"); // identify, i.e., don't decode raw
        commandArray.add("-v"); // verbose
        commandArray.add(rawImageFile.getAbsolutePath());
        cmd.setCommandArray(commandArray.toArray(new String[] {}));

        ExternalProcessHelper procHelper = new ExternalProcessHelper();
        ExternalProcess proc = procHelper.run(cmd, getLoadMetadataTimeoutMillis(), "dcraw.exe input image file was: " + rawImageFile, monitor);
        // The captured text is capped at 128*1024 by the value passed here.
        String metadataStr = proc.getOutputAsString(128*1024);
        
        DcrawMetadataParser parser = new DcrawMetadataParser();
        IImageMetadata metadata = null;
        // On a parse failure the full captured output goes into the exception message, so the text
        // dcraw printed can be seen.
        try {
            metadata = parser.parseMetadata(metadataStr);
        } catch (Exception anyException) {
            throw new PGException("Failed to parse metadata output from dcraw. Output was: " + metadataStr, anyException);
        }
        
        DcrawOutput output = new DcrawOutput();
        output.setMetadata(metadata);
        return output;
    }

    /**
     * Builds one dcraw command whose stdout carries either the decoded image or, with -e, the
     * embedded thumbnail. The options follow the parameter flags.
     */
    private IDcrawOutput loadRawImageFileOrEmbeddedThumb(File rawImageFile, ILoadRawImageParameter loadRawParam, IProgressMonitor monitor) {
        ExternalCommand cmd = new ExternalCommand();
        List<String> commandArray = new ArrayList<String>();

        commandArray.add(dcrawExePath);
        if (loadRawParam.isOutputTiff()) {
            log.debug("dcraw is using tiff output");
            commandArray.add("-T"); // output tiff
        }
        commandArray.add("-c"); // write to stdout
        // 16-bit output is requested only when decoding; with thumbnail extraction the flag is
        // left out even if it is set.
        if (loadRawParam.isLoading16BitsPerChannel() && !loadRawParam.isLoadingEmbeddedThumbnail()) {
            commandArray.add("-4"); // 16-bits
        }
        commandArray.add("-w"); // uses camera's white balance
        commandArray.add("-s"); // select Nth image,
        commandArray.add("0"); // 0 = first, "all" = all files
        // -e makes dcraw write the embedded thumbnail instead of decoding the raw data.
        if (loadRawParam.isLoadingEmbeddedThumbnail()) {
            commandArray.add("-e");
        }
        commandArray.add(rawImageFile.getAbsolutePath());
        cmd.setCommandArray(commandArray.toArray(new String[] {}));

        ExternalProcessSettings settings = new ExternalProcessSettings();
        // A hint of zero occurs when neither image flag is set; it leaves the settings at their
        // default.
        int bytesToReadSizeHint = getBytesToReadSizeHint(loadRawParam, rawImageFile);
        if (bytesToReadSizeHint > 0) {
            settings.setTotalBytesToReadSizeHint(bytesToReadSizeHint);
        }

        ExternalProcessHelper procHelper = new ExternalProcessHelper();
        // use binary output
        long timeout = getLoadRawTimeoutMillis();
        // Thumbnail extraction replaces the decode timeout with its own, shorter-by-default value
        // (7000 instead of 45000 ms).
        if (loadRawParam.isLoadingEmbeddedThumbnail()) {
            timeout = getLoadEmbeddedThumbTimeoutMillis();
        }
        ExternalProcess proc = procHelper.run(cmd, settings, timeout, "dcraw.exe input image file was: " + rawImageFile, monitor);
        ByteArrayInputStream outputBytes = proc.getOutputAsByteArrayInputStream();
        DcrawOutput output = new DcrawOutput();
        // Mirrors the command above: with -e the output is the thumbnail, otherwise the decoded
        // image.
        if (loadRawParam.isLoadingEmbeddedThumbnail()) {
            output.setEmbeddedThumbnailBytes(outputBytes);
        }
        else {
            output.setFullImageBytes(outputBytes);
        }
        return output;
    }

    /**
     * Pixel data is checked first and estimated at 3.9 times the RAW file length: a
     * 20,000,000-byte file gives 78,000,000. A thumbnail gets a flat 512 * 1024 = 524,288. Any
     * other request returns 0.
     */
    private int getBytesToReadSizeHint(ILoadRawImageParameter loadRawParam, File rawImageFile) {
        int bytesToReadSizeHint = 0;
        if (loadRawParam.isLoadingPixelData()) {
            double fileSizeMultiplier = 3.9;
            bytesToReadSizeHint = (int) (rawImageFile.length() * fileSizeMultiplier);
        }
        else if (loadRawParam.isLoadingEmbeddedThumbnail()) {
            bytesToReadSizeHint = 512 * 1024;
        }
        return bytesToReadSizeHint;
    }

    public ILoadRawImageParameterMutable createLoadRawImageParameter() {
        return new LoadRawImageParameter();
    }

    /**
     * Returns a copy, so callers cannot change the set that isRawFile uses. start must have run,
     * because the set is created there.
     */
    @Override
    public Set<String> getSupportedImageFilenameExtensions() {
        HashSet<String> extensions = new HashSet<String>();
        extensions.addAll(supportedExtensions);
        return extensions;
    }

    @Override
    public boolean isRawFile(String filename) {
        // A null name is not raw. Other names are matched on their extension in lower case, so
        // "IMG_1.CR2" matches "cr2". Like the copy above, this needs start to have filled the set.
        if (filename == null) {
            return false;
        }
        FilenameUtility filenameUtil = new FilenameUtility();
        String extension = filenameUtil.getFilenameExtension(filename, false); // no period
        extension = extension.toLowerCase();
        boolean rval = supportedExtensions.contains(extension);
        return rval;
    }
}
