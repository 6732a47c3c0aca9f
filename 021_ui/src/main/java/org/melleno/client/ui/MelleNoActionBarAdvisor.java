/*
 * Builds the image client's menu bar and cool bar for a workbench window. The framework calls
 * makeActions first, which creates each action once and registers most of them with the advisor.
 * It then calls fillMenuBar and fillCoolBar, which place those same field instances into menus and
 * toolbars, so every field read there must already be set. The full-screen action exists only when
 * an add-on is enabled, and the view menu repeats that check. Named group markers and menu ids
 * leave slots where other plug-ins can contribute items.
 */
package org.melleno.client.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.melleno.client.PGRuntime;
import org.melleno.client.ui.actions.AboutAction;
import org.melleno.client.ui.actions.AddKeywordsAction;
import org.melleno.client.ui.actions.BulkImportAction;
import org.melleno.client.ui.actions.ClearImageDiskCacheAction;
import org.melleno.client.ui.actions.ClearImageMemoryCacheAction;
import org.melleno.client.ui.actions.DeleteImagesAction;
import org.melleno.client.ui.actions.EditImageAction;
import org.melleno.client.ui.actions.ExportSelectedImagesAction;
import org.melleno.client.ui.actions.FileImagesIntoShootAction;
import org.melleno.client.ui.actions.ImportFromDiskAction;
import org.melleno.client.ui.actions.LibraryQuickFilterAction;
import org.melleno.client.ui.actions.OpenAccountPreferencesAction;
import org.melleno.client.ui.actions.OpenExternalEditorAction;
import org.melleno.client.ui.actions.OpenPreferencesAction;
import org.melleno.client.ui.actions.ProvideFeedbackAction;
import org.melleno.client.ui.actions.QuitAction;
import org.melleno.client.ui.actions.ReportIssueAction;
import org.melleno.client.ui.actions.RevertToOriginalImageAction;
import org.melleno.client.ui.actions.RotateImageClockwiseAction;
import org.melleno.client.ui.actions.RotateImageCounterclockwiseAction;
import org.melleno.client.ui.actions.ViewImageFullScreenAction;
import org.melleno.client.ui.actions.rating.RateFourStarsAction;
import org.melleno.client.ui.actions.rating.RateUnratedAction;
import org.melleno.client.ui.actions.rating.RateFiveStarsAction;
import org.melleno.client.ui.actions.rating.RateTwoStarsAction;
import org.melleno.client.ui.actions.rating.RateThreeStarsAction;
import org.melleno.client.ui.actions.rating.RateOneStarAction;
import org.melleno.client.ui.actions.toggle.ToggleStripAction;
import org.melleno.client.ui.actions.toggle.ToggleAllPanesAction;
import org.melleno.client.ui.actions.toggle.ToggleLeftPaneAction;

public class MelleNoActionBarAdvisor extends ActionBarAdvisor {

	// File Menu
	private IWorkbenchAction quitAction;

	// Edit Menu
	private IWorkbenchAction selectAllAction;

	/**
	 * Fields are assigned in makeActions and read by the fill methods. The rating and view-toggle
	 * field names don't match the classes they hold; for example, rateDefaultAction holds the
	 * five-star action, so check makeActions for each one.
	 */
	private IWorkbenchAction openPreferencesAction;
	private IAction rateDefaultAction;
	private IAction rateClearAction;
	private IAction rateRejectAction;
	private IAction rateStarAction;
	private IAction rateFlagAction;
	private IAction rateOtherAction;
	/**
	 * Stays null when the full-screen add-on is disabled.
	 */
	private IWorkbenchAction viewImageFullScreenAction;
	private IWorkbenchAction deleteImagesAction;
	private IWorkbenchAction clearImageMemoryCacheAction;
	private IWorkbenchAction clearImageDiskCacheAction;
	private IWorkbenchAction openExternalEditorAction;
	private IWorkbenchAction editImageAction;
	private IWorkbenchAction revertToOriginalImageAction;
	private IWorkbenchAction exportSelectedImagesAction;
	private IWorkbenchAction addKeywordsAction;
	private IWorkbenchAction libraryQuickFilterAction;
	private IWorkbenchAction viewFirstAction;
	private IWorkbenchAction viewThirdAction;
	private IWorkbenchAction viewSecondAction;
	private IWorkbenchAction importFromDiskAction;
	private IWorkbenchAction bulkImportAction;
	private IWorkbenchAction openAccountPreferencesAction;
	/**
	 * These two use concrete types and, like aboutAction, are never passed to register.
	 */
	private ProvideFeedbackAction provideFeedbackAction;
	private ReportIssueAction reportIssueAction;
	private IWorkbenchAction aboutAction;
	private IWorkbenchAction rotateClockwiseAction;
	private IWorkbenchAction rotateCounterclockwiseAction;
	private IWorkbenchAction fileImagesIntoShootAction;

	public MelleNoActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Creation order doesn't matter here, because each menu builder sets its own order. Each
	 * register call hands the action to the advisor, which tracks it for key bindings and disposes
	 * it with the advisor.
	 */
	@Override
	protected void makeActions(final IWorkbenchWindow window) {

		exportSelectedImagesAction = new ExportSelectedImagesAction(window);
		register(exportSelectedImagesAction);

		// File Menu
		openPreferencesAction = new OpenPreferencesAction(window);
		register(openPreferencesAction);
		quitAction = new QuitAction(window);
		register(quitAction);

		// Edit Menu
		selectAllAction = ActionFactory.SELECT_ALL.create(window);
		register(selectAllAction);
		// The ratings run from five stars down to one, then unrated, and createRateMenu adds them
		// in that same order.
		rateDefaultAction = new RateFiveStarsAction(window);
		register(rateDefaultAction);
		rateClearAction = new RateFourStarsAction(window);
		register(rateClearAction);
		rateRejectAction = new RateThreeStarsAction(window);
		register(rateRejectAction);
		rateStarAction = new RateTwoStarsAction(window);
		register(rateStarAction);
		rateFlagAction = new RateOneStarAction(window);
		register(rateFlagAction);
		rateOtherAction = new RateUnratedAction(window);
		register(rateOtherAction);
		// The three help actions are created but not registered with the advisor.
		provideFeedbackAction = new ProvideFeedbackAction(window);
		reportIssueAction = new ReportIssueAction(window);
		aboutAction = new AboutAction(window);

		// The action is created only when the add-on manager reports this id as enabled. Otherwise
		// the field stays null, and createViewMenu skips it by repeating the same check.
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(
						"org.melleno.addon.imagebrowser.ViewImageFullScreen")) {
			viewImageFullScreenAction = new ViewImageFullScreenAction(window);
			register(viewImageFullScreenAction);
		}
		deleteImagesAction = new DeleteImagesAction(window);
		register(deleteImagesAction);
		// Takes no window, as do the three view toggles below.
		clearImageMemoryCacheAction = new ClearImageMemoryCacheAction();
		register(clearImageMemoryCacheAction);
		clearImageDiskCacheAction = new ClearImageDiskCacheAction(window);
		register(clearImageDiskCacheAction);

		openExternalEditorAction = new OpenExternalEditorAction(window);
		register(openExternalEditorAction);

		editImageAction = new EditImageAction(window);
		register(editImageAction);
		revertToOriginalImageAction = new RevertToOriginalImageAction(window);
		register(revertToOriginalImageAction);
		rotateClockwiseAction = new RotateImageClockwiseAction(window, null);
		register(rotateClockwiseAction);
		rotateCounterclockwiseAction = new RotateImageCounterclockwiseAction(window, null);
		register(rotateCounterclockwiseAction);
		fileImagesIntoShootAction = new FileImagesIntoShootAction(window);
		register(fileImagesIntoShootAction);

		addKeywordsAction = new AddKeywordsAction(window);
		register(addKeywordsAction);
		libraryQuickFilterAction = new LibraryQuickFilterAction(window);
		register(libraryQuickFilterAction);

		// viewFirstAction holds the strip toggle, viewThirdAction the left-pane toggle and
		// viewSecondAction the all-panes toggle.
		viewFirstAction = new ToggleStripAction();
		register(viewFirstAction);

		viewThirdAction = new ToggleLeftPaneAction();
		register(viewThirdAction);
		viewSecondAction = new ToggleAllPanesAction();
		register(viewSecondAction);

		importFromDiskAction = new ImportFromDiskAction(window);
		register(importFromDiskAction);

		bulkImportAction = new BulkImportAction(window);
		register(bulkImportAction);

		openAccountPreferencesAction = new OpenAccountPreferencesAction(window);
		register(openAccountPreferencesAction);
	}

	/**
	 * Adds three toolbars, each wrapped in a contribution item whose id other plug-ins can target.
	 * Only the standard toolbar gets an action of its own, import from disk. The undo/redo and
	 * publishing toolbars hold just an "additions" marker, so they show nothing unless something
	 * contributes to that group.
	 */
	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		// FLAT draws buttons without borders, and RIGHT places the text to the right of the icon.
		IToolBarManager standard = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		standard.add(importFromDiskAction);
		coolBar.add(new ToolBarContributionItem(standard,
				"org.melleno.client.ui.toolbar.standard"));
		IToolBarManager undoRedo = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		undoRedo.add(new GroupMarker("additions"));
		coolBar.add(new ToolBarContributionItem(undoRedo,
				"org.melleno.client.ui.toolbar.undoredo"));
		IToolBarManager publishing = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		publishing.add(new GroupMarker("additions"));
		coolBar.add(new ToolBarContributionItem(publishing,
				"org.melleno.client.ui.toolbar.publishing"));
	}

	/**
	 * Adds the six top-level menus left to right: File, Edit, View, Library, Publish, Help. Each
	 * builder reads action fields, so this relies on makeActions having run first.
	 */
	@Override
	protected void fillMenuBar(IMenuManager menuBar) {

		MenuManager menu = createFileMenu();
		menuBar.add(menu);
		menuBar.add(createEditMenu());
		menuBar.add(createViewMenu());
		menuBar.add(createLibraryMenu());
		menuBar.add(createPublishMenu());
		menuBar.add(createHelpMenu());
	}

	/**
	 * The "fileStart", "new", "additions" and "fileEnd" slots take contributed items. The import,
	 * bulk import and export actions sit between separators above preferences and quit.
	 */
	private MenuManager createFileMenu() {
		MenuManager menu = new MenuManager(Messages.getString("File"), "file");
		menu.add(new GroupMarker("fileStart"));
		menu.add(new Separator("new"));
		menu.add(new Separator());
		menu.add(importFromDiskAction);
		menu.add(bulkImportAction);
		menu.add(exportSelectedImagesAction);

		menu.add(new GroupMarker("additions"));
		menu.add(new Separator());
		menu.add(openPreferencesAction);
		menu.add(new Separator());
		menu.add(quitAction);
		menu.add(new GroupMarker("fileEnd"));
		return menu;
	}

	/**
	 * The "undo.ext" marker at the top and "add.ext"/"editEnd" lower down are slots for
	 * contributed edit items, and the trailing "additions" separator takes anything else.
	 */
	private MenuManager createEditMenu() {
		MenuManager menu = new MenuManager(Messages.getString("Edit"), "edit");
		menu.add(new GroupMarker("undo.ext"));
		menu.add(new Separator());
		menu.add(selectAllAction);
		menu.add(new Separator());
		menu.add(revertToOriginalImageAction);
		menu.add(deleteImagesAction);
		menu.add(new Separator());
		menu.add(new GroupMarker("add.ext"));
		menu.add(new GroupMarker("editEnd"));
		menu.add(new Separator("additions"));
		return menu;
	}
	
	private MenuManager createViewMenu() {
		MenuManager menu = new MenuManager(
				Messages.getString("View"), "view");
		// This check must match the one in makeActions, because this branch reads the field that
		// only that check fills.
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(
						"org.melleno.addon.imagebrowser.ViewImageFullScreen")) {
			menu.add(viewImageFullScreenAction);
			menu.add(new Separator());
		} 
		// The order here is strip, left pane, all panes, which is not the numeric order of the
		// field names.
		menu.add(viewFirstAction);
		menu.add(viewThirdAction);
		menu.add(viewSecondAction);
		return menu;
	}

	/**
	 * The rating submenu sits between add keywords and the quick filter.
	 */
	private MenuManager createLibraryMenu() {
		MenuManager menu = new MenuManager(Messages.getString("Library"), "library");
		menu.add(addKeywordsAction);
		MenuManager submenu = createRateMenu();
		menu.add(submenu);
		menu.add(new Separator());
		menu.add(libraryQuickFilterAction);
		return menu;
	}

	private MenuManager createRateMenu() {
		// The label is a literal rather than a Messages lookup, and the ampersand makes R the
		// mnemonic.
		MenuManager rateMenu = new MenuManager("&Rate", "rating");
		rateMenu.add(rateDefaultAction);
		rateMenu.add(rateClearAction);
		rateMenu.add(rateRejectAction);
		rateMenu.add(rateStarAction);
		rateMenu.add(rateFlagAction);
		// Sets unrated apart from the five star levels above it.
		rateMenu.add(new Separator());
		rateMenu.add(rateOtherAction);
		return rateMenu;
	}

	private MenuManager createPublishMenu() {
		MenuManager menu = new MenuManager("&Publish", "publish");
		// Contributed publishing items land above the account preferences entry.
		menu.add(new GroupMarker("additions"));
		menu.add(new Separator());
		menu.add(openAccountPreferencesAction);
		return menu;
	}


	/**
	 * Report and feedback come first, and the "helpStart"/"helpEnd" and final "additions" markers
	 * let contributed help entries land before or after About.
	 */
	private MenuManager createHelpMenu() {
		MenuManager menu = new MenuManager(
				Messages.getString("Help"), "help");
		menu.add(reportIssueAction);
		menu.add(provideFeedbackAction);
		menu.add(new Separator());
		menu.add(new GroupMarker("helpStart"));
		menu.add(new GroupMarker("helpEnd"));
		menu.add(aboutAction);
		menu.add(new GroupMarker("additions"));
		return menu;
	}

	/**
	 * Both state methods only delegate, so nothing beyond what ActionBarAdvisor keeps is saved or
	 * restored.
	 */
	@Override
	public IStatus restoreState(IMemento memento) {
		return super.restoreState(memento);
	}

	@Override
	public IStatus saveState(IMemento memento) {
		return super.saveState(memento);
	}

	
}
