/*
 * Stand-in for SWT's Windows-only OleClientSite (an OLE document embedded in a Composite), which GTK's SWT lacks.
 * Only the type exists here, for GlobalKeyEventListener's "is this an embedded OLE editor?" checks; no instance is
 * ever made on GTK.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Composite;

public class OleClientSite extends Composite {

	/**
	 * This makes a plain Composite with no OLE site behind it, unlike SWT's.
	 */
	public OleClientSite(Composite parent, int style) {
		super(parent, style);
	}
}
