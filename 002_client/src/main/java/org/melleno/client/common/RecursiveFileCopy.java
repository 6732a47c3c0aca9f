/*
 * Copies the files of a directory tree into a destination directory, recreating its
 * subdirectories, and returns how many files were copied. copy checks both directories, then
 * resets the counter and stream writer. copyImpl walks the tree depth first, copying each
 * directory's plain files before descending into its subdirectories. createDestDir maps each
 * source directory to its destination using its path relative to the source root. Directories
 * deeper than maxRecursionDepth are skipped without error.
 */
package org.melleno.client.common;

import java.io.File;

public class RecursiveFileCopy {

    /**
     * Depth 0 is the source root itself, so with 32 the root and up to 32 levels of nested
     * subdirectories are copied.
     */
    private static final int DefaultMaxRecursionDepth = 32;
    
    private int maxRecursionDepth = DefaultMaxRecursionDepth;
    
    /**
     * Counts files written during the current copy call; init resets it.
     */
    private int filesCopied;
    
    private StreamWritingUtility writeUtil;

    public int getMaxRecursionDepth() {
        return maxRecursionDepth;
    }

    public void setMaxRecursionDepth(int maxRecursionDepth) {
        this.maxRecursionDepth = maxRecursionDepth;
    }
    
    private void init() {
        filesCopied = 0;
        writeUtil = new StreamWritingUtility();
    }

    public int copy(File sourceDirectory, File destDirectory) {
        
        // This check also fails when the source does not exist, because isDirectory is false then.
        if (!sourceDirectory.isDirectory()) {
            
            throw new PGException("Source directory is not a directory: " + sourceDirectory);
        }
        
        if (!sourceDirectory.canRead()) {
            throw new PGException("Cannot read from source directory: " + sourceDirectory);
        }
        
        if (!destDirectory.exists()) {
            // The result of mkdirs is not checked here; the isDirectory test below catches a
            // failed creation.
            destDirectory.mkdirs();
        }
        if (!destDirectory.isDirectory()) {
            throw new PGException("Destination directory is not a directory or could not " + 
                    "be created: " + destDirectory);
        }
        
        if (!destDirectory.canWrite()) {
            throw new PGException("Cannot write to destination directory: " + destDirectory);
        }
        
        // Runs on every call, so the count from a previous copy is discarded.
        init();
        
        copyImpl(sourceDirectory, destDirectory, sourceDirectory, 0);
        
        return filesCopied;
    }

    private void copyImpl(File sourceInitDir, File destInitDir, File currentSourceDir,
            int currentRecursionDepth) {
        
        // Going past the limit skips this directory and everything below it. For example, with a
        // limit of 1, the root (depth 0) and its children (depth 1) are copied, but grandchildren
        // (depth 2) are not.
        if (currentRecursionDepth > getMaxRecursionDepth()) {
            return;
        }
        
        File currentDestDir = createDestDir(sourceInitDir, destInitDir, currentSourceDir);
        
        File[] sourceFiles = currentSourceDir.listFiles();
        // Plain files are copied in a first pass, so each directory's contents are written before
        // any of its subdirectories are visited.
        for (File sourceFile : sourceFiles) {
            if (sourceFile.isFile()) {
                File destFile = new File(currentDestDir, sourceFile.getName());
                copyFile(sourceFile, destFile);
            }
        }
        
        for (File sourceDir : sourceFiles) {
            if (sourceDir.isDirectory()) {
                copyImpl(sourceInitDir, destInitDir, sourceDir, currentRecursionDepth + 1);
            }
        }
    }
    
    private void copyFile(File sourceFile, File destFile) {
        try {
            writeUtil.write(sourceFile, destFile);
            ++filesCopied;
        } catch(Exception anyException) {
            // The exception carries both paths. Throwing stops the rest of the copy, and files
            // already copied stay in place.
            throw new PGException(
                    "Failed to copy: " + sourceFile + "    to    " + destFile);
        }
    }
    
    private File createDestDir(File sourceInitDir, File destInitDir, File currentSourceDir) {
        if (sourceInitDir.equals(currentSourceDir)) {
            return destInitDir;
        }

        String sourceInitPath = sourceInitDir.getAbsolutePath();
        String currentSourcePath = currentSourceDir.getAbsolutePath();
        // The root's absolute path must be a prefix of the current one. For example, root /a/src
        // and current /a/src/x/y give index 0, begin 6 and subPath /x/y, which is resolved under
        // the destination root.
        int indexOfPath = currentSourcePath.indexOf(sourceInitPath);
        
        int begin = indexOfPath + sourceInitPath.length();
        if (indexOfPath != 0 || begin > currentSourcePath.length()) {
            throw new PGException("Internal error during copy. The current source path is not " + 
                "within the initial source path. Init: " + sourceInitPath + 
                "   Current: " + currentSourcePath);
        }
        
        String subPath = currentSourcePath.substring(begin);
        
        File currentDestDir = new File(destInitDir, subPath);
        if (!currentDestDir.exists()) {
            currentDestDir.mkdirs();
        }
        if (!currentDestDir.isDirectory()) {
            throw new PGException("Failed to create destination directory: " + 
                    currentDestDir + "   for source dir: " + currentSourceDir);
        }
        
        return currentDestDir;
    }
}
