/*
 * Picks a stack presentation for each view stack from its "paneId" site property. "left" gets the
 * tabbed presentation and "strip" gets the strip variant; any other value gets the default
 * presentation, including a missing property, because equals is called on the literal.
 */
package org.melleno.client.ui.presentations;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;
import org.eclipse.ui.presentations.WorkbenchPresentationFactory;
import org.melleno.client.ui.presentations.tabs.TabPresentation;
import org.melleno.client.ui.presentations.standard.DefaultPresentation;

public class MelleNoPresentationFactory extends WorkbenchPresentationFactory {

	@Override
	public StackPresentation createViewPresentation(Composite parent, IStackPresentationSite site) {
		String paneId = site.getProperty("paneId");
		if("left".equals(paneId)) {
			return new TabPresentation(parent, site);
		}
		if("strip".equals(paneId)) {
			return new StripPresentation(parent, site);
		}
		return new DefaultPresentation(parent, site);
	}
}
