package org.melleno.client;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.common.NotInitializedException;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.dcraw.DcrawBundleActivator;
import org.melleno.client.exiftool.ExifToolBundleActivator;
import org.melleno.client.jhead.JheadBundleActivator;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.persistence.DbDirectHelper;
import org.melleno.client.model.persistence.MappingResourceExtensionReader;
import org.melleno.client.model.persistence.SpringContextResourcesExtensionReader;
import org.melleno.client.persistence.DbConfigurationFactory;
import org.melleno.client.preferences.IContributedResourceManager;
import org.melleno.client.preferences.MappingResource;
import org.melleno.client.service.imagemagick.nativelib.ImageMagickBundleActivator;
import org.melleno.client.util.win32.Win32UtilBundleActivator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts PGBootstrap and PGCore outside OSGi, as the program does, on a database in a temporary folder:
 * the preferences live in a map, and the Hibernate mappings that plugin.xml contributes through
 * org.melleno.client.core.mappingResource are handed to PGCore's mapping resource manager, as
 * MappingResourceExtensionReader does when a platform runs.
 */
public abstract class PGCoreTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The preferences: qualifier/key to value. */
	protected final Map<String, String> preferences = new HashMap<String, String>();

	protected PGBootstrap bootstrap;
	protected PGCore core;

	@Before
	public void startBootstrap() throws Exception {
		// This is set before every test. It turns ImageMagick off again after a test that called
		// useImageMagick in the same JVM.
		System.setProperty("org.melleno.client.disable_imagemagick", "true");
		File root = folder.getRoot();
		// Every location lies inside the temporary folder, so each test gets its own database and
		// caches.
		setPreference("DatabasePreferences_JdbcUrl", "jdbc:derby:" + new File(root, "db").getPath());
		setPreference("GeneralPreferences_TempBaseDir", new File(root, "temp").getPath());
		setPreference("GeneralPreferences_ThumbnailCachePath", new File(root, "thumbnails").getPath());
		setPreference("GeneralPreferences_RenderedImageCachePathPref", new File(root, "rendered").getPath());

		// PGBootstrap's file service finds /DeleteToRecycleBin.exe through bundle 026's activator
		Win32UtilBundleActivator activator = new Win32UtilBundleActivator();
		Win32UtilBundleActivator.InnerTestHelper win32 = activator.createInnerTestHelper();
		win32.setInstance(activator);
		win32.setDeleteToRecycleBinExeUrl(tool("026_win32", win32.getDeleteToRecycleBinExeResourcePath()));

		// PGCore tells RAW files with bundle 004's /dcraw.exe and reads the photos' metadata with 005's /exiftool.exe,
		// as 008's DcrawServiceTest and 009's ExifToolServiceTest
		DcrawBundleActivator dcraw = new DcrawBundleActivator();
		DcrawBundleActivator.InnerTestHelper dcrawHelper = dcraw.createInnerTestHelper();
		dcrawHelper.setInstance(dcraw);
		dcrawHelper.setDcrawUrl(tool("004_dcraw", dcrawHelper.getDcrawExeResourcePath()));
		ExifToolBundleActivator exifTool = new ExifToolBundleActivator();
		ExifToolBundleActivator.InnerTestHelper exifToolHelper = exifTool.createInnerTestHelper();
		exifToolHelper.setInstance(exifTool);
		exifToolHelper.setExifToolUrl(tool("005_exiftool", exifToolHelper.getExifToolExeResourcePath()));

		bootstrap = new PGBootstrap();
		PGBootstrap.InnerTestHelper helper = bootstrap.createInnerTestHelper();
		// This replaces the static instance left by a previous test, so static access to
		// PGBootstrap reaches this one.
		helper.resetStaticInstance(bootstrap);
		// Both proxies must be in place before start(), because they read and write the same
		// preferences map.
		helper.setPreferencesService(preferencesService());
		helper.setInstanceScopeContext(instanceScope());
		bootstrap.start();
	}

	@After
	public void stopAll() {
		// core is null when the test never created a core or has already stopped it with stopCore.
		if (core != null) {
			try {
				core.stop();
			} catch (NotInitializedException notStarted) {
				// a start that failed (e.g. RestartRequiredException) may still have opened the database
				if (core.getDbManager() != null) {
					core.getDbManager().stopDb();
				}
			}
		}
		// The bootstrap is stopped last, after the core that was started on top of it.
		bootstrap.stop();
	}

	protected void setPreference(String key, String value) {
		// Keys are stored as qualifier/key, the form the service proxy looks up.
		preferences.put("org.melleno.client/" + key, value);
	}

	protected String getPreference(String key) {
		return preferences.get("org.melleno.client/" + key);
	}

	/** The program of a tool bundle, as its activator finds it in the platform: the resource in the module's target/classes. */
	protected static URL tool(String module, String resourcePath) throws Exception {
		// The path is relative to the working directory, and the tool's module must have been
		// built. For example, ("004_dcraw", "/dcraw.exe") gives
		// ../004_dcraw/target/classes/dcraw.exe.
		return new File("../" + module + "/target/classes" + resourcePath).toURI().toURL();
	}

	/** Lets the core start ImageMagick: bundle 007's convert and identify, JMagick from java.library.path. */
	protected void useImageMagick() throws Exception {
		// This overrides the "true" set in startBootstrap for this test only; the next @Before
		// sets it back.
		System.setProperty("org.melleno.client.disable_imagemagick", "false");
		ImageMagickBundleActivator imageMagick = new ImageMagickBundleActivator();
		ImageMagickBundleActivator.InnerTestHelper helper = imageMagick.createInnerTestHelper();
		helper.setInstance(imageMagick);
		helper.setConvertExeUrl(tool("007_service", helper.getConvertExeResourcePath()));
		helper.setIdentifyExeUrl(tool("007_service", helper.getIdentifyExeResourcePath()));
	}

	/** Lets the core find bundle 006's /jhead.exe. */
	protected void useJhead() throws Exception {
		JheadBundleActivator jhead = new JheadBundleActivator();
		JheadBundleActivator.InnerTestHelper helper = jhead.createInnerTestHelper();
		helper.setInstance(jhead);
		helper.setJheadUrl(tool("006_jhead", helper.getJheadExeResourcePath()));
	}

	/** A new PGCore, made the singleton, with the core's mapping resources registered; not yet started. */
	protected PGCore createCore() throws Exception {
		// a previous stop shut the Derby engine down, which unregisters its driver
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
		core = new PGCore();
		PGCore.InnerTestHelper helper = core.createInnerTestHelper();
		// Each test's core becomes the singleton, replacing the core of the previous test.
		helper.resetStaticCoreInstance(core);
		helper.setPreferencesService(preferencesService());
		// 003's own plugin.xml: the first /plugin.xml on a module's class path may be the module's
		addContributions(MelleNoCorePlugin.ID, new FileInputStream("../003_client/plugin.xml"));
		return core;
	}

	/** What the extension readers take from a plug-in's plugin.xml: the resource paths of the core's two extension points. */
	protected void addContributions(String pluginId, InputStream pluginXml) throws Exception {
		NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml).getElementsByTagName("extension");
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			String point = extension.getAttribute("point");
			// Only the core's two extension points are read. Any other extension gets a null
			// manager, and the loop condition then skips its resources.
			IContributedResourceManager manager = point.equals(MappingResourceExtensionReader.MappingResourceExtensionPointId)
					? core.getMappingResourceManager()
					: point.equals(SpringContextResourcesExtensionReader.SpringResourceExtensionPointId) ? core.getSpringContextResourceManager() : null;
			NodeList resources = extension.getElementsByTagName("resource");
			for (int r = 0; manager != null && r < resources.getLength(); r++) {
				// Spring context resources are wrapped as MappingResource too. A manager keeps a
				// given plug-in and path only once.
				manager.addResource(new MappingResource(pluginId, ((Element) resources.item(r)).getAttribute("path")));
			}
		}
		pluginXml.close();
	}

	protected PGCore startCore() throws Exception {
		createCore().startPreBundleStarted();
		return core;
	}

	/** Stops the core as the program does (services, Spring, then the database). */
	protected void stopCore() {
		core.stop();
		// core is cleared so that stopAll does not stop the same core a second time.
		core = null;
	}

	/** Direct SQL access to the configured database, as UpdateController builds it. */
	protected DbDirectHelper createDbDirectHelper() {
		return new DbDirectHelper(new DbConfigurationFactory(bootstrap.getSettingsManager()).createDbConfiguration());
	}

	/** A small JPEG photo, its EXIF tags (if any) written by exiftool, e.g. "-DateTimeOriginal=2009:07:01 10:00:00". */
	protected File photo(File file, String... exifTags) throws Exception {
		// The image is a black 16 by 12 picture. When tags are given, exiftool must be on the
		// PATH.
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (exifTags.length > 0) {
			// -overwrite_original stops exiftool from leaving a backup copy beside the photo.
			List<String> command = new ArrayList<String>(Arrays.asList("exiftool", "-q", "-overwrite_original"));
			command.addAll(Arrays.asList(exifTags));
			command.add(file.getPath());
			// An exit value of 0 means exiftool wrote the tags.
			assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		}
		return file;
	}

	/** Imports the file into the library, the one photo of a new import. */
	protected DbImageHandle importPhoto(final File file) {
		return tx(new ITransactionalWorkTyped<DbImageHandle>() {
			public DbImageHandle doInTransaction(IModel model) {
				// Each call makes a new import that holds only this photo.
				return new DbImageHandle(model.getImportManager().importImage(model.getImportManager().createImport("import"), file.getPath()));
			}
		});
	}

	protected <T> T tx(ITransactionalWorkTyped<T> work) {
		return core.getModel().doInTransaction(work);
	}

	protected IModel model() {
		return core.getModel();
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
						// Each getNode call gets a node bound to its qualifier. A put on that node
						// writes into the same map the service proxy reads, so the value is
						// visible at once.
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
