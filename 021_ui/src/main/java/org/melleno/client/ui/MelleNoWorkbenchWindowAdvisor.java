package org.melleno.client.ui;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesConstants;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.ui.dialogs.QuitConfirmationDialog;
import org.melleno.client.ui.library.LibraryPerspectiveListener;
import org.melleno.client.ui.notification.FirstRunWelcomePopup;
import org.melleno.client.ui.notification.NotificationPopupHelper;
import org.melleno.client.ui.statusbar.ImageStatusContributionItem;
import org.melleno.client.ui.workflow.StoreBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The window advisor of the MelleNo main window: menus and cool bar (MelleNoActionBarAdvisor), the
 * feedback and task bar banner, the image status in the status line, the library perspective
 * listener, the window geometry kept in the preferences, the welcome popups and the quit
 * confirmation when the window is closed.
 */
public class MelleNoWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{

	private Logger logger = LoggerFactory.getLogger(getClass());

	private PGPreferencesHelper preferences;

	public MelleNoWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		super(configurer);
		preferences = PGBootstrap.getInstance().createPreferencesHelper();
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
	{
		return new MelleNoActionBarAdvisor(configurer);
	}

	@Override
	public void preWindowOpen()
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1024, 768));
		configurer.setShowMenuBar(true);
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowPerspectiveBar(false);
		configurer.setShowFastViewBars(false);
		configurer.setShowProgressIndicator(false);
		configurer.setTitle("melleno");
		configurer.getWindow().addPerspectiveListener(new LibraryPerspectiveListener());
	}

	@Override
	public void postWindowCreate()
	{
		restoreShellGeometry();
		IStatusLineManager statusLine = getWindowConfigurer().getActionBarConfigurer().getStatusLineManager();
		statusLine.add(new ImageStatusContributionItem());
		statusLine.update(true);
	}

	@Override
	public void postWindowOpen()
	{
		IWorkbenchWindow window = getWindowConfigurer().getWindow();
		new StoreBar(window, getWindowConfigurer().getActionBarConfigurer().getCoolBarManager());
		PGUI.getInstance().getLibraryController().restoreSavedLibraryPerspectiveState();
		// Restoring shows (activates) the gallery before its thumbnails' selection provider exists, and the
		// selection service takes a part's provider only when the part is activated: activate it anew.
		window.getActivePage().activate(PGUI.getInstance().getPrimaryScreenController().getLibraryGroup().getLibraryNavView());
		window.getActivePage().activate(PGUI.getInstance().getPrimaryScreenController().getGalleryGroup().getGalleryView());

		if (PGBootstrap.getInstance().isFirstRunSinceInstall())
		{
			new FirstRunWelcomePopup(window.getShell().getDisplay()).open();
		}
		else if (!preferences.getBoolean(PGPreferencesConstants.WelcomeNotificationDialog_DoNotPromptAgain, false))
		{
			new NotificationPopupHelper().welcomeNotificationPopup();
		}
	}

	/**
	 * Asks the user to confirm quitting (unless the user chose not to be asked again)
	 * when the main window is closed.
	 */
	@Override
	public boolean preWindowShellClose()
	{
		if (preferences.getBoolean(PGPreferencesConstants.ConfirmQuitting, true))
		{
			QuitConfirmationDialog dialog = new QuitConfirmationDialog(getWindowConfigurer().getWindow().getShell());
			return dialog.open() == Window.OK;
		}
		return true;
	}

	private void restoreShellGeometry()
	{
		Shell shell = getWindowConfigurer().getWindow().getShell();
		int width = preferences.getInt(PGPreferencesConstants.MainWindow_ShellWidth, -1);
		int height = preferences.getInt(PGPreferencesConstants.MainWindow_ShellHeight, -1);
		if (width > 0 && height > 0)
		{
			int x = preferences.getInt(PGPreferencesConstants.MainWindow_ShellX, 0);
			int y = preferences.getInt(PGPreferencesConstants.MainWindow_ShellY, 0);
			shell.setBounds(x, y, width, height);
		}
		shell.setMaximized(preferences.getBoolean(PGPreferencesConstants.MainWindow_ShellMaximized, false));
	}

	/**
	 * Keeps the main window's position and size (unless maximized, then only that) in the preferences.
	 */
	void saveShellGeometry()
	{
		Shell shell = getWindowConfigurer().getWindow().getShell();
		if (shell == null || shell.isDisposed())
		{
			return;
		}
		boolean maximized = shell.getMaximized();
		preferences.setPreference(PGPreferencesConstants.MainWindow_ShellMaximized, Boolean.toString(maximized));
		if (!maximized)
		{
			Rectangle bounds = shell.getBounds();
			preferences.setPreference(PGPreferencesConstants.MainWindow_ShellX, Integer.toString(bounds.x));
			preferences.setPreference(PGPreferencesConstants.MainWindow_ShellY, Integer.toString(bounds.y));
			preferences.setPreference(PGPreferencesConstants.MainWindow_ShellWidth, Integer.toString(bounds.width));
			preferences.setPreference(PGPreferencesConstants.MainWindow_ShellHeight, Integer.toString(bounds.height));
		}
		logger.debug("Saved the main window geometry (maximized: {}).", Boolean.valueOf(maximized));
	}

}
