/*
 * Read-only view of a Picasa site's name, login details and main URL.
 */
package org.melleno.client.service.publishing.picasa.core.site;

public interface IPicasaSite {

    String getSiteName();

    String getPassword();

    String getUsername();

    String getMainUrl();

    int hashCode();

    boolean equals(Object obj);
}
