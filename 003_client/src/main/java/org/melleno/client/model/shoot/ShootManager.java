/*
 * Creates, looks up, moves and deletes shoots through an injected ShootDao, keeping the in-memory
 * parent and child links on Shoot objects in step with what is saved. Each change to the tree
 * queues a created, moved or deleted model delta on the global model after the DAO call. The
 * public operations other than the setter demand a transaction already in progress. Deletion
 * relies on the level-by-level descendant walk to find the shoots beneath the target.
 */
package org.melleno.client.model.shoot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.model.delta.ShootCreatedModelDelta;
import org.melleno.client.model.delta.ShootDeletedModelDelta;
import org.melleno.client.model.delta.ShootMovedModelDelta;
import org.melleno.client.model.shoot.dao.ShootDao;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ShootManager implements IShootManager {

	/**
	 * Injected through setShootDao; the DAO-backed methods use it, so it must be set before they
	 * are called.
	 */
	private ShootDao shootDao;

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IShoot createShoot(IShoot parentShootHandle, String name) {
		if (name == null)
			throw new IllegalArgumentException("Shoot name cannot be null");

		Shoot shoot = new Shoot();
		// A non-Shoot parent handle fails here with ClassCastException, before anything is saved.
		shoot.setParent((Shoot) parentShootHandle);
		shoot.setName(name);
		// The save happens before the delta is built, so the delta carries the id the shoot has
		// after saving.
		shootDao.save(shoot);

		Long parentId = null;
		// Adding the new shoot to the parent's set keeps findChildShoot and listChildShoots on
		// that parent current without reloading.
		if (parentShootHandle != null) {
			((Shoot)parentShootHandle).getChildShoots().add(shoot);
			parentId = parentShootHandle.getId();
		}
		ShootCreatedModelDelta delta = new ShootCreatedModelDelta(shoot.getId(), parentId);
		PGCore.getInstance().getModel().addPendingModelDelta(delta);

		return shoot;
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IShoot findShoot(long id) {
		IShoot shoot = shootDao.findById(id);
		return shoot;
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IShoot[] findShoots(Collection<Long> shootIds) {
		IShoot[] shoots = shootDao.findByIds(shootIds);
		return shoots;
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IShoot[] listTopLevelShoots() {
		IShoot[] shoots = shootDao.listTopLevelShoots();
		return shoots;
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IShoot[] listAllShoots() {
		IShoot[] shoots = shootDao.listAllShoots();
		return shoots;
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public IShoot findTopLevelShoot(String childShootName) {
		if (childShootName == null)
			return null;

		IShoot[] topLevelShoots = listTopLevelShoots();
		if (topLevelShoots == null)
			return null;

		for (IShoot shoot : topLevelShoots) {
			// Case-insensitive match; the first hit in the order the DAO returns wins.
			if (shoot != null && childShootName.equalsIgnoreCase(shoot.getName()))
				return shoot;
		}
		return null;
	}

	public void setShootDao(ShootDao shootDao) {
		this.shootDao = shootDao;
	}

	// Collects descendant shoot ids level by level, up to a fixed nesting depth
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public Set<Long> listAllChildShootIds(Collection<Long> shootIds) {
		Set<Long> childShootIds = new LinkedHashSet<Long>();

		// The input ids seed the walk but land in the result only if they also turn up as a child
		// of another input.
		Set<Long> nextLevelNestings = new LinkedHashSet<Long>(shootIds);

		int level = 0;
		final int MAX_NESTING_DEPTH = 20;
		// Stops when a level yields no children or after 20 levels; for example, from {1} where 1
		// has children 2 and 3 and 2 has child 4, level one yields {2,3}, level two {4}, level
		// three nothing, giving {2,3,4}. The depth cap also ends the loop if links ever form a
		// cycle.
		while (nextLevelNestings != null && nextLevelNestings.size() > 0 && level < MAX_NESTING_DEPTH) {
			nextLevelNestings = listNextLevelChildShootIds(nextLevelNestings);
			if (nextLevelNestings != null)
				childShootIds.addAll(nextLevelNestings);
			++level;
		}
		return childShootIds;
	}

	private Set<Long> listNextLevelChildShootIds(Collection<Long> shootIds) {
		if (shootIds == null)
			return null;

		Set<Long> nextLevelShootIds = new LinkedHashSet<Long>();
		for (Long shootId : shootIds) {
			// Ids with no stored shoot are skipped rather than causing a failure.
			IShoot shoot = findShoot(shootId);
			if (shoot != null) {
				IShoot[] childShoots = shoot.listChildShoots();
				for (IShoot childShoot : childShoots) {
					if (childShoot != null)
						nextLevelShootIds.add(childShoot.getId());
				}
			}
		}
		return nextLevelShootIds;
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void moveShoot(IShoot sourceHandle, IShoot destinationHandle) {
		if (sourceHandle == null)
			throw new IllegalArgumentException("Source shoot cannot be null");

		// A null destination means the source becomes a top-level shoot.
		Shoot destination = null;
		if (destinationHandle != null) {
			if (!(destinationHandle instanceof Shoot))
				throw new IllegalArgumentException("Destination is not of type Shoot.");
			if (destinationHandle.getId() == sourceHandle.getId())
				throw new IllegalArgumentException("Souce and destination shoot are the same.");
			destination = (Shoot)destinationHandle;
		}

		if (!(sourceHandle instanceof Shoot))
			throw new IllegalArgumentException("Source is not of type Shoot.");

		Shoot source = (Shoot)sourceHandle;

		Shoot oldParent = (Shoot)source.getParent();
		// If the old parent's set does not contain the source, the move aborts with PGException
		// before any link changes.
		if (oldParent != null && !oldParent.getChildShoots().remove(source))
			throw new PGException("Failed to remove souce shoot '" + source.getName() + "' from the original parent shoot '" + oldParent.getName() + "'.");

		source.setParent(destination);
		if (destination != null)
			destination.getChildShoots().add(source);

		// A value of -1 in the delta stands for a move to top level.
		long destId = -1;

		// Source, destination and old parent are all saved, so both child sets and the new parent
		// link persist.
		shootDao.save(source);
		if (destination != null) {
			shootDao.save(destination);
			destId = destination.getId();
		}

		// Save the old parent shoot as well
		if (oldParent != null)
			shootDao.save(oldParent);

		ShootMovedModelDelta delta = new ShootMovedModelDelta(source.getId(), destId);
		PGCore.getInstance().getModel().addPendingModelDelta(delta);
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteShoot(IShoot shoot) {
		List<Long> shootIds = new ArrayList<Long>();

		shootIds.add(shoot.getId());

		List<Long> childShootIds = new ArrayList<Long>(listAllChildShootIds(shootIds));
		shootIds.addAll(childShootIds);

		// The list holds the target, then its descendants level by level; reversing it deletes the
		// deepest shoots first and the target last, so no parent is deleted before its children.
		Collections.reverse(shootIds);

		// Images are detached from every affected shoot in one call before any shoot is deleted.
		shootDao.removeImagesFromShoots(shootIds);

		for (Long shootId : shootIds) {
			if (shootId != null) {
				IShoot currShoot = findShoot(shootId);
				if (currShoot != null) {
					shootDao.delete(currShoot);

					// The delta reads the id from the deleted object, which is still in hand after
					// the delete call.
					ShootDeletedModelDelta delta = new ShootDeletedModelDelta(currShoot.getId());
					PGCore.getInstance().getModel().addPendingModelDelta(delta);
				}
			}
		}
	}
}
