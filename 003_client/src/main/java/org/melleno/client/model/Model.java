package org.melleno.client.model;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.credentials.ICredentialsManager;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.keyword.IImageKeywordManager;
import org.melleno.client.model.imp0rt.IImportManager;
import org.melleno.client.model.shoot.IShootManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Basic model container for all of the different things that get modified as part of a running app.
 * 
 */
public class Model implements IModel {
	
	private Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Listeners that are notified when the model changes.
   */
  private List<IModelChangeListener> changeListeners = new LinkedList<IModelChangeListener>();
  /**
   * Reentrant lock that is used to synchronize access to {@link #changeListeners}.
   */
  private Lock lock = new ReentrantLock();
  /** Singleton instance of our manager for all those imports. */
  private IImportManager importManager;
  /** Singleton instance of our manager for all those images. */
  private IImageManager imageManager;
  /** Singleton instance of our manager for all of those shoots. */
  private IShootManager shootManager;
  /** Singleton instance of our manager for all of those image keywords. */
  private IImageKeywordManager imageKeywordManager;
  /** Singleton instance of our manager for storing credentials. */
  private ICredentialsManager credentialsManager;
  
  /**
   * Registers a transaction synchronization object for this model.
   */
  private void registerTransactionSynchronization() {
    ModelTransactionSynchronization modelTransactionSynchronization = new ModelTransactionSynchronization(this);
    TransactionSynchronizationManager.registerSynchronization(modelTransactionSynchronization);
  }

  //----------------------------------------------------------------------
  // Transactions
  //----------------------------------------------------------------------

  /**
   * Invokes the given work in a transaction. This method ensures that the given work is executed inside of a
   * transaction. See {@link Transactional} for more information. Pending model deltas added during the work are fired
   * in {@link ModelTransactionSynchronization#afterCompletion}.
   */
  @Override
  @Transactional
  public Object doInTransaction(final ITransactionalWork work) {
    // Register a sync for this transaction, so that we can fire model changes
    // on TX completion.
    registerTransactionSynchronization();
    // Perform the work.
    return work.doInTransaction(this);
  }

  /** As {@link #doInTransaction(ITransactionalWork)}, but with the ability to return a value. */
  @Override
  @Transactional
  public <T> T doInTransaction(final ITransactionalWorkTyped<T> work) {
    // Register a sync for this transaction, so that we can fire model changes
    // on TX completion.
    registerTransactionSynchronization();
    // Perform the work.
    return work.doInTransaction(this);
  }

  /** As {@link #doInTransaction(ITransactionalWork)}, but with no return value. */
  @Override
  @Transactional
  public void doInTransaction(final ITransactionalWorkVoid work) {
    // Register a sync for this transaction, so that we can fire model changes
    // on TX completion.
    registerTransactionSynchronization();
    // Perform the work.
    work.doInTransaction(this);
  }

  /**
   * Like {@link #doInTransaction(ITransactionalWork)}, but executes the work in a new transaction, regardless of
   * whether a tx is in progress on this thread.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public <T> T doInNewTransaction(final ITransactionalWorkTyped<T> work) {
    return doInTransaction(work);
  }

  //----------------------------------------------------------------------
  // Model change listeners
  //----------------------------------------------------------------------

  /** {@inheritDoc} */
  @Override
  public void addChangeListener(final IModelChangeListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Listener cannot be null");
    }
    try {
      lock.lock();
      changeListeners.add(listener);
    } finally {
      lock.unlock();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void removeChangeListener(final IModelChangeListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Listener cannot be null");
    }

    try {
      lock.lock();
      changeListeners.remove(listener);
    } finally {
      lock.unlock();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void addPendingModelDelta(final IModelDelta modelDelta) {
    ModelTransactionSynchronization modelTransactionSynchronization = findActiveTransactionSynchronization();
    PGAssert.assertNotNull("currentTxModelSync", modelTransactionSynchronization);
    modelTransactionSynchronization.addPendingModelDelta(modelDelta);
  }

  /** {@inheritDoc} */
  @Override
  public int getNumPendingDeltas() {
    ModelTransactionSynchronization modelTransactionSynchronization = findActiveTransactionSynchronization();
    int numPendingDeltas = 0;
    if (modelTransactionSynchronization != null) {
      numPendingDeltas = modelTransactionSynchronization.getNumPendingDeltas();
    }
    return numPendingDeltas;
  }
  
  /**
   * @return The currently active {@link ModelTransactionSynchronization} object, or null if there is none.
   */
  private static ModelTransactionSynchronization findActiveTransactionSynchronization() {
    ModelTransactionSynchronization modelTransactionSynchronization = null;
    if (TransactionSynchronizationManager.isSynchronizationActive()) {
      final List synchronizations = TransactionSynchronizationManager.getSynchronizations();
      if (synchronizations != null) {
        for (final Object objSync : synchronizations) {
          if (objSync instanceof ModelTransactionSynchronization) {
            modelTransactionSynchronization = (ModelTransactionSynchronization)objSync;
            break;
          }
        }
      }
    }
    return modelTransactionSynchronization;
  }

  /** {@inheritDoc} */
  @Override
  public void fireModelDelta(final IModelDelta modelDelta) {
    // Get array of listeners, so that we can release lock before notifying them (since those listeners may attempt
    // to unsubscribe from further notifications).
    IModelChangeListener[] listeners = null;
    try {
      lock.lock();
      listeners = changeListeners.toArray(new IModelChangeListener[0]);
    } finally {
      lock.unlock();
    }
    // Let all of the listeners know what happened.
    for (IModelChangeListener listener : listeners) {
      try {
        listener.onModelChanged(modelDelta);
      } catch (Exception ex) {
    	  logger.error("Error during model delta notification: ", ex);
      }
    }
  }

  //----------------------------------------------------------------------
  // Model functionality
  //----------------------------------------------------------------------

  /** {@inheritDoc} */
  @Override
  public IImportManager getImportManager() {
    return importManager;
  }

  /** {@inheritDoc} */
  @Override
  public IImageManager getImageManager() {
    return imageManager;
  }

  /**
   * @param shootManager
   *          the shootManager to set
   */
  public void setShootManager(IShootManager shootManager) {
    this.shootManager = shootManager;
  }

  /** {@inheritDoc} */
  @Override
  public IShootManager getShootManager() {
    return shootManager;
  }
  

  @Override
  public IImageKeywordManager getImageKeywordManager() {
		return imageKeywordManager;
	}

	@Override
	public ICredentialsManager getCredentialsManager() {
		return credentialsManager;
	}


/**
   * @param importManager
   *          the importManager to set
   */
  public void setImportManager(final IImportManager importManager) {
    this.importManager = importManager;
  }

  /**
   * @param imageManager
   *          the imageManager to set
   */
  public void setImageManager(final IImageManager imageManager) {
    this.imageManager = imageManager;
  }

  /**
   * @param imageKeywordManager
   *          the imageKeywordManager to set
   */
  public void setImageKeywordManager(IImageKeywordManager imageKeywordManager) {
    this.imageKeywordManager = imageKeywordManager;
  }

  /**
   * @param credentialsManager the credentialsManager to set
   */
  public void setCredentialsManager(ICredentialsManager credentialsManager) {
	this.credentialsManager = credentialsManager;
  }

  
}
