/*
 * Extracts every entry of a zip file into an output directory and rejects entries whose resolved
 * path falls outside it. extractZipFile checks the input and prepares the output directory, then
 * reads the archive twice through wrapZipStreamWork. The first pass, getEntryCount, counts entries
 * to size the progress task; the second runs unzip, which walks the entries in order. Each pass
 * opens and closes its own stream, and failures inside a pass surface as a PGException.
 */
package org.melleno.client.archive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.PGException;
import org.melleno.client.common.StreamWritingUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipFileExtractor
{
    private Logger log = LoggerFactory.getLogger( this.getClass() );
    
    private StreamWritingUtility writeUtil = new StreamWritingUtility();
    
    public ZipFileExtractor()
    {
        // unzip keeps reading entries from one ZipInputStream, so copying a file must not close
        // it; wrapZipStreamWork closes it once at the end.
        writeUtil.setCloseInputStreamAfterWrite( false );
    }
    
    /**
     * The mkdirs result is not checked; the canWrite test afterward fails both for a directory
     * that could not be made and for one without write permission.
     */
    private void attemptCreateOutputDir( File outputDirectory )
    {
        if ( !outputDirectory.exists() )
        {
            outputDirectory.mkdirs(); // may silently fail
        }
        
        if ( !outputDirectory.canWrite() )
        {
            throw new PGException( "Cannot write to output directory: " + outputDirectory );
        }
    }
    
    /**
     * Checks existence afterward rather than the mkdirs result, because mkdirs also returns false
     * when the directory already exists.
     */
    private void ensureDirectoryExists( File dirToCreate )
    {
        if ( !dirToCreate.exists() )
        {
            dirToCreate.mkdirs();
        }
        
        if ( !dirToCreate.exists() )
        {
            throw new PGException( "Failed to create directory: " + dirToCreate );
        }
    }
    
    /** Reject zip entries whose resolved path lies outside the output directory. */
    private void ensureInsideOutputDirectory( File entryFile, File outputDirectory )
        throws IOException
    {
        // Canonical paths resolve .. and symbolic links: under /out an entry ../x.txt resolves to
        // /x.txt and fails. Appending the separator keeps /out2/x from matching the prefix /out.
        String outputPath = outputDirectory.getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        String prefix = outputPath.endsWith( File.separator ) ? outputPath : outputPath + File.separator;
        if ( !entryPath.equals( outputPath ) && !entryPath.startsWith( prefix ) )
        {
            throw new PGException( "Zip entry is outside of the output directory: " + entryFile );
        }
    }
    
    /** Ensure that all of the zip entries in their entirety are unzipped */
    private void unzip( ZipInputStream zipInput,
                        File outputDirectory,
                        IProgressMonitor progressMonitor )
        throws IOException
    {
        if ( progressMonitor != null && progressMonitor.isCanceled() )
        {
            log.debug( "Unzip canceled." );
            return;
        }
        
        // ZipInputStream returns null for the first entry both for an archive with no entries and
        // for data that is not a zip, so both cases end here.
        ZipEntry nextEntry = zipInput.getNextEntry();
        if ( nextEntry == null )
        {
            throw new PGException( "Zip file was empty or invalid." );
        }
        
        while ( nextEntry != null )
        {
            String filename = nextEntry.getName(); // will use the file separators based on zip format.
            log.debug( "Extracting: " + filename );
            
            if ( nextEntry.isDirectory() )
            {
                // Directory entries are created together with any missing parents; file entries
                // are written through the shared utility straight from the current entry's data.
                File dirToCreate = new File( outputDirectory, filename );
                ensureInsideOutputDirectory( dirToCreate, outputDirectory );
                ensureDirectoryExists( dirToCreate );
            }
            else
            {
                File fileToCreate = new File( outputDirectory, filename );
                ensureInsideOutputDirectory( fileToCreate, outputDirectory );
                writeUtil.write( zipInput,
                                 fileToCreate );
            }
            
            // The next entry is fetched before progress is reported; a cancel ends the loop after
            // the current entry and leaves the files already written on disk.
            nextEntry = zipInput.getNextEntry();
            
            if ( progressMonitor != null )
            {
                progressMonitor.worked( 1 );
                
                if ( progressMonitor.isCanceled() )
                {
                    log.debug( "Unzip canceled." );
                    return;
                }
            }
        }
    }
    
    /**
     * Reads the whole archive once only to count entries, with no monitor; a failing read throws a
     * PGException before extraction starts.
     */
    private int getEntryCount( File inputZipFile )
    {
        int entryCount = wrapZipStreamWork( inputZipFile, null, new IZipStreamWork<Integer>()
        {
            public Integer run( ZipInputStream zipInput )
                throws Exception
            {
                int numEntries = 0;
                ZipEntry nextEntry = zipInput.getNextEntry();
                while ( nextEntry != null )
                {
                    ++numEntries;
                    nextEntry = zipInput.getNextEntry();
                }
                return numEntries;
            }
            
        } ).intValue();
        
        return entryCount;
    }
    
    /**
     * Callback that gets a ZipInputStream, which wrapZipStreamWork opens before the call and
     * closes after it.
     */
    private static interface IZipStreamWork<T>
    {
        public T run( ZipInputStream zipInput )
            throws Exception;
    }
    
    /**
     * Any exception from opening the file or from the callback, including a PGException from
     * unzip, is rethrown as a new PGException whose message holds the cause's text. Errors while
     * closing are only logged.
     */
    private <T> T wrapZipStreamWork( File inputZipFile, IProgressMonitor progressMonitor, IZipStreamWork<T> zipStreamWork )
    {
        T rval = null;
        
        FileInputStream fileInput = null;
        ZipInputStream zipInput = null;
        try
        {            
            fileInput = new FileInputStream( inputZipFile );
            zipInput = new ZipInputStream( new BufferedInputStream( fileInput ) );
            
            rval = zipStreamWork.run( zipInput );
        }
        catch ( Exception anyException )
        {
            throw new PGException( "Failed to extract zip file: " + inputZipFile +
                    " Cause: " + anyException );
        }
        finally
        {
            try
            {
                if ( zipInput != null )
                {
                    // will close the underlying file input stream.
                    zipInput.close();
                }
                else if ( fileInput != null )
                {
                    fileInput.close();
                }
            }
            catch ( Exception anyException )
            {
                log.error( "Failed to close zip input stream for: " + inputZipFile,
                           anyException );
            }
        }
        
        return rval;
    }

    public void extractZipFile( File inputZipFile,
                                final File outputDirectory,
                                final IProgressMonitor progressMonitor )
    {
        if ( !inputZipFile.canRead() )
        {
            throw new PGException( "Cannot read zip file: " + inputZipFile );
        }

        attemptCreateOutputDir( outputDirectory );

        final String infoMessage = "Extracting zip file: " + inputZipFile +
                    "  to  " + outputDirectory;
        log.debug( infoMessage );

        // Example: five entries give a task of 5 units. An empty or non-zip file counts 0 and is
        // raised to 1 so that beginTask gets a positive total; unzip then throws on the missing
        // first entry.
        int totalEntries = getEntryCount( inputZipFile );
        if ( totalEntries <= 0 )
        {
            totalEntries = 1;
        }
        
        final int entryCount = totalEntries;
        wrapZipStreamWork( inputZipFile, progressMonitor, new IZipStreamWork<Object>()
        {
            public Object run( ZipInputStream zipInput )
                    throws Exception
            {
                if ( progressMonitor != null )
                {
                    // The task begins inside the second pass, only after the stream has opened.
                    progressMonitor.beginTask( infoMessage, entryCount );
                }
                
                unzip( zipInput, outputDirectory, progressMonitor );
                
                if ( progressMonitor != null )
                {
                    progressMonitor.done();
                }
                
                return null;
            }
        } );        
    }
    
}
