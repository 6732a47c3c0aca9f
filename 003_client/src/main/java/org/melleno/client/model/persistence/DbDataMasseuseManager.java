/*
 * Package-private static lookup for IDbDataMasseuse instances, which returns null as written.
 */
package org.melleno.client.model.persistence;

public class DbDataMasseuseManager {

    static IDbDataMasseuse[] getDataMasseuses() {
        return null;
    }
}
