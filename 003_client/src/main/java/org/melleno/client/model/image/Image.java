/*
 * Persistent image record holding its import, shoot, file info, descriptive text, rating and edit
 * state. Most setters only change a field, but setRating, updateImageSpec and revertToOriginal
 * also queue model deltas on the global model. The image spec is stored apart from the image and
 * is read, replaced or deleted through ImageSpecDao by this image's id. Changes to the edit state
 * also save the image through ImageDao. The spec methods are declared with MANDATORY propagation,
 * so callers are expected to run them inside an existing transaction.
 */
package org.melleno.client.model.image;

import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.Date;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.core.imaging.dao.ImageSpecDao;
import org.melleno.client.model.delta.ImageEditedModelDelta;
import org.melleno.client.model.delta.ImageRatedModelDelta;
import org.melleno.client.model.delta.ImageRevertedModelDelta;
import org.melleno.client.model.image.dao.ImageDao;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.imp0rt.Import;
import org.melleno.client.model.persistence.PersistentBase;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.Shoot;
import org.melleno.client.service.storage.backup.xstream.PersistentBaseSingleConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class Image extends PersistentBase implements IImage {

	private static Logger log = LoggerFactory.getLogger(Image.class);
	
	/**
	 * XStream uses PersistentBaseSingleConverter for this reference instead of its default
	 * conversion; the same applies to shoot and imageFileInfo.
	 */
	@XStreamConverter(PersistentBaseSingleConverter.class)
	private Import imp0rt;

	@XStreamConverter(PersistentBaseSingleConverter.class)
	private Shoot shoot;
	
	private Date dateCreated;
	
	private Date dateLastEdited;
	
	private String name;
	
	private String caption;
	
	private String description;
	
	/**
	 * Copied from the spec when updateImageSpec changes the edit date, and forced false by
	 * revertToOriginal. setHasEdits sets it without queuing a delta.
	 */
	private boolean hasEdits;
	
	/**
	 * Stored as the ImageRating id rather than the enum. getRating maps it back through fromId, so
	 * any value outside 0 to 5 reads as UNKNOWN.
	 */
	private int rating;
	
	@XStreamConverter(PersistentBaseSingleConverter.class)
	private ImageFileInfo imageFileInfo;
	
	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getImport()
	 */
	@Override
	public IImport getImport() {
		return imp0rt;
	}

	public void setImport(Import imp0rt) {
		this.imp0rt = imp0rt;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getShoot()
	 */
	@Override
	public IShoot getShoot() {
		return shoot;
	}

	public void setShoot(Shoot shoot) {
		this.shoot = shoot;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getCaption()
	 */
	@Override
	public String getCaption() {
		return caption;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#setCaption(java.lang.String)
	 */
	@Override
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#setDescription(java.lang.String)
	 */
	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getRating()
	 */
	@Override
	public ImageRating getRating() {
		return ImageRating.fromId(rating);
	}
	
	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#setRating(org.melleno.client.model.image.ImageRating)
	 */
	@Override
	public void setRating(ImageRating rating) {
		// The old rating is read before the field is overwritten so the delta can carry both
		// values, for example THREESTARS to FIVESTARS. A null rating throws on the next line,
		// before any delta is queued.
		ImageRating previousRating = ImageRating.fromId(this.rating);
		this.rating = rating.getId();
		if (this.getId() > -1) {
			// No point having a PendingModelDelta for images which are not yet
			// stored in the database.
			IImageHandle imageHandle = new DbImageHandle(this);
			PGCore.getInstance().getModel().addPendingModelDelta(new ImageRatedModelDelta(imageHandle, previousRating, rating));
		}
	}
	
	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getDateCreated()
	 */
	@Override
	public Date getDateCreated() {
		return dateCreated;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#setDateCreated(java.util.Date)
	 */
	@Override
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getImageFileInfo()
	 */
	@Override
	public IImageFileInfo getImageFileInfo() {
		return imageFileInfo;
	}

	public void setImageFileInfo(ImageFileInfo imageFileInfo) {
		this.imageFileInfo = imageFileInfo;
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#getLastEditedDate()
	 */
	@Override
	public Date getLastEditedDate() {
		return dateLastEdited;
	}
	
	public void setLastEditedDate(Date dateLastEdited) {
		this.dateLastEdited = dateLastEdited;
	}
	
	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#hasEdits()
	 */
	@Override
	public boolean hasEdits() {
		return hasEdits;
	}
	
	public void setHasEdits(boolean hasEdits) {
		this.hasEdits = hasEdits;
	}
		
	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#loadImageSpec()
	 */
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IImageSpec loadImageSpec() {
		return getImageSpecDao().findByImageId(getId());
	}
	
	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#updateImageSpec(org.melleno.client.core.imaging.IImageSpec, boolean)
	 */
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void updateImageSpec(IImageSpec imageSpec, boolean updateEditDate) {
		PGAssert.assertNotNullParameter("imageSpec", imageSpec);
		log.debug("Updating image spec for image: {}", getId());
		// The spec is written whether or not updateEditDate is set. The flag only decides whether
		// the date, hasEdits, the saved image row and the delta change.
		getImageSpecDao().updateByImageId(getId(), imageSpec);

		// Update the last edited date.
		if (updateEditDate) {
			dateLastEdited = new Date();
			// hasEdits follows the new spec, so saving a spec without edits this way clears the
			// flag.
			hasEdits = imageSpec.hasEdits();
			// The image row is saved with the new date and flag first. An ImageEditedModelDelta
			// carrying the same two values is then queued on the model.
			getImageDao().save(this);
			IImageHandle imageHandle = new DbImageHandle(this);
			ImageEditedModelDelta delta = new ImageEditedModelDelta(imageHandle, hasEdits, dateLastEdited);
			PGCore.getInstance().getModel().addPendingModelDelta(delta);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#deleteImageSpec()
	 */
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteImageSpec() {
		log.trace("Deleting image spec for image id: [ {} ].", getId());
		getImageSpecDao().deleteByImageId(getId());
	}

	/* (non-Javadoc)
	 * @see org.melleno.client.model.image.IImage#revertToOriginal()
	 */
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IImageSpec revertToOriginal() {

		// When no spec is stored, nothing is reverted, saved or announced, and the method returns
		// null.
		IImageSpec imageSpec = getImageSpecDao().findByImageId(getId());
		IImageSpec revertedImageSpec = null;
		if (imageSpec != null) {
			log.debug("Reverting image spec for image: {}", getId());
			ImageSpecEditor imageSpecEditor = new ImageSpecEditor(imageSpec);
			// ImageSpecEditor builds the reverted spec from the stored one, and that result
			// replaces the stored spec under the same image id.
			revertedImageSpec = imageSpecEditor.revertToOriginal();
			getImageSpecDao().updateByImageId(getId(), revertedImageSpec);

			// Update the last edited date.
			hasEdits = false;
		 	// A revert still moves the edit date forward, while hasEdits is set false without
		 	// asking the reverted spec. The saved values then go out in an
		 	// ImageRevertedModelDelta.
		 	dateLastEdited = new Date();
			getImageDao().save(this);
			IImageHandle imageHandle = new DbImageHandle(this);
			ImageRevertedModelDelta delta = new ImageRevertedModelDelta(imageHandle, dateLastEdited);
			PGCore.getInstance().getModel().addPendingModelDelta(delta);
		}
		return revertedImageSpec;
	}

	/**
	 * Both DAOs are fetched from the global Spring bean manager on each call instead of being held
	 * in fields.
	 */
	private ImageDao getImageDao() {
		return PGCore.getInstance().getSpringBeanManager().getImageDao();
	}
		
	private ImageSpecDao getImageSpecDao() {
		return PGCore.getInstance().getSpringBeanManager().getImageSpecDao();
	}
}
