package org.melleno.client.model.image.handle;

/**
 * An <code>IImageHandle</code> decorated with additional optional properties,
 * meant to hang on to "cached" attributes.
 *
 */
public interface IDecoratedImageHandle extends IImageHandle
{
  public static final String DECOR_RATING = "rating";
  public static final String DECOR_NAME = "name";
  public static final String DECOR_DATE_CREATED = "datecreated";
  public static final String DECOR_DATE_LAST_EDITED = "datelastedited";
  public static final String DECOR_HAS_EDITS = "edited";

  /**
   * @return the decorated <code>IImageHandle</code>
   */
  public IImageHandle getImageHandle ();

  public Object getProperty (String key);

  public void setProperty (String key, Object value);

  /**
   * Note that this can be true even if a null value is stored.
   * @return true if the property value has been set
   */
  public boolean hasProperty (String key);
  
  public boolean equals (Object object);
  
  public int hashCode ();
}
