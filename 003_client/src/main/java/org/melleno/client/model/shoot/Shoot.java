/*
 * A persisted shoot node holding a name, a description, a parent link and a set of child shoots;
 * together these links form a tree. Moving an image in or out only changes the image's shoot
 * reference and queues image-added or image-removed model deltas on the global model. Image lists
 * and counts come from the ShootDao looked up through PGCore, inside a transaction the caller must
 * already hold. Equality and hashing rest on the uuid alone.
 */
package org.melleno.client.model.shoot;

import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.melleno.client.PGCore;
import org.melleno.client.model.delta.ImageAddedToShootModelDelta;
import org.melleno.client.model.delta.ImageRemovedFromShootModelDelta;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.Image;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.persistence.PersistentBase;
import org.melleno.client.model.shoot.dao.ShootDao;
import org.melleno.client.service.storage.backup.xstream.PersistentBaseCollectionConverter;
import org.melleno.client.service.storage.backup.xstream.PersistentBaseSingleConverter;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class Shoot extends PersistentBase implements IShoot {

	private String name;
	private String description;
	/**
	 * Backup serialization writes the parent through a converter for single persistent objects,
	 * and the child set below through the collection variant.
	 */
	@XStreamConverter(PersistentBaseSingleConverter.class)
	private Shoot parentShoot;
	@XStreamConverter(PersistentBaseCollectionConverter.class)
	private Set<Shoot> childShoots;

	public Shoot() {
		super();
		// Starting with an empty set lets listChildShoots and additions to the set work on a fresh
		// shoot without null checks.
		childShoots = new HashSet<Shoot>();
	}

	@Override
	public void addImage(IImage image) {

		// The same handle goes into both deltas and is built before the image's shoot is changed.
		DbImageHandle imageHandle = new DbImageHandle(image);

		// Send a delta for removal of the image from its previous shoot
		IShoot shoot = image.getShoot();
		if (shoot != null) {
			ImageRemovedFromShootModelDelta delta = new ImageRemovedFromShootModelDelta(imageHandle, shoot.getId());
			PGCore.getInstance().getModel().addPendingModelDelta(delta);
		}

		((Image)image).setShoot(this);

		// A removal delta for the old shoot, if there was one, is queued before this addition, so
		// listeners see the move in that order; the removal is queued even when the old shoot is
		// this one.
		ImageAddedToShootModelDelta delta = new ImageAddedToShootModelDelta(imageHandle, this.getId());
		PGCore.getInstance().getModel().addPendingModelDelta(delta);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IShoot getParent() {
		return parentShoot;
	}
	
	public void setParent(Shoot parentShoot) {
		this.parentShoot = parentShoot;
	}

	public Set<Shoot> getChildShoots() {
		return childShoots;
	}

	@Override
	public IShoot[] listChildShoots() {
		// The array is a snapshot in HashSet iteration order, so callers get no fixed ordering.
		return childShoots.toArray(new IShoot[childShoots.size()]);
	}

	@Override
	public IShoot findChildShoot(String childShootName) {
		if (childShoots == null || childShootName == null)
			return null;

		// Matching ignores case and returns the first hit in set order, so two children whose
		// names differ only by case yield either one.
		for (IShoot childShoot : childShoots) {
			if (childShoot != null && childShootName.equalsIgnoreCase(childShoot.getName()))
				return childShoot;
		}
		return null;
	}

	/**
	 * MANDATORY makes Spring throw if no transaction is already active, so callers must open one
	 * first; the same holds for the other DAO-backed methods here.
	 */
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IImage[] listImages() {
		IImage[] imageHandle = getShootDao().listImages(this);
		return imageHandle;
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public List<IDecoratedImageHandle> listDecoratedImageHandles() {
		List<IDecoratedImageHandle> imageHandles = getShootDao().listAllDecoratedImageHandles(this.getId());
		return imageHandles;
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public int getNumImages() {
		return getShootDao().getNumImages(this);
	}

	private ShootDao getShootDao() {
		return PGCore.getInstance().getSpringBeanManager().getShootDao();
	}

	@Override
	public void removeImage(IImage image) {
		IShoot shoot = image.getShoot();
		// An image that is not in this shoot is ignored: no delta is queued and nothing changes.
		if (shoot == null || shoot.getId() != this.getId())
			return;

		DbImageHandle imageHandle = new DbImageHandle(image);
		
		ImageRemovedFromShootModelDelta delta = new ImageRemovedFromShootModelDelta(imageHandle, shoot.getId());
		PGCore.getInstance().getModel().addPendingModelDelta(delta);

		((Image)image).setShoot(null);
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public IShoot[] listAncestors() {
		List<IShoot> list = new LinkedList<IShoot>();
		IShoot parent = getParent();
		// Each parent is inserted at the front, so the result runs root first: for C under B under
		// A it is [A, B]; a top-level shoot gives an empty array.
		while (parent != null) {
			list.add(0, parent);
			parent = parent.getParent();
		}
		IShoot[] arr = list.toArray(new IShoot[list.size()]);
		return arr;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the uuid counts, matching equals; a null uuid hashes to 31.
		result = prime * result + ((getUuid() == null) ? 0 : getUuid().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals a plain Shoot.
		if (getClass() != obj.getClass())
			return false;
		Shoot other = (Shoot)obj;
		// Two shoots that both have null uuids compare equal.
		if (getUuid() == null) {
			if (other.getUuid() != null)
				return false;
		}
		else if (!getUuid().equals(other.getUuid()))
			return false;
		return true;
	}
}
