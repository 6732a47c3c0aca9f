package org.melleno.client.ui;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.MelleNoCorePlugin;
import org.melleno.client.PGCore;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.dcraw.DcrawBundleActivator;
import org.melleno.client.exiftool.ExifToolBundleActivator;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.preferences.MappingResource;
import org.melleno.client.util.win32.Win32UtilBundleActivator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts PGBootstrap and PGCore outside OSGi on a database in a temporary folder, the way 003's
 * PGCoreTestBase does (preferences in a map; the Hibernate mappings that 003's plugin.xml contributes
 * handed to the core), and gives the tests an SWT display and a shell.
 */
public abstract class CoreTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Map<String, String> preferences = new HashMap<String, String>();

	private PGBootstrap bootstrap;
	protected PGCore core;
	protected Display display;
	protected Shell shell;

	@Before
	public void startCore() throws Exception {
		System.setProperty("org.melleno.client.disable_imagemagick", "true");
		File root = folder.getRoot();
		preferences.put("org.melleno.client/DatabasePreferences_JdbcUrl", "jdbc:derby:" + new File(root, "db").getPath());
		preferences.put("org.melleno.client/GeneralPreferences_TempBaseDir", new File(root, "temp").getPath());
		preferences.put("org.melleno.client/GeneralPreferences_ThumbnailCachePath", new File(root, "thumbnails").getPath());
		preferences.put("org.melleno.client/GeneralPreferences_RenderedImageCachePathPref", new File(root, "rendered").getPath());

		// as 001's PGFileServiceTest, 008's DcrawServiceTest and 009's ExifToolServiceTest: bundle 026's /DeleteToRecycleBin.exe,
		// 004's /dcraw.exe, 005's /exiftool.exe (the photos' metadata)
		ExifToolBundleActivator exifTool = new ExifToolBundleActivator();
		ExifToolBundleActivator.InnerTestHelper exifToolHelper = exifTool.createInnerTestHelper();
		exifToolHelper.setInstance(exifTool);
		exifToolHelper.setExifToolUrl(new File("../005_exiftool/target/classes" + exifToolHelper.getExifToolExeResourcePath()).toURI().toURL());
		DcrawBundleActivator dcraw = new DcrawBundleActivator();
		DcrawBundleActivator.InnerTestHelper dcrawHelper = dcraw.createInnerTestHelper();
		dcrawHelper.setInstance(dcraw);
		dcrawHelper.setDcrawUrl(new File("../004_dcraw/target/classes" + dcrawHelper.getDcrawExeResourcePath()).toURI().toURL());
		Win32UtilBundleActivator activator = new Win32UtilBundleActivator();
		Win32UtilBundleActivator.InnerTestHelper win32Helper = activator.createInnerTestHelper();
		win32Helper.setInstance(activator);
		win32Helper.setDeleteToRecycleBinExeUrl(
				new File("../026_win32/target/classes" + win32Helper.getDeleteToRecycleBinExeResourcePath()).toURI().toURL());

		bootstrap = new PGBootstrap();
		PGBootstrap.InnerTestHelper bootstrapHelper = bootstrap.createInnerTestHelper();
		bootstrapHelper.resetStaticInstance(bootstrap);
		bootstrapHelper.setPreferencesService(preferencesService());
		bootstrapHelper.setInstanceScopeContext(instanceScope());
		bootstrap.start();

		// a previous stop shut the Derby engine down, which unregisters its driver
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
		core = new PGCore();
		PGCore.InnerTestHelper coreHelper = core.createInnerTestHelper();
		coreHelper.resetStaticCoreInstance(core);
		coreHelper.setPreferencesService(preferencesService());
		// 003's own plugin.xml (this bundle may have one too)
		URL coreBundle = MelleNoCorePlugin.class.getProtectionDomain().getCodeSource().getLocation();
		URL pluginXml = coreBundle.getPath().endsWith(".jar") ? new URL("jar:" + coreBundle + "!/plugin.xml") : new URL(coreBundle, "plugin.xml");
		InputStream in = pluginXml.openStream();
		NodeList resources = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("resource");
		for (int i = 0; i < resources.getLength(); i++) {
			core.getMappingResourceManager().addResource(new MappingResource(MelleNoCorePlugin.ID, ((Element) resources.item(i)).getAttribute("path")));
		}
		in.close();
		startingCore();
		core.startPreBundleStarted();

		display = Display.getDefault();
		shell = new Shell(display);
	}

	@After
	public void stopCore() {
		if (shell != null) {
			shell.dispose();
			core.stop();
		}
		bootstrap.stop();
	}

	/** Called right before the core starts, e.g. to let ImageMagick start. */
	protected void startingCore() throws Exception {
	}

	protected <T> T tx(ITransactionalWorkTyped<T> work) {
		return core.getModel().doInTransaction(work);
	}

	protected IModel model() {
		return core.getModel();
	}

	/**
	 * A workbench window of the shell whose active page has the given selection.
	 */
	protected IWorkbenchWindow window(final ISelection selection) {
		final IWorkbenchPage page = (IWorkbenchPage) proxy(IWorkbenchPage.class, "getSelection", selection);
		final ISelectionService selectionService = (ISelectionService) proxy(ISelectionService.class, null, null);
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
		while (!condition.call() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	private Object proxy(Class<?> type, final String getter, final Object value) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals(getter) ? value : null;
			}
		});
	}

	private IPreferencesService preferencesService() {
		return (IPreferencesService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPreferencesService.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// getString(qualifier, key, default, contexts), as PGPreferencesHelper reads
						String value = preferences.get(args[0] + "/" + args[1]);
						return value != null ? value : args[2];
					}
				});
	}

	private IScopeContext instanceScope() {
		return (IScopeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IScopeContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						final String qualifier = (String) args[0]; // getNode(qualifier)
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEclipsePreferences.class },
								new InvocationHandler() {
									public Object invoke(Object node, Method method, Object[] args) {
										if (method.getName().equals("put")) {
											preferences.put(qualifier + "/" + args[0], (String) args[1]);
										}
										return null; // flush()
									}
								});
					}
				});
	}
}
