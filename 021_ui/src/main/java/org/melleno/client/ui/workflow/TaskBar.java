/*
 * Keeps a status strip hidden until jobs run, then shows the active job's text in a grey label
 * beside a progress animation. It listens to the JobTracker singleton, and each callback defers
 * its widget work to the display through DisplayRunner.asyncExec, checking disposal before and
 * after. Clicking the animation toggles the ProgressView as a fast view docked at the top of the
 * active perspective's client area. Perspective deactivation and finishing all jobs both hide that
 * view. The static viewShown flag records whether the view is open and is shared by every TaskBar.
 */
package org.melleno.client.ui.workflow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.FastViewPane;
import org.eclipse.ui.internal.Perspective;
import org.eclipse.ui.internal.ViewPane;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.eclipse.ui.internal.progress.ProgressManager;
import org.melleno.client.jobs.IJobTrackerListener;
import org.melleno.client.jobs.JobTracker;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;
import org.melleno.client.ui.infrastructure.widgets.ProgressAnimationWidget;
import org.melleno.client.ui.runtime.DisplayRunner;

public class TaskBar extends Composite implements IJobTrackerListener {
	FastViewPane fastViewPane = new FastViewPane();
	/**
	 * Static, so one bar's show or hide is seen by all instances, while each has its own
	 * fastViewPane.
	 */
	static boolean viewShown = false;
	Label statusLabel;
	private ProgressAnimationWidget progressWidget;
	Color foregroundColor;

	public TaskBar(Composite parent) {
		super(parent, 0);
		setVisible(false);
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 0;
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 5;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The invisible spacer grabs all spare width in the first of three columns, pushing the
		// label and animation to the right edge.
		Label spacer = new Label(this, SWT.NONE);
		spacer.setVisible(false);
		spacer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

		// Owned by this bar and freed in dispose.
		foregroundColor = new Color(getDisplay(), 100, 100, 100);
		statusLabel = new Label(this, SWT.NONE);
		progressWidget = new ProgressAnimationWidget(this);
		progressWidget.getControl().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				showProgressView();
			}
		});
		GridData gridData = new GridData();
		gridData.verticalAlignment = 8;
		progressWidget.setLayoutData(gridData);

		// Touches the progress manager singleton so it exists before job tracking begins.
		ensureProgressManager();
		registerJobListener();
		registerPerspectiveListener();
	}

	private static void ensureProgressManager() {
		ProgressManager.getInstance();
	}

	private void registerPerspectiveListener() {
		IWorkbenchWindow activeWorkbenchWindowSafely = WorkbenchUtil.getActiveWorkbenchWindowSafely();
		// Any perspective deactivation closes the fast view.
		activeWorkbenchWindowSafely.addPerspectiveListener(new PerspectiveAdapter() {
			@Override
			public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				hideProgressView();
			}
		});
	}

	private void registerJobListener() {
		JobTracker.getInstance().addListener(this);
	}

	private void unregisterJobListener() {
		JobTracker.getInstance().removeListener(this);
	}

	// Toggles the progress view: hides it when shown, otherwise shows it
	private void showProgressView() {
		if (viewShown) {
			hideProgressView();
			return;
		}
		TaskBar bar = this;

		if (viewShown) {
			return;
		}
		// Needs the ProgressView to already have a reference in the active page; the casts rely on
		// the workbench's internal page, perspective and reference classes.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference findViewReference = activePage.findViewReference("org.melleno.client.ui.views.ProgressView");
		Composite clientComposite = ((Perspective) ((WorkbenchPage) activePage).getActivePerspective())
				.getClientComposite();
		ViewPane viewPane = (ViewPane) ((WorkbenchPartReference) findViewReference).getPane();
		// Docks at the top, taking 0.20 of the client composite.
		bar.fastViewPane.showView(clientComposite, viewPane, SWT.TOP,
				0.20f);
		viewShown = true;
	}

	private void showProgressViewIfHidden() {
		if (viewShown) {
			return;
		}
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference findViewReference = activePage.findViewReference("org.melleno.client.ui.views.ProgressView");
		Composite clientComposite = ((Perspective) ((WorkbenchPage) activePage).getActivePerspective())
				.getClientComposite();
		ViewPane viewPane = (ViewPane) ((WorkbenchPartReference) findViewReference).getPane();
		fastViewPane.showView(clientComposite, viewPane, SWT.TOP,
				0.20f);
		viewShown = true;
	}

	final void hideProgressView() {
		if (!viewShown) {
			return;
		}
		fastViewPane.hideView();
		viewShown = false;
		// Clears the animation's selected state so the toggle matches the hidden view.
		progressWidget.getControl().setSelection(false);
	}

	public void onAllJobsFinished() {
		if (isDisposed()) {
			return;
		}
		// The bar may be disposed between scheduling and running, hence the second check inside
		// run.
		DisplayRunner.asyncExec(getDisplay(), new Runnable() {

			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}
				setVisible(false);
				hideProgressView();
			}
		});
	}

	public void onActiveJob(final String text) {
		if (isDisposed()) {
			return;
		}
		DisplayRunner.asyncExec(getDisplay(), new Runnable() {

			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}
				// Making the bar visible here pairs with setVisible(false) in onAllJobsFinished;
				// layout() recomputes sizes for the new label text.
				setVisible(true);
				statusLabel.setText(text);
				statusLabel.setForeground(foregroundColor);
				layout();
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		progressWidget.dispose();
		foregroundColor.dispose();
		// Stops further job callbacks; ones already queued are skipped by their isDisposed checks.
		unregisterJobListener();
	}
}
