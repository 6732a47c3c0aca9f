/*
 * Maintains image keywords and their links to images, storing keyword records through one DAO and
 * image–keyword association rows through the other, with a parser checking keyword text. Each
 * method that changes storage does so first and then queues an ImageKeywordModelDelta on the
 * shared model reached through PGCore, so listeners learn of the change. Each public operation
 * needs a transaction the caller has already started, because MANDATORY propagation makes Spring
 * refuse calls made outside one.
 */
package org.melleno.client.model.image.keyword;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAlreadyExistsException;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.Image;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.dao.ImageKeywordAssociationDao;
import org.melleno.client.model.image.keyword.dao.ImageKeywordDao;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ImageKeywordManager implements IImageKeywordManager {
	
	/**
	 * Both DAOs arrive through setters and must be set before any call, since methods use them
	 * without checks.
	 */
	private ImageKeywordAssociationDao associationDao;
	private ImageKeywordDao imageKeywordDao;
	/**
	 * Used only by createKeyword, to reject names with invalid characters.
	 */
	private ImageKeywordParser parser = new ImageKeywordParser();
	
	public void setImageKeywordAssociationDao(
			ImageKeywordAssociationDao associationDao) {
		this.associationDao = associationDao;
	}

	public void setImageKeywordDao(ImageKeywordDao imageKeywordDao) {
		this.imageKeywordDao = imageKeywordDao;
	}
	
	/**
	 * Returns the existing link row for this keyword and image, or null; addKeyword and
	 * removeKeyword both rely on it.
	 */
	protected ImageKeywordAssociation findImageKeywordAssociation(IImageKeyword keyword, IImage image) {
		return associationDao.findImageKeywordAssociation(keyword, image);
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public void addKeyword(IImageKeyword keyword, IImage image) {
		PGAssert.assertNotNullParameter("keyword", keyword);
		PGAssert.assertNotNullParameter("image", image);
		// The duplicate check runs before the id check, so re-adding an existing link returns
		// quietly without looking at ids.
		ImageKeywordAssociation existingAssociation = findImageKeywordAssociation(keyword, image);
		if (existingAssociation != null) {
			// This image already has this keyword. We do not have to duplicate the keyword
			return;
		}
		// A negative id marks an object not yet saved, while zero or above passes; a link saved
		// with a negative id would point at no stored row.
		if ((keyword.getId() < 0) || (image.getId() < 0)) {
			throw new PGException("Cannot associate keywords with images until both the " +
					ImageKeyword.class.getSimpleName() + " and " +
					Image.class.getSimpleName() + " have been persisted. " +
					"Keyword id: " + keyword.getId() + " Image id: " + image.getId());
		}
		// The link row keeps both the numeric id and the UUID of each side.
		ImageKeywordAssociation ima = new ImageKeywordAssociation();
		ima.setImageKeywordId(keyword.getId());
		ima.setImageKeywordUuid(keyword.getUuid());
		ima.setImageId(image.getId());
		ima.setImageUuid(image.getUuid());
		associationDao.save(ima);
		// The delta is queued only after the save, so a save that throws queues nothing.
		PGCore.getInstance().getModel().addPendingModelDelta(
				new ImageKeywordModelDelta(keyword, keyword.getName(),
						ImageKeywordModelDelta$KeywordChange.AddKeywordToImage, image));
	}
	
	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public void deleteKeyword(IImageKeyword keyword) {
		// Clears every association row naming this keyword; the delta then carries the keyword and
		// its name.
		associationDao.deleteImageKeywordAssociations(keyword);
		associationDao.delete(keyword);
		PGCore.getInstance().getModel().addPendingModelDelta(
				new ImageKeywordModelDelta(keyword, keyword.getName(),
						ImageKeywordModelDelta$KeywordChange.DeleteKeyword));
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public void removeKeyword(IImageKeyword keyword, IImage image) {
		PGAssert.assertNotNullParameter("keyword", keyword);
		PGAssert.assertNotNullParameter("image", image);
		ImageKeywordAssociation ima = findImageKeywordAssociation(keyword, image);
		// Removing a link that does not exist does nothing and queues no delta.
		if (ima != null) {
			associationDao.delete(ima);
			PGCore.getInstance().getModel().addPendingModelDelta(
					new ImageKeywordModelDelta(keyword, keyword.getName(),
							ImageKeywordModelDelta$KeywordChange.RemoveKeywordFromImage, image));
		}
	}
	
	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IImageKeyword createKeyword(String keywordName) {
		PGAssert.assertNotNullParameter("keywordName", keywordName);
		// Truncating before the lookup makes the existence check compare the same shortened text
		// that gets stored, so two names that differ only past the limit collide and the second
		// throws PGAlreadyExistsException.
		keywordName = truncateKeyword(keywordName);
		IImageKeyword keyword = findKeyword(keywordName);
		if (keyword != null) {
			throw new PGAlreadyExistsException("Keyword " + keywordName + " already exists.");
		}
		if (!parser.isKeywordValid(keywordName)) {
			throw new PGException("Keyword contains invalid characters. Keyword was: " + keywordName);
		}
		ImageKeyword newKeyword = new ImageKeyword();
		newKeyword.setKeyword(keywordName);
		imageKeywordDao.save(newKeyword);
		// Queued after the save so listeners only hear of keywords that were stored.
		PGCore.getInstance().getModel().addPendingModelDelta(
				new ImageKeywordModelDelta(newKeyword, newKeyword.getName(),
						ImageKeywordModelDelta$KeywordChange.NewKeyword));
		return newKeyword;
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IImageKeyword findKeyword(long keywordId) {
		return imageKeywordDao.findById(keywordId);
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IImageKeyword findKeyword(String keywordName) {
		PGAssert.assertNotNullParameter("keywordName", keywordName);
		// Truncating here too lets a caller pass the full name and still find the keyword stored
		// under its shortened form; truncating an already short name changes nothing.
		keywordName = truncateKeyword(keywordName);
		IImageKeyword keyword = imageKeywordDao.findByString(keywordName);
		return keyword;
	}

	/**
	 * Keeps only the first MAX_KEYWORD_NAME_LENGTH characters and returns names at or under that
	 * length as they are.
	 */
	private static String truncateKeyword(String keywordName) {
		// Truncate the keyword to 64 characters
		if (keywordName.length() > MAX_KEYWORD_NAME_LENGTH) {
			keywordName = keywordName.substring(0, MAX_KEYWORD_NAME_LENGTH);
		}
		return keywordName;
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IImageKeyword[] listAllKeywords() {
		return imageKeywordDao.listAllKeywords();
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public Long[] getImageIds(IImageKeyword keyword) {
		return associationDao.findImageIds(keyword);
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public Long[] getKeywordIds(IImage image) {
		return associationDao.findImageKeywordIds(image);
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public void removeKeywords(IImage image) {
		associationDao.deleteImageKeywordAssociations(image);
		// This delta names only the image, because all its keywords go at once; getImageKeyword
		// and getKeywordName return null for it.
		ImageKeywordModelDelta delta = new ImageKeywordModelDelta(
				ImageKeywordModelDelta$KeywordChange.RemoveKeywordFromImage, image);
		PGCore.getInstance().getModel().addPendingModelDelta(delta);
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IImageKeyword[] listKeywords(IImage image) {
		// A null id array from the DAO is returned as null, unlike the handle-based overload,
		// which returns an empty array.
		Long[] ids = getKeywordIds(image);
		if (ids == null) {
			return null;
		}
		// The set drops keywords equal to one already added and ids that no longer resolve are
		// skipped, so the result follows the set's order, not the order of the ids.
		HashSet<IImageKeyword> set = new HashSet<IImageKeyword>();
		for (Long id: ids) {
			IImageKeyword keyword = findKeyword(id.longValue());
			if (keyword != null) {
				set.add(keyword);
			}
		}
		return set.toArray(new IImageKeyword[0]);
	}

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IImageKeyword[] listKeywords(IImageHandle[] handles) {
		// Null or empty input gives an empty array, never null.
		if ((handles == null) || (handles.length == 0)) {
			return new IImageKeyword[0];
		}
		List<Long> idList = new ArrayList<Long>(handles.length);
		for (int ii = 0; ii < handles.length; ii++) {
			IImageHandle handle = handles[ii];
			if (handle == null) {
				continue;
			}
			// Decorated handles are unwrapped one level; any handle that is still not a
			// DbImageHandle has no image id to use and is skipped, as are null entries.
			if (handle instanceof IDecoratedImageHandle) {
				handle = ((IDecoratedImageHandle)handle).getImageHandle();
			}
			if (handle instanceof DbImageHandle) {
				idList.add(((DbImageHandle)handle).getImageId());
			}
		}
		// Skips the DAO call when no handle produced an id.
		if (idList.size() == 0) {
			return new IImageKeyword[0];
		}
		// All ids go to the DAO in a single call, with repeated ids from duplicate handles passed
		// as they are.
		IImageKeyword[] keywords = associationDao.listImageKeywordsOnImages(idList.toArray(new Long[idList.size()]));
		return keywords;
	}

}
