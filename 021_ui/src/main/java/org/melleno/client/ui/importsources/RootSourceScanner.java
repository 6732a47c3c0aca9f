package org.melleno.client.ui.importsources;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class reports available root level directories on the filesystem which
 * can be used as import sources such as drive, volume, partition or share.
 * 
 */
public final class RootSourceScanner
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Find all the filesystem roots under which import source directories can be listed.
     * Only roots that are directories are included.
     * 
     * @return a set of directory import sources, one per usable filesystem root.
     */
    public final Set<DirectoryImportSource> findRootSources() {
    	
        Set<DirectoryImportSource> dirs = new LinkedHashSet<DirectoryImportSource>();
        File[] roots = File.listRoots();
        
        if (roots != null) {
            
            for (File aPath : roots) {
                
                try {
                    if (aPath == null ||   //skip missing roots and non-directories.
                            !aPath.isDirectory() ) {
                        continue;
                    }
                    
                    dirs.add(new DirectoryImportSource(aPath.getPath(), aPath));
                }
                catch (Exception ex) {
                    logger.error("Failed to add import sourt for path: " + aPath +
                                " Cause: " + ex);
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
        
        return dirs;
    }
}
