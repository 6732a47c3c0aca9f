/*
 * Shared superclass of the pre-insert, pre-update and pre-delete listeners; it declares no
 * members.
 */
package org.melleno.client.model.persistence.event;

public class PGPreEventListenerBase
{
}
