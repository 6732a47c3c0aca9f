/*
 * Defines a start/stop lifecycle plus plain deletion and recycle-bin deletion for files.
 */
package org.melleno.client.core.bootstrap.file;

import java.io.File;

public interface IFileService 
{
   public boolean isStarted();

   public void start();

   public void stop();

   public boolean deleteFile(File file);

   public boolean isDeleteToRecycleBinSupported();

   public void deleteToRecycleBin(File file);
}
