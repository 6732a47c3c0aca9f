package org.melleno.client.model.image;

import java.util.Date;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.persistence.IPersistentObject;
import org.melleno.client.model.shoot.IShoot;

public interface IImage extends IPersistentObject {

	public abstract IImport getImport();
	
	public abstract IShoot getShoot();

	public abstract Date getDateCreated();

	public abstract void setDateCreated(Date dateCreated);

	public abstract IImageFileInfo getImageFileInfo();
	
	public abstract String getName();
	
	public abstract void setName(String name);
	
	public abstract String getCaption();

	public abstract void setCaption(String caption);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract Date getLastEditedDate();

	public abstract boolean hasEdits();

	public abstract ImageRating getRating();
	
	public abstract void setRating(ImageRating rating);
	
	/**
	 * Load and return an IImageSpec from persistent storage.
	 * Must be called when a transaction has been opened.
	 */
	public abstract IImageSpec loadImageSpec();
	
	/**
	 * Store the provided image spec.
	 * 
	 * @param imageSpec
	 * @param updateEditDate If true, will update the last edited date
	 * on the image.
	 */
	public abstract void updateImageSpec(IImageSpec imageSpec, boolean updateEditDate);
	
	/**
	 * Removes the associated image spec from persistent storage.
	 * Must be called when a transaction has been opened.
	 */
	public abstract void deleteImageSpec();
	
	/**
	 * Removes any edits from the associated IImageSpec, replacing
	 * it with a new one which indicates it has no edits. Returns
	 * the new IImageSpec.
	 * 
	 * @return Null if there is no associated IImageSpec
	 */
	public abstract IImageSpec revertToOriginal();
	
}
