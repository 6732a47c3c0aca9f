/*
 * Callback that takes an array of nested items and returns the filtered array.
 */
package org.melleno.client.model.netstableitem;

public interface INestableItemFilter
{
  public INestableItem[] filter(INestableItem[] items);
}
