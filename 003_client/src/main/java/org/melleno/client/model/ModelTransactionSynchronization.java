package org.melleno.client.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.melleno.client.common.PGException;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.IModelMultiDelta;
import org.melleno.client.model.delta.ModelMultiDelta;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;

/**
 * Extends {@link TransactionSynchronizationAdapter} so that we can notify listeners of changes in our model.  These changes aren't fired until
 * a transaction actually commits (if a rollback occurs, we just get rid of any pending model deltas). Pending deltas are batched by type.
 * 
 *
 */
public class ModelTransactionSynchronization extends TransactionSynchronizationAdapter
{
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	private IModel model;
	private Lock lock = new ReentrantLock();
	private Map<Class<?>, ModelMultiDelta<?>> deltasByType = new HashMap<Class<?>, ModelMultiDelta<?>>();
	
    public ModelTransactionSynchronization(IModel model)
    {
        this.model = model;
    }
	
	/**
	 * Fires all of the pending model deltas on commit, or clears them on rollback.
	 */
    @Override
    public void afterCompletion(final int status)
    {
        if (status == STATUS_COMMITTED) {
            firePendingModelDeltas();
        } else if (status == STATUS_ROLLED_BACK) {
        	logger.error("status=STATUS_ROLLED_BACK. Clearing model deltas.");
            clearPendingModelDeltas();
        }
    }
    
	/**
	 * Adds a model delta object to list of pending model deltas.
	 * 
	 * @param modelDelta The delta to fire.
	 */
	public void addPendingModelDelta(final IModelDelta modelDelta)
	{
	    if (modelDelta != null) {
    		try {
    			lock.lock();
    			if (modelDelta instanceof IModelMultiDelta) {
    				final IModelMultiDelta multiDelta = (IModelMultiDelta)modelDelta;
    				if (multiDelta.getDeltas() != null) {
    					addDeltasForType(multiDelta.getDeltaType(), multiDelta.getDeltas());
    				} else {
    					logger.warn("Model deltas were null on " + IModelMultiDelta.class.getSimpleName() + " Instance: " + multiDelta);
    				}
    			} else {
    			    List deltas = new ArrayList();
    			    deltas.add(modelDelta);
    				addDeltasForType(modelDelta.getClass(), deltas);
    			}
    		} finally {
    			lock.unlock();
    		}
	    }
	}
	
	/**
	 * @param deltaType
	 * @param deltas Nonnull deltas.
	 */
	private void addDeltasForType(final Class<?> deltaType, final List<?> deltas) {
		if (! deltasByType.containsKey(deltaType)) {
			deltasByType.put(deltaType, new ModelMultiDelta(deltaType));
		}
		final ModelMultiDelta deltaProcessor = deltasByType.get(deltaType);
		deltaProcessor.addAll(deltas);
	}
    
	/**
	 * Fires off all of the model deltas as notifications.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	private void firePendingModelDeltas()
	{
		final List<Object> deltaProcessors = new ArrayList<Object>();
		
	    // Get a copy of the model deltas and release the lock, so that any nested
	    // activities that happen here won't die.
		try {
			lock.lock();
			deltaProcessors.addAll(deltasByType.values());
			// Clear out deltas.
			clearPendingModelDeltas();
		} finally {
			lock.unlock();
		}
		// Fire all of the properly formatted deltas.
		for (final Object deltaProcessorObj : deltaProcessors) {
			if (deltaProcessorObj instanceof IModelDelta) {
				final IModelDelta deltaProcessor = (IModelDelta)deltaProcessorObj;
				model.fireModelDelta(deltaProcessor);
			} else if (deltaProcessorObj != null) {
			    throw new PGException("Model delta was not an " + IModelDelta.class + "  Actual: " + deltaProcessorObj.getClass());
			}
		}
	}
	
	/**
	 * Clears the pending model deltas. 
	 */
	public void clearPendingModelDeltas()
	{
		try {
			lock.lock();
			deltasByType.clear();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * @return The number of deltas that are pending.
	 */
	public int getNumPendingDeltas() {
		try {
			lock.lock();
			return deltasByType.size();
		} finally {
			lock.unlock();
		}
	}
}
