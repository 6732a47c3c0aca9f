/*
 * Tree node contract for named items with icons, full paths, folder flag, children (optionally
 * filtered) and a parent link.
 */
package org.melleno.client.model.netstableitem;

import org.eclipse.swt.graphics.Image;

public interface INestableItem
{
  public String getName();
  public Image getIcon();
  public String getFullPath();
  public boolean isFolder();
  public INestableItem[] getSubItems();
  public INestableItem[] getSubItems(INestableItemFilter filter);
  public INestableItem getParentItem();
}
