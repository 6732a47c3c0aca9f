/*
 * Single-method contract whose implementations return a yes-or-no connectivity check.
 */
package org.melleno.client.ui.dialogs;

public interface NetworkConnectivityDialog$IConnectivityChecker
{
	boolean checkConnectivity();
};
