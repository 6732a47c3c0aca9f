/*
 * Contract for creating, finding, moving and deleting shoots, addressed by object or by numeric
 * id. Lookups cover single and batched ids, top-level shoots, all shoots, and the descendant ids
 * of a set of shoots.
 */
package org.melleno.client.model.shoot;

import java.util.Collection;
import java.util.Set;

public interface IShootManager {

    IShoot createShoot(IShoot parentShoot, String name);

    IShoot findShoot(long id);

    IShoot[] findShoots(Collection<Long> shootIds);

    IShoot[] listTopLevelShoots();

    IShoot[] listAllShoots();

    IShoot findTopLevelShoot(String name);

    Set<Long> listAllChildShootIds(Collection<Long> shootIds);

    void deleteShoot(IShoot shoot);

    void moveShoot(IShoot source, IShoot destination);
}
