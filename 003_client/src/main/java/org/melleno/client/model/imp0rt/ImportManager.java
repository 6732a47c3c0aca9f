/*
 * Creates import records and registers image files under them through three DAOs set by setters.
 * Each public operation requires an already open transaction. The two writing operations queue a
 * model delta on the core model and do not notify anyone directly. importImage builds an Image and
 * its ImageFileInfo, links them both ways, saves the info and then the image, and queues an
 * ImageImportedModelDelta that carries a DbImageHandle and the import id.
 */
package org.melleno.client.model.imp0rt;

import java.io.File;
import java.util.Date;
import java.util.HashSet;

import org.melleno.client.PGCore;
import org.melleno.client.model.delta.ImageImportedModelDelta;
import org.melleno.client.model.delta.ImportCreatedModelDelta;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.Image;
import org.melleno.client.model.image.ImageFileInfo;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.dao.ImageDao;
import org.melleno.client.model.image.dao.ImageFileInfoDao;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.imp0rt.dao.ImportDao;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ImportManager implements IImportManager {
	private ImportDao importDao;
	private ImageDao imageDao;
	private ImageFileInfoDao imageFileInfoDao;

	@Transactional(propagation = Propagation.MANDATORY)
	public IImport createImport(String description) {
		Import imp0rt = new Import();
		imp0rt.setDescription(description);
		imp0rt.setDate(new Date());

		importDao.save(imp0rt);

		// The delta is built after the save and reads the record's id from getId.
		PGCore
				.getInstance()
				.getModel()
				.addPendingModelDelta(new ImportCreatedModelDelta(imp0rt.getId()));

		return imp0rt;
	}

	@Transactional(propagation = Propagation.MANDATORY)
	public IImport findImport(long importId) {
		return importDao.findImportById(importId);
	}

	@Transactional(propagation = Propagation.MANDATORY)
	public IImport[] listImports() {
		return importDao.findAllImports();
	}

	@Transactional(propagation = Propagation.MANDATORY)
	public IImage importImage(IImport importRecord, String filePath) {
		Image image = new Image();
		// The cast requires the given IImport to be an Import; any other implementation fails with
		// a ClassCastException before anything is saved.
		image.setImport((Import) importRecord);
		image.setDateCreated(new Date());
		image.setRating(ImageRating.UNRATED);
		
    	ImageFileInfo imageFileInfo = new ImageFileInfo();
    	imageFileInfo.setFilePath(filePath);
		
    	HashSet<Image> images = new HashSet<Image>();
    	images.add(image);
    	// The link is made in both directions: the info holds a one-element set containing the
    	// image, and the image points back to the info.
    	imageFileInfo.setImages(images);
    	image.setImageFileInfo(imageFileInfo);

		//Set date created/modified from file
    	File f = new File(filePath);
		// File.lastModified returns 0 when the file is missing or unreadable, which gives a
		// creation date at the 1970 epoch; this value replaces the current time set earlier.
		long lmf = f.lastModified();
		Date lmodf = new Date(lmf);
		image.setDateCreated(lmodf);

    	// The file info is saved before the image that refers to it.
    	imageFileInfoDao.save(imageFileInfo);
		imageDao.save(image);

		// fire event

		// create/fill a Handle
		DbImageHandle imageHandle = new DbImageHandle(image);
		ImageImportedModelDelta imageImportedModelDelta = new ImageImportedModelDelta(
				imageHandle, importRecord.getId());

		// The delta is only queued here; when listeners receive it is decided by the model.
		PGCore.getInstance().getModel().addPendingModelDelta(
				imageImportedModelDelta);

		return image;
	}
	
	private static Date fileDate(String filePath) {
		File f = new File(filePath);
		long lmf = f.lastModified();
		Date lmodf = new Date(lmf);
		return lmodf;
	}

	public void setImportDao(ImportDao importDao) {
		this.importDao = importDao;
	}

	public void setImageDao(ImageDao imageDao) {
		this.imageDao = imageDao;
	}

	public void setImageFileInfoDao(ImageFileInfoDao imageFileInfoDao) {
		this.imageFileInfoDao = imageFileInfoDao;
	}
}
