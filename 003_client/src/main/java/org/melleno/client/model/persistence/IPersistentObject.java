package org.melleno.client.model.persistence;

/**
 * Interface for objects whose state is stored to an underlying
 * and configured persistence provider. 
 * <p>
 * Each persistent object must have an ID (java long) property named 'id' to allow this
 * abstraction to provide some services, such as deleting objects with a given id.
 * <p>
 * Each object also has a UUID, in a text representation.
 */
public interface IPersistentObject
  {
  /**
   * @return The persistence id for the object.
   */
  public long getId();

  /**
   * Every persistent object must have a UUID, which is constant for a persisted
   * object
   *
   * @return the UUID as text
   */
  public String getUuid();

  }
