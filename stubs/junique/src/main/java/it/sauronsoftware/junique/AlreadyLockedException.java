/*
 * Stand-in for JUnique's AlreadyLockedException (no registry serves JUnique), written from its caller
 * MelleNoApplication: thrown by JUnique.acquireLock when a live process holds the lock.
 */
package it.sauronsoftware.junique;

public class AlreadyLockedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlreadyLockedException(String id) {
		super("Lock already held: " + id);
	}
}
