/*
 * Import source backed by one base directory on the filesystem. The constructor rejects a path
 * that is not a directory and then wraps it in a FileSystemItem, which getItem returns. Equality
 * and hashing depend only on the directory, so sources found by repeated scans of the same path
 * match each other in sets.
 */
package org.melleno.client.ui.importsources;

import java.io.File;

import org.melleno.client.common.PGException;
import org.melleno.client.model.nestableitem.filesystem.FileSystemItem;
import org.melleno.client.model.netstableitem.INestableItem;

public final class DirectoryImportSource implements ImportSource
{
    private String name;
    private File directory;
    private FileSystemItem item;
    
    /**
     * Create a new DirectoryImportSource
     * 
     * @param name - a human readable name for the import source.
     * @param directory - the base directory from which to list files available for import.
     */
    public DirectoryImportSource(String name, File directory)
    {
        this.name = name;
        this.directory = directory;
        
        // Runs before the FileSystemItem is built, so an item never exists for a bad path.
        validateDirectory();
        
        //create nestable item
        item = new FileSystemItem(this.directory);
    }
    
    private void validateDirectory() {
    	
        // File.isDirectory is also false for a path that does not exist, so a missing directory
        // throws here as well.
        if ( !this.directory.isDirectory() ) {
        	
            throw new PGException("The base path: " + this.directory + " is not a directory.");
        }
    }
    
    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public final INestableItem getItem()
    {
        return item;
    }

    /**
     * The name is left out on purpose to match equals, so two sources with the same directory but
     * different names are equal and hash alike.
     */
    @Override
    public final int hashCode() {
        
    	final int prime = 31;
        int result = 1;
        result = prime * result + ((directory == null) ? 0 : directory.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
	  
    	if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class check, so an instance of another ImportSource type is never equal to this
        // one.
        if (getClass() != obj.getClass())
            return false;
        DirectoryImportSource other = (DirectoryImportSource) obj;
        if (directory == null) {
            if (other.directory != null)
                return false;
        }
        else if (!directory.equals(other.directory))
            return false;
        return true;
    }
}
