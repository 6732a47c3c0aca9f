/*
 * Holds five fixed "Library" properties for one image, read in the constructor inside a model
 * transaction. The image record supplies rating, shoot name, import date and file path, and the
 * file on disk supplies the size. If no image is found for the handle, the namespace keeps an
 * empty property array.
 */
package org.melleno.client.model.image.property;

import java.io.File;
import java.util.Date;

import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.shoot.IShoot;

/**
 * {@link IImagePropertyNamespace} implementation for the "Library" namespace - these are loaded up-front.
 */
public class LibraryImagePropertyNamespace implements IImagePropertyNamespace {
    
    public static final String ID = "Library";

    IImageProperty[] properties;

    public LibraryImagePropertyNamespace(final IImageHandle handle) {
        // Initialised first so getProperties returns an empty array, not null, when loading
        // returns early or fails before its final assignment.
        properties = new IImageProperty[0];
        // load / build properties on init
        IModel model = PGCore.getInstance().getModel();
        // The image lookup and the reads of its shoot, import and file info all run inside this
        // one model transaction.
        model.doInTransaction(new ITransactionalWorkVoid() {
            @Override
            public void doInTransaction(IModel model) {
                loadProperties(handle);
            }
        });
    }

    private void loadProperties(IImageHandle handle) {
        IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
        IImage image = imageManager.findImage(handle);
        if (image == null) {
            // just no-op
            return;
        }
        
        String imageRating = image.getRating().toString();
        // Stays an empty string when the image has no shoot.
        String album = "";
        IShoot shoot = image.getShoot();
        if (shoot != null) {
            album = shoot.getName();
        }
        Date importDate = image.getImport().getDate();
        String importName = ImportDisplayableNameFormatter.format(importDate);
        String filePath = image.getImageFileInfo().getFilePath();
        File file = new File(filePath);
        // File.length returns 0 when the file is missing or unreadable, so the size shown is then
        // the formatted value of 0.
        long size = file.length();
        String fileSize = ImageFileSizeFormatter.format(size);
        
        // Order here is the display order; the field is replaced only after every value has been
        // computed, so an exception above leaves the empty array in place.
        IImageProperty[] properties = new IImageProperty[] { 
                new DbImageProperty(this, "Rating", imageRating),
                new DbImageProperty(this, "Album", album),
                new DbImageProperty(this, "Import", importName),
                new DbImageProperty(this, "File path", filePath),
                new DbImageProperty(this, "File size", fileSize),
        };
        this.properties = properties;
    }

    @Override
    public String getNamespaceId() {
        return ID;
    }

    @Override
    public IImageProperty[] getProperties() {
        return properties;
    }

}
