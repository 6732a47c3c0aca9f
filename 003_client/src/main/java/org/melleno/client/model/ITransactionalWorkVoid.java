package org.melleno.client.model;

/**
 * Specifies a piece of code that should execute inside of a transaction. To make sure that a piece of code is run
 * inside of a transaction, use {@link IModel#doInTransaction} along with an implementation of this interface.
 * 
 */
public interface ITransactionalWorkVoid {
  public void doInTransaction(final IModel model);
}
