/*
 * Contract for a shoot, a named and described persistent node in a parent/child tree that holds
 * images. Callers navigate to the parent, children and ancestors, look up a child by name, and
 * read or change image membership as images, decorated handles or a count.
 */
package org.melleno.client.model.shoot;

import java.util.List;

import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.persistence.IPersistentObject;

public interface IShoot extends IPersistentObject {

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    IShoot getParent();

    IShoot[] listChildShoots();

    IShoot findChildShoot(String name);

    IImage[] listImages();

    List<IDecoratedImageHandle> listDecoratedImageHandles();

    int getNumImages();

    void addImage(IImage imageHandle);

    void removeImage(IImage imageHandle);

    IShoot[] listAncestors();
}
