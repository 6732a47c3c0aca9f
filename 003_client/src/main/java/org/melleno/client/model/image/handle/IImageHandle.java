/*
 * Declares the minimal image-handle contract: equality, hash and a name.
 */
package org.melleno.client.model.image.handle;

public interface IImageHandle
{
  public boolean equals (Object object);
  
  public int hashCode ();

  public String getName ();
}
