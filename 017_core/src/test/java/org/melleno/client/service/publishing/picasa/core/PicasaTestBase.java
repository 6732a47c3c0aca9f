package org.melleno.client.service.publishing.picasa.core;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.service.publishing.core.PublishingTestBase;
import org.melleno.client.service.publishing.picasa.core.site.PicasaSite;
import org.melleno.stubs.publishing.PicasaServer;

/**
 * PublishingTestBase with the stand-in Picasa Web and ClientLogin, where ann@example.com has the password "secret".
 * Shared with the tests of 018.
 */
public abstract class PicasaTestBase extends PublishingTestBase {

	@ClassRule
	public static TemporaryFolder picasaFolder = new TemporaryFolder();

	private static PicasaServer picasa;

	/** Once for the class: PicasaUrls reads the setting when it is loaded, as the program does at its start. */
	@BeforeClass
	public static void startPicasa() throws Exception {
		// The class rule's folder already exists when @BeforeClass runs.
		picasa = new PicasaServer(picasaFolder.getRoot());
		picasa.addUser("ann@example.com", "secret");
		picasa.start(0);
		System.setProperty(PicasaUrls.PICASA_URL_PROPERTY, picasa.getUrl());
	}

	@AfterClass
	public static void stopPicasa() {
		System.clearProperty(PicasaUrls.PICASA_URL_PROPERTY);
		picasa.stop();
	}

	/** ann@example.com's account, with that password. */
	protected static PicasaSite annsSite(String password) {
		// The password is left to the caller so that a test can pass a wrong one.
		PicasaSite site = new PicasaSite();
		site.setSiteName("ann@example.com");
		site.setUsername("ann@example.com");
		site.setPassword(password);
		return site;
	}

	/** The service signed in as ann@example.com, to see what was published. */
	protected static PicasaPublisherService annsService() {
		PicasaPublisherService svc = new PicasaPublisherService();
		svc.init();
		// Always signs in with the right password, so the checks see what the server really holds.
		svc.authenticate("ann@example.com", "secret");
		return svc;
	}
}
