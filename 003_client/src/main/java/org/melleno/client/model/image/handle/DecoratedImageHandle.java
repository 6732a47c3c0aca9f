/*
 * Wraps a plain image handle with a map of named properties, such as rating or dates, while taking
 * its name, equality and hash entirely from the wrapped handle.
 */
package org.melleno.client.model.image.handle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.melleno.client.common.PGAssert;

public class DecoratedImageHandle implements IDecoratedImageHandle
{
  private IImageHandle imageHandle;
  /**
   * Each get, put and containsKey is synchronized on the map. HashMap permits null values, such as
   * a missing last-edit date.
   */
  private Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());
  
  public DecoratedImageHandle (IImageHandle imageHandle)
  {
    PGAssert.assertNotNullParameter("imageHandle", imageHandle);
    // Only one level of wrapping is accepted, so getImageHandle returns an undecorated handle.
    PGAssert.assertFalse("Decorating an already decorated image handle is not allowed", imageHandle instanceof IDecoratedImageHandle);
    this.imageHandle = imageHandle;
  }

  public IImageHandle getImageHandle ()
  {
    return imageHandle;
  }

  public Object getProperty (String key)
  {
    return properties.get(key);
  }

  public void setProperty (String key, Object value)
  {
    properties.put(key, value);
  }

  public boolean hasProperty (String key)
  {
    // containsKey tells a property set to null apart from one never set, which getProperty alone
    // cannot.
    return properties.containsKey(key);
  }

  public String getName ()
  {
    return imageHandle.getName();
  }


  public boolean equals (Object object)
  {
    // Delegating makes decorated and plain handles for the same image equal and hash alike, so
    // either one can find the other in a set or map.
    return imageHandle.equals(object);
  }

  public int hashCode ()
  {
    return imageHandle.hashCode();
  }

  public String toString ()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[DecoratedImageHandle: ");
    sb.append("imageHandle=");
    sb.append(imageHandle);
    sb.append(", properties=");
    sb.append(properties);
    sb.append("]");
    return sb.toString();
  }

}
