/*
 * Preference page that lists each publisher account service as one row of a four-column grid. Each
 * row holds the icon and name, then either an "Add..." link or the first account's name with a
 * remove widget. The add and remove listeners receive this page. rebuildContents disposes every
 * row, repopulates the grid, and then lays out the parent so the dialog can resize. Both colours
 * are static, created once from the display current at class load and shared by every instance.
 */
package org.melleno.client.ui.preferences;

import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.melleno.client.ui.accounts.AccountServiceRegistry;
import org.melleno.client.ui.accounts.AccountServiceType;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.accounts.IAccountService;
import org.melleno.client.ui.infrastructure.widgets.HoverWidget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicesPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
	Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Set by createContents; populateServices and rebuildContents both require it to exist.
	 */
	Composite contentComposite;
	private static final Color addLinkColor = new Color(Display.getCurrent(), 80, 80, 80 );
	private static final Color accountNameColor = new Color(Display.getCurrent(), 60, 60, 60 );

	public static final String ID = "org.melleno.client.ui.preferences.ServicesPreferencesPage";

	@Override
	public void init(IWorkbench workbench) {
		// Removing the buttons here means changes take effect only through the add and remove
		// listeners.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		contentComposite = new Composite(parent, SWT.NONE);
		// Four columns match the four cells every service row fills, in both branches below.
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 8;
		contentComposite.setLayout(layout);
		populateServices();
		return contentComposite;
	}

	final void populateServices() {
		// e.g. Facebook has an icon, a name, and a list of accounts:
		//		"<icon>  Facebook    <account name>  <remove>"
		// or a link to add credentials:
		//		"<empty>  Flickr     add...."

		// Show services
		AccountServiceRegistry registry = AccountServiceRegistry.getInstance();
		List<IAccountService> accountServices = 
			registry.getAccountServices(AccountServiceType.Publisher);
		
		for (final IAccountService accountService : accountServices) {
			final Label serviceIconLabel = new Label(contentComposite, SWT.NONE);
			Image serviceIcon = accountService.getIcon();
			serviceIconLabel.setImage(serviceIcon);
			Label serviceNameLabel = new Label(contentComposite, SWT.NONE);
			String serviceName = accountService.getName();
			serviceNameLabel.setText(serviceName);
			// Find accounts
			final List<IAccount> accounts = accountService.listAccounts();
			if (accounts == null || accounts.size() <= 0) {
				// Show service with link to add credentials
				final Hyperlink addLink = new Hyperlink(contentComposite, SWT.NONE);
				addLink.setText("Add...");
				addLink.setUnderlined(true);
				addLink.setForeground(addLinkColor);
				GridData padData = new GridData();
				padData.horizontalIndent = 15;
				addLink.setLayoutData(padData);
				// The listener gets this page and the service, so after adding an account it can
				// trigger rebuildContents.
				addLink.addHyperlinkListener(new AddAccountListener(this, accountService));
				// The add branch creates only three cells; without this filler the next service's
				// icon would land in the fourth column and shift every later row.
				new Label(contentComposite, SWT.NONE);	// filler cell
			} else {
				// Display service credentials
				// only the first account is shown
				IAccount account = accounts.get(0);
				
				// Accounts after index 0 get no row, so a service with two accounts shows only the
				// first name and one remove widget.
				final Label accountLabel = new Label(contentComposite, SWT.NONE);
				String accountName = account.getAccountName();
				accountLabel.setText(accountName);
				accountLabel.setForeground(accountNameColor);
				GridData accountNameLabelData = new GridData();
				accountNameLabelData.horizontalIndent = 15;
				accountLabel.setLayoutData(accountNameLabelData);

				final HoverWidget removeWidget = new HoverWidget(contentComposite);
				removeWidget.setToolTipText("Remove");
				// The remove listener is bound to this exact account and service, so a rebuild is
				// needed before the row reflects the removal.
				removeWidget.addSelectionListener(new RemoveAccountListener(this, account, accountService));
			}
		}
	}
	
	/**
	 * Rebuilds the page contents so that added or removed accounts
	 * are shown immediately.
	 */
	void rebuildContents() {
		// Every child is disposed first, because new controls are appended after existing ones and
		// would otherwise double the grid.
		for (Control control : contentComposite.getChildren()) {
			control.dispose();
		}
		// The parent is laid out again since the number or width of rows may have changed.
		populateServices();
		// layout the dialog in case resizing is needed.
		contentComposite.getParent().layout(true, true);		
	}

}
