/*
 * Deletes files, first with java.io.File.delete and, when that fails, by running an external
 * executable whose path start() resolves once. The same executable also does recycle-bin deletes,
 * and the /i switch selects the immediate mode. start() must succeed before any native path runs,
 * because deleteNativeImpl and isDeleteToRecycleBinSupported call checkStarted, which throws while
 * the started flag is false. That flag and the executable path are the only state kept between
 * calls.
 */
package org.melleno.client.core.bootstrap.file;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.melleno.client.common.PGException;
import org.melleno.client.externalprocess.ExternalCommand;
import org.melleno.client.externalprocess.ExternalProcessHelper;
import org.melleno.client.resources.ResourceUrlHelper;
import org.melleno.client.util.win32.Win32UtilBundleActivator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PGFileService implements IFileService
{
   private Logger log = LoggerFactory.getLogger(getClass());

   /**
    * Set only at the end of a successful start() and cleared by stop().
    */
   private boolean started;
   /**
    * Path that ResourceUrlHelper returns for the bundled executable; stop() leaves it as it is.
    */
   private String deleteToRecycleBinExePath;

   public boolean isStarted()
   {
      return started;
   }

   public void start()
   {
      ResourceUrlHelper resourceUrlHelper  = new ResourceUrlHelper();
      try
      {
         URL platformUrl = Win32UtilBundleActivator.getInstance().getDeleteToRecycleBinExeUrl();
         deleteToRecycleBinExePath = resourceUrlHelper.getExePath(platformUrl);
         log.debug("Using delete to recycle bin exe: " + deleteToRecycleBinExePath);
      }
      catch (Exception anyException)
      {
         throw new PGException("Failed to locate delete to recycle bin exe. Cause: " + anyException,  anyException);	   
      }
      // Reached only when the lookup did not throw, so a failed start leaves the service
      // unstarted.
      started = true;
   }

   public void stop()
   {
      started = false;
   }

   private void checkStarted()
   {
      if (!started)
      {
         throw new PGException("Service not started.");	   
      }
   }

   /**
    * Tries three ways in order: File.delete, the native executable with /i, then deleteOnExit. A
    * null file returns false without logging.
    */
   public boolean deleteFile(File targetFile)
   {
      boolean rval = false;
      if (targetFile != null)
      {
         String fileOrDir = "file";
         if (targetFile.isDirectory())
         {
            fileOrDir = "directory";
         }
         try
         {
            // For a directory, File.delete succeeds only when it is empty, so a non-empty
            // directory falls through to the native call.
            if (!targetFile.delete())
            {
               log.debug("Immediate delete failed (via Java) for {} : {}", fileOrDir, targetFile);

               boolean deleted = false;
               try
               {
                  deleteNativeImpl(true, targetFile);
                  deleted = true;
               }
               catch (Exception e)
               {
                  log.debug("Failed to delete immediately via native call: {}", targetFile);                  
               }
               // Only when the native call threw, in which case the JVM removes the file at
               // shutdown instead.
               if (!deleted)
               {
                  log.debug("Requested delete on exit for {} : {}", fileOrDir, targetFile);
                  targetFile.deleteOnExit();
               }    	   
            }
            else
            {
               rval = true;
               log.debug("Deleted " + fileOrDir + ": " + targetFile);
            }
         }
         catch (Exception anyExeption)
         {
            log.error("Error deleting " + fileOrDir +
                  ": " + targetFile +
                  "  Cause: " + anyExeption,
                  anyExeption);	   
         }
      }
      return rval;
   }

   private long getDeleteToRecycleBinTimeout()
   {
      // Passed to ExternalProcessHelper.run as the time limit for each native delete.
      return 1500L;    //TODO - push this into properties  
   }

   public void deleteToRecycleBin(File targetFile)
   {
      deleteNativeImpl(false, targetFile);      
   }

   /**
    * Builds the command line as the exe path, an optional /i, then the absolute target path, and
    * runs it through ExternalProcessHelper. For example, a recycle-bin delete of C:\tmp\a.txt runs
    * the exe with only that path, and an immediate delete puts /i before it. Any failure of the
    * run is wrapped in PGException, which is how deleteFile detects a failed native attempt.
    */
   private void deleteNativeImpl(boolean immediateDelete, File targetFile)
   {
      // Outside the try, so the not-started exception propagates as thrown and is not rewrapped.
      checkStarted();
      try
      {
         ExternalCommand cmd = new ExternalCommand();
         List<String> commandArray = new ArrayList<String>();
         commandArray.add(deleteToRecycleBinExePath);
         if (immediateDelete)
         {
            commandArray.add("/i");
         }
         commandArray.add(targetFile.getAbsolutePath());
         cmd.setCommandArray(commandArray.toArray(new String[0]));
         ExternalProcessHelper procHelper = new ExternalProcessHelper();
         procHelper.run(cmd, getDeleteToRecycleBinTimeout(), "File: " + 
               targetFile);

         if (immediateDelete)
         {
            log.info("Deleted immediately via native call: {}", targetFile);             	
         }
         else
         {
            log.info("Deleted to recycle bin: {}", targetFile); 	   
         }           
      }
      catch (Exception ex)
      {
         throw new PGException("Failed to delete file to recycle bin: " + targetFile + 
               "   Cause: " + ex,
               ex);    
      }
   }

   /**
    * Throws if start() has not succeeded; otherwise returns true.
    */
   public boolean isDeleteToRecycleBinSupported()
   {
      checkStarted();
      return true;
   }
}
