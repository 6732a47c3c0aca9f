package org.melleno.client.model;

import org.melleno.client.model.credentials.ICredentialsManager;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.keyword.IImageKeywordManager;
import org.melleno.client.model.imp0rt.IImportManager;
import org.melleno.client.model.shoot.IShootManager;

/**
 * Facade for gathering up all of the high-level classes that represent something in the app model. An instance of this
 * class is obtained through {@code PGCore#getModel}.
 * 
 */
public interface IModel {

  public abstract Object doInTransaction(ITransactionalWork work);

  public abstract <T> T doInTransaction(ITransactionalWorkTyped<T> work);

  public abstract void doInTransaction(ITransactionalWorkVoid work);

  public abstract <T> T doInNewTransaction(ITransactionalWorkTyped<T> work);

  /**
   * Adds a change listener to this model. By doing this, the given listener is subscribing to notifications about all of
   * the different changes to model objects within the base model. Each call to this method should be paired with a call
   * to {@link #removeChangeListener}.
   * 
   * @param listener
   *          The nonnull listener.
   */
  public abstract void addChangeListener(final IModelChangeListener listener);

  /**
   * Removes a change listener from this model. A listener should no longer be in this list after this function is
   * called. Each call to this method should be paired with a call to {@link #addChangeListener}.
   * 
   * @param listener
   *          The nonnull listener to remove.
   */
  public abstract void removeChangeListener(final IModelChangeListener listener);

  /**
   * Adds a model delta object to list of pending model deltas. This is different than change listeners, in that
   * listeners are notified of changes IMMEDIATELY AFTER an edit has been made, and clients can handle the changes
   * explicitly. Pending deltas are not actually fired (or sent off to their change listeners) until the current
   * transaction has been committed.
   * 
   * @param modelDelta
   *          The delta to fire.
   */
  public abstract void addPendingModelDelta(final IModelDelta modelDelta);

  /**
   * @return The number of deltas that are pending.
   */
  public abstract int getNumPendingDeltas();

  /**
   * Fires a definitive change to the model.
   * 
   * NOTE: This is different than {@link #addPendingModelDelta}, which will wait for a commit before notifying listeners
   * of changes.
   * 
   * @param modelDelta
   *          The change describing what happened to our model.
   */
  public abstract void fireModelDelta(final IModelDelta modelDelta);

  /**
   * @return The single {@link IImportManager} for this application.
   */
  public abstract IImportManager getImportManager();

  /**
   * @return The single {@link IImageManager} for this application.
   */
  public abstract IImageManager getImageManager();

  /**
   * @return The single {@link IShootManager} for this application.
   */
  public abstract IShootManager getShootManager();

  /**
   * @return The single {@link IImageKeywordManager} for this application.
   */
  public abstract IImageKeywordManager getImageKeywordManager();

  /**
   * @return The single {@link ICredentialsManager} for this application.
   */
  public abstract ICredentialsManager getCredentialsManager();
}
