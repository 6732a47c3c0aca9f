/*
 * Writes a new zip archive from one file or from a directory's contents, optionally descending
 * into subdirectories up to a depth limit. createZipFile checks its arguments and drives the
 * optional progress monitor. createZipFileWrapped opens and closes the output stream and picks the
 * top-level entries, and zipEntries adds each entry and recurses into directories. Entry names
 * come from getZipEntryName, which builds on getRawZipEntryName. The settings are plain fields
 * read during each call, so set them before createZipFile.
 */
package org.melleno.client.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.PGException;
import org.melleno.client.common.StreamWritingUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipFileCreator
{
    private Logger log = LoggerFactory.getLogger( this.getClass() );
    
    /**
     * Levels below the top-level entries that may still be opened: each recursion passes one less,
     * and at zero a directory gets its own entry but its contents are skipped. Example: with 1, a
     * top-level sub is opened but sub/deeper is stored without contents.
     */
    private int maxDirectoryDepth = 128;
    
    private boolean recurseIntoDirectories = true;
    
    /**
     * Passed to ZipOutputStream.setLevel, which accepts 0 to 9 or -1 for the default and throws on
     * anything else.
     */
    private int compressionLevel = 9; // same as Deflater.BEST_COMPRESSION
    
    /**
     * When true, each entry name is the file's canonical path instead of a path relative to the
     * input; getZipEntryName still drops a leading separator and converts backslashes.
     */
    private boolean useAbsolutePaths = false;
    
    private StreamWritingUtility writeUtil = new StreamWritingUtility();
    
    /** Guess at the number of zip entries that will be created, for progress monitoring purposes.
     * Should be an exact number if recurse into directories is false. */
    private int estimatedTotalZipEntries = 100;
    
    public ZipFileCreator()
    {
        // Many entries go through the same zip stream, so copying one file must not close it;
        // createZipFileWrapped closes it once at the end.
        writeUtil.setCloseOutputStreamAfterWrite( false );
    }
    
    public int getMaxDirectoryDepth()
    {
        return maxDirectoryDepth;
    }

    public void setMaxDirectoryDepth( int maxDirectoryDepth )
    {
        this.maxDirectoryDepth = maxDirectoryDepth;
    }

    public boolean isRecurseIntoDirectories()
    {
        return recurseIntoDirectories;
    }

    public void setRecurseIntoDirectories( boolean recurseIntoDirectories )
    {
        this.recurseIntoDirectories = recurseIntoDirectories;
    }

    public int getCompressionLevel()
    {
        return compressionLevel;
    }

    public void setCompressionLevel( int compressionLevel )
    {
        this.compressionLevel = compressionLevel;
    }

    public boolean isUseAbsolutePaths()
    {
        return useAbsolutePaths;
    }

    public void setUseAbsolutePaths( boolean useAbsolutePaths )
    {
        this.useAbsolutePaths = useAbsolutePaths;
    }

    public int getEstimatedTotalZipEntries()
    {
        return estimatedTotalZipEntries;
    }

    public void setEstimatedTotalZipEntries( int maxZipEntryEstimate )
    {
        this.estimatedTotalZipEntries = maxZipEntryEstimate;
    }

    /**
     * An unreadable input, or an output file that already exists and can be read, throws before
     * anything is written. Any later failure marks the monitor canceled and is rethrown as a
     * PGException chaining the cause, so done is called only on success.
     */
    public void createZipFile( File inputFileOrDirectory,
                               File outputZipFile,
                               IProgressMonitor progressMonitor )
    {
        if ( !inputFileOrDirectory.canRead() )
        {
            throw new PGException( "Input directory cannot be read: " + inputFileOrDirectory );
        }

        if ( outputZipFile.canRead() )
        {
            throw new PGException( "Output zip file already exists: " + outputZipFile);
        }
        
        try
        {
            String infoMessage = "Creating zip file: " + outputZipFile + " from " + inputFileOrDirectory;
            log.debug( infoMessage );
            
            if ( progressMonitor != null )
            {
                // The estimate is only the task total; zipEntries reports one unit per entry,
                // directories included, so when recursing the real work may differ from it.
                progressMonitor.beginTask( infoMessage, estimatedTotalZipEntries );
            }
            
            createZipFileWrapped( inputFileOrDirectory, outputZipFile, progressMonitor );
            
            if ( progressMonitor != null )
            {
                progressMonitor.done();
            }
        }
        catch ( Exception anyException )
        {
            if ( progressMonitor != null ) progressMonitor.setCanceled( true );
            
            throw new PGException( "Failed to create zip file: " + outputZipFile +
                    " from: " + inputFileOrDirectory + " Cause: " + anyException.getMessage(),
                    anyException );
        }
    }
    
    /**
     * Returns the direct children of a directory in listFiles order, which is unspecified;
     * anything that is not a directory yields an empty list.
     */
    private List<File> getFileList( File inputFileOrDirectory )
    {
        ArrayList<File> fileList = new ArrayList<File>();
        if ( inputFileOrDirectory.isDirectory() )
        {
            File[] containedFiles = inputFileOrDirectory.listFiles();
            List<File> containedFileList = Arrays.asList( containedFiles );
            fileList.addAll( containedFileList );
        }
        
        return fileList;
    }
    
    /**
     * When the input is a file it is the only top-level entry; otherwise its direct children are,
     * and the directory itself gets no entry. Errors while closing are only logged.
     */
    private void createZipFileWrapped( File inputFileOrDirectory,
                                       File outputZipFile,
                                       IProgressMonitor progressMonitor )
            throws IOException
    {
        ZipOutputStream zipOutput = null;
        FileOutputStream fileOutput = null;
        
        try
        {
            fileOutput = new FileOutputStream( outputZipFile );
            zipOutput = new ZipOutputStream( new BufferedOutputStream( fileOutput ) );
            zipOutput.setLevel( compressionLevel );
            
            List<File> fileList = new ArrayList<File>();
            if ( inputFileOrDirectory.isFile() )
            {
                fileList.add( inputFileOrDirectory );
            }
            else
            {
                fileList = getFileList( inputFileOrDirectory );
            }
            
            zipEntries( zipOutput,
                        inputFileOrDirectory,
                        fileList,
                        progressMonitor,
                        maxDirectoryDepth );
        }
        finally
        {
            try
            {
                // Closing the zip stream finishes the archive and closes the buffered and file
                // streams beneath it; the file stream is closed directly only when the zip stream
                // was never built.
                if ( zipOutput != null )
                {
                    zipOutput.close();
                }
                else if ( fileOutput != null )
                {
                    fileOutput.close();
                }
            }
            catch ( Exception anyException )
            {
                log.error( "Error closing zip output stream: " + anyException, anyException );
            }
        }
    }
    
    /**
     * Returns the base that entry names are made relative to: the input itself when it is a
     * directory, otherwise its parent directory.
     */
    private String getCanonicalDirectoryPath( File inputFileOrDirectory )
            throws IOException
    {
        String path = null;

        if ( inputFileOrDirectory.isDirectory() )
        {
            path = inputFileOrDirectory.getCanonicalPath();
        }
        else
        // is file
        {
            path = inputFileOrDirectory.getParentFile().getCanonicalPath();
        }

        return path;
    }
    
    /**
     * Strips the canonical base path from the entry's canonical path; the leading separator that
     * remains is removed later by getZipEntryName.
     */
    private String getRawZipEntryName( File inputFileOrDirectory, File fileEntryToZip )
            throws IOException
    {
        if ( useAbsolutePaths )
        {
            return fileEntryToZip.getCanonicalPath();
        }
        
        String inputPath = getCanonicalDirectoryPath( inputFileOrDirectory );
            
        String entryPath = fileEntryToZip.getCanonicalPath();
        
        int indexOfInputPath = entryPath.indexOf( inputPath );
        
        if ( !entryPath.startsWith( inputPath ) ||  indexOfInputPath < 0 )
        {
            throw new PGException( "Entry to zip " + fileEntryToZip + 
                " does not start with the input path " + inputFileOrDirectory );
        }
        
        // Example: base /data/in and entry /data/in/sub/a.txt give beginIndex 8 and the raw name
        // /sub/a.txt; an input file /data/in/a.txt has base /data/in and yields /a.txt.
        int beginIndex = indexOfInputPath + inputPath.length();

        // Only reached when the entry path equals the base path, which is then used whole as the
        // name.
        if ( beginIndex >= entryPath.length() )
        {
            return entryPath;
        }

        String entryName = entryPath.substring( beginIndex );
        if ( entryName == null || entryName.length() == 0 )
        {
            throw new PGException( "Failed to determine zip entry name for: " + fileEntryToZip +
                "  at input path: " + inputFileOrDirectory );
        }
        
        return entryName;
    }
    
    // Path separators have to be changed to a forward slash.
    // If it is determined that this file entry to zip is a directory, a forward slash is appended.
    private String getZipEntryName( File inputFileOrDirectory, File fileEntryToZip )
            throws IOException
    {
        String entryName = getRawZipEntryName( inputFileOrDirectory, fileEntryToZip );
        
        // remove leading separator.
        if ( entryName.startsWith( File.separator ) )
        {
            entryName = entryName.substring( File.separator.length() );
        }
        
        // Zip names use forward slashes, so on Windows \sub\a.txt, after its leading separator is
        // dropped, becomes sub/a.txt.
        if ( File.separatorChar == '\\' )
        {
            entryName = entryName.replace( '\\', '/' );
        }

        // ZipEntry treats a name ending in a slash as a directory, so directories get one, for
        // example sub/, and files lose any trailing separator.
        if ( fileEntryToZip.isDirectory() )
        {
            entryName = entryName + "/";
        }
        else
        {
            // remove trailing separator.
            if ( entryName.endsWith( "/" ) ||
                 entryName.endsWith( File.separator ) )
            {
                entryName = entryName.substring( 0, entryName.length()-1 );
            }
        }

        return entryName;
    }
    
    /** Recursively add the specified paths to the zip archive */
    private void zipEntries( ZipOutputStream zipOutput,
                             File inputFileOrDirectory,
                             List<File> entriesToZip,
                             IProgressMonitor progressMonitor,
                             int remainingDirectoryDepth )
        throws IOException
    {
        // Cancellation is checked before the loop and after each entry; returning early keeps the
        // entries written so far, and the caller still closes the stream.
        if ( progressMonitor != null && progressMonitor.isCanceled() )
        {
            log.debug( "Zip canceled." );
            return;
        }
        
        for ( File fileEntryToZip : entriesToZip )
        {
            String entryName = getZipEntryName( inputFileOrDirectory, fileEntryToZip );
            ZipEntry entry = new ZipEntry( entryName );
            log.debug( "Adding zip entry: " + entryName );
            
            // Every entry, file or directory, gets a ZipEntry, but only files have bytes copied,
            // so directory entries are empty markers.
            zipOutput.putNextEntry( entry );
            if ( fileEntryToZip.isFile() )
            {
                writeUtil.write( fileEntryToZip, zipOutput );
            }
            zipOutput.closeEntry();

            if ( progressMonitor != null )
            {
                progressMonitor.worked( 1 );
                
                if ( progressMonitor.isCanceled() )
                {
                    log.debug( "Zip canceled." );
                    return;
                }
            }
            
            // Recursion comes after the directory's own entry is closed, so a directory precedes
            // its contents. The original input is passed down so that nested names stay relative
            // to the same base.
            if ( fileEntryToZip.isDirectory() &&
                    recurseIntoDirectories &&
                    remainingDirectoryDepth > 0 )
            {
                List<File> subEntries = getFileList( fileEntryToZip );
                zipEntries( zipOutput,
                            inputFileOrDirectory,
                            subEntries,
                            progressMonitor,
                            remainingDirectoryDepth-1 );
            }
        }
    }
    
}
