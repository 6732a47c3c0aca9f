/*
 * Stand-in for Mylyn's org.eclipse.mylyn.internal.provisional.commons.ui.AbstractNotificationPopup, which no
 * package registry serves. Written from its callers (MessageNotificationPopup, FirstRunWelcomePopup and their
 * subclasses): a small shell in the bottom-right corner of the screen with a title and a close button, whose
 * content subclasses create (on the shell's list background), and which closes itself after a delay (none when the delay is 0). getHeight() and
 * setHeight(int) are the minimum height the callers use.
 */
package org.eclipse.mylyn.internal.provisional.commons.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractNotificationPopup extends Window {

	private static final long DEFAULT_DELAY_CLOSE = 8 * 1000;

	private static final int MAX_WIDTH = 400;

	private static final int MIN_HEIGHT = 100;

	private static final int PADDING_EDGE = 5;

	private final Display display;

	private final Shell parentShell;

	private long delayClose = DEFAULT_DELAY_CLOSE;

	private int height = MIN_HEIGHT;

	private final Runnable closeRunnable = new Runnable() {
		public void run() {
			close();
		}
	};

	public AbstractNotificationPopup(Display display) {
		this(display, new Shell(display));
	}

	private AbstractNotificationPopup(Display display, Shell parentShell) {
		super(parentShell);
		this.display = display;
		this.parentShell = parentShell;
		setShellStyle(SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
	}

	/**
	 * @param delayClose
	 *            milliseconds after opening at which the popup closes itself; 0 keeps it open
	 */
	public void setDelayClose(long delayClose) {
		this.delayClose = delayClose;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	protected String getPopupShellTitle() {
		return "Notification";
	}

	/**
	 * Creates the popup's content below the title; the composite has a one-column GridLayout.
	 */
	protected void createContentArea(Composite parent) {
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getPopupShellTitle());
		newShell.setBackground(newShell.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite outer = new Composite(parent, SWT.NONE);
		outer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		outer.setLayout(new GridLayout(2, false));
		outer.setBackground(parent.getBackground());

		Label titleLabel = new Label(outer, SWT.NONE);
		titleLabel.setText(getPopupShellTitle());
		titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		titleLabel.setBackground(parent.getBackground());

		Button closeButton = new Button(outer, SWT.PUSH | SWT.FLAT);
		closeButton.setText("x");
		closeButton.setToolTipText("Close");
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		Composite content = new Composite(outer, SWT.NONE);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		content.setLayout(new GridLayout(1, false));
		content.setBackground(parent.getBackground());
		createContentArea(content);
		return outer;
	}

	/**
	 * Sizes the popup (at most 400 wide, at least getHeight() high) and puts it in the bottom-right corner of the
	 * primary monitor.
	 */
	@Override
	protected void initializeBounds() {
		Shell shell = getShell();
		Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		int width = Math.min(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, MAX_WIDTH);
		height = Math.max(height, shell.computeSize(width, SWT.DEFAULT).y);
		Point size = new Point(width, height);
		shell.setSize(size);
		shell.setLocation(area.x + area.width - size.x - PADDING_EDGE, area.y + area.height - size.y - PADDING_EDGE);
	}

	/**
	 * Shows the popup without taking the focus and starts the delay after which it closes itself.
	 */
	@Override
	public int open() {
		if (getShell() == null || getShell().isDisposed()) {
			create();
		}
		// The popup shows at full opacity at once and vanishes on close, unlike Mylyn's popup,
		// which fades in and out.
		getShell().setVisible(true);
		if (delayClose > 0) {
			display.timerExec((int) delayClose, closeRunnable);
		}
		return OK;
	}

	@Override
	public boolean close() {
		if (!display.isDisposed()) {
			display.timerExec(-1, closeRunnable);
		}
		boolean closed = super.close();
		if (!parentShell.isDisposed()) {
			parentShell.dispose();
		}
		return closed;
	}
}
