package org.melleno.client.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.After;
import org.junit.Before;
import org.melleno.client.PGCoreTestBase;

/**
 * 003's PGCoreTestBase with PGCore started for each test, and an SWT display and a shell for the tests.
 */
public abstract class CoreTestSupport extends PGCoreTestBase {

	protected Display display;
	protected Shell shell;

	@Before
	public void startCoreAndShell() throws Exception {
		// createCore, then the hook, then the start, so a subclass can prepare whatever the core
		// needs before it starts.
		createCore();
		startingCore();
		core.startPreBundleStarted();

		// The shell lives for one test only and is disposed after it, together with any dialog or
		// viewer made on it.
		display = Display.getDefault();
		shell = new Shell(display);
	}

	@After
	public void disposeShell() {
		if (shell != null) {
			shell.dispose();
		}
	}

	/** Called right before the core starts, e.g. to let ImageMagick start. */
	protected void startingCore() throws Exception {
	}

	/**
	 * A workbench window of the shell whose active page has the given selection.
	 */
	protected IWorkbenchWindow window(final ISelection selection) {
		final IWorkbenchPage page = (IWorkbenchPage) proxy(IWorkbenchPage.class, "getSelection", selection);
		final ISelectionService selectionService = (ISelectionService) proxy(ISelectionService.class, null, null);
		// Every method other than the three named returns null, so a method with a primitive
		// return type would throw NullPointerException.
		return (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWorkbenchWindow.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						return name.equals("getShell") ? shell : name.equals("getActivePage") ? page
								: name.equals("getSelectionService") ? selectionService : null;
					}
				});
	}

	/** Runs the UI events until the condition holds (or 30 s pass). */
	protected void dispatchUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before each dispatch. After 30 s the loop just ends without
		// failing, so callers must check the condition again.
		while (!condition.call() && System.currentTimeMillis() < end) {
			// Sleeps only when no event was waiting, so queued events are handled without delay.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	private Object proxy(Class<?> type, final String getter, final Object value) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				// Only the one named method answers, and getter null answers nothing. Listener
				// registrations on the selection service are therefore dropped.
				return method.getName().equals(getter) ? value : null;
			}
		});
	}
}
