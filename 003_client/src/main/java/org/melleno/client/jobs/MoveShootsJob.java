/*
 * Moves a set of source shoots under a destination shoot inside one model transaction. moveShoots
 * refuses the move when the destination is a source or is among the ids that listAllChildShootIds
 * returns for the sources. Otherwise it moves each found source whose parent is not already the
 * destination. Exceptions are kept in lastException and reported as an INFO status rather than
 * thrown.
 */
package org.melleno.client.jobs;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoveShootsJob extends PGJob
{
	private Logger logger = LoggerFactory.getLogger( this.getClass() );
	private Set<Long> shootIds;
	private long destinationShootId;
	private Exception lastException = null;

	public MoveShootsJob( long destinationShootId, Set<Long> shootIds )
	{
		super( "Moving albums..." );
		this.destinationShootId = destinationShootId;
		// A null or empty set becomes a new empty set, so moveShoots moves nothing; a non-empty
		// set is kept as passed in.
		if( shootIds != null && shootIds.size() > 0 )
		{
			this.shootIds = shootIds;
		}
		else
		{
			this.shootIds = new HashSet<Long>();
		}
	}

	@Override
	protected IStatus runImpl( IProgressMonitor monitor )
	{
		if( monitor != null )
		{
			monitor.beginTask( "Moving photos...", IProgressMonitor.UNKNOWN );
		}

		boolean needsMoving = PGCore.getInstance().getModel().doInTransaction( new ITransactionalWorkTyped<Boolean>() {

			@Override
			public Boolean doInTransaction( IModel model )
			{
				boolean needsMoving = moveShoots();
				return needsMoving;
			}
		} );

		// This is checked before needsMoving because moveShoots returns true even after catching
		// an exception.
		if( lastException != null )
		{
			return new Status( IStatus.INFO, "org.melleno.client.core", "Exceptions when moving source shoots to destination shoot id=" + destinationShootId + ".  Cause is: " + lastException, lastException );
		}

		// This is false only when the destination lies inside the set being moved, which would put
		// a shoot under itself.
		if( needsMoving == false )
		{
			return new Status( IStatus.INFO, "org.melleno.client.core", "Cannot move source shoots to destination shoot id=" + destinationShootId );
		}

		if( monitor != null )
		{
			// done is reached only on the success path; both INFO returns above skip it.
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	final boolean moveShoots()
	{

		try
		{
			IShootManager shootManager = PGCore.getInstance().getModel().getShootManager();
			IShoot destinationShoot = null;
			// A destination id below zero skips the lookup and leaves destinationShoot null, and
			// that null is what moveShoot receives.
			if( destinationShootId > -1 )
			{
				destinationShoot = shootManager.findShoot( destinationShootId );
			}

			if( destinationShoot != null )
			{
				if( shootIds.contains( destinationShoot.getId() ) )
				{
					// Destination shoot is one of the source shoots.
					return false;
				}
				else
				{
					// For example, moving shoot 5 onto shoot 7 is refused when 7 is among the ids
					// returned for {5}.
					Set<Long> allShootIds = shootManager.listAllChildShootIds( shootIds );
					if( allShootIds.contains( destinationShoot.getId() ) )
					{
						return false;
					}
				}
			}

			for( Long nextSourceShootId : shootIds )
			{
				IShoot nextSourceShoot = shootManager.findShoot( nextSourceShootId );
				// Source ids with no matching shoot are skipped.
				if( nextSourceShoot != null )
				{
					if( needsMoving( nextSourceShoot ) == true )
					{
						shootManager.moveShoot( nextSourceShoot, destinationShoot );
					}
				}
			}
		}
		catch( Exception e )
		{
			lastException = e;
			logger.error( "Exception when moving shoots to shoot " + destinationShootId + ". Cause is: " + e, e );
		}

		return true;
	}

	/**
	 * Returns true when the source has no parent or its parent's id differs from the destination
	 * id. For example, with destination 3, a source whose parent is 3 returns false and is left in
	 * place.
	 */
	private boolean needsMoving( IShoot source )
	{
		IShoot sourceParent = source.getParent();
		if( sourceParent == null || ( sourceParent != null && sourceParent.getId() != destinationShootId ) )
		{
			return true;
		}

		return false;
	}
}
