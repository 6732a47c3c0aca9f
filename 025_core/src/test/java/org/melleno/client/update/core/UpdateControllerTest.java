package org.melleno.client.update.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.model.persistence.DbDirectHelper$ISqlWork;
import org.melleno.client.model.persistence.DbManager;
import org.melleno.client.model.persistence.DbVersion;
import org.melleno.client.persistence.DbConfigurationFactory;
import org.melleno.client.preferences.UpdatePreferences;

/**
 * UpdateController's steps at the first start after an update (UpdatePostInstallUI): the library database is copied
 * beside itself, the copy brought to the code's schema version (1.1) and made the program's database; when that
 * fails, the program keeps its database and the installed features are rolled back.
 */
public class UpdateControllerTest extends PGCoreTestBase {

	/**
	 * Preference key holding the JDBC URL of the program's library database.
	 */
	private static final String JdbcUrl = "DatabasePreferences_JdbcUrl";

	private final List<String> steps = new ArrayList<String>();

	@Test
	public void aVersion10DatabaseIsBroughtTo11InACopyThatBecomesTheProgramsDatabase() throws Exception {
		String oldUrl = makeVersion10Database();
		// A recorded installed feature, which a successful update must clear and a failed one
		// rolls back.
		new FeatureDataManager().addInstalledFeatureData(new FeatureData(FeatureDependencyOrder.MainFeatureId, "1.0.1"));

		new UpdateController(listener()).doUpdateSteps();

		// The copy has to succeed before the update starts; exit comes last.
		assertEquals(Arrays.asList("copy", "copied", "update", "updated", "exit"), steps);
		// The URL is "jdbc:derby:" followed by the database path.
		File copy = new File(getPreference(JdbcUrl).substring("jdbc:derby:".length()));
		assertEquals(folder.getRoot(), copy.getParentFile());
		// The copy sits beside the original in the same folder, and its name starts with db_.
		assertTrue(copy.getName(), copy.getName().startsWith("db_"));
		assertEquals(1.1, new DbVersion(createDbDirectHelper()).getCurrentDbSchemaVersion(), 0);
		FeatureDataManager features = new FeatureDataManager();
		assertFalse(features.isUpdateInProgress());
		assertTrue(features.getInstalledFeatureData().isEmpty());

		// Point the program back at the old URL to read the original's version.
		setPreference(JdbcUrl, oldUrl);
		assertEquals("the original is left as it was", 1.0, new DbVersion(createDbDirectHelper()).getCurrentDbSchemaVersion(), 0);
	}

	@Test
	public void aFailedDatabaseUpdateKeepsTheOldDatabaseAndEndsTheUpdate() throws Exception {
		// a table 1.1 adds an index to is missing: its script fails
		String oldUrl = makeVersion10Database("DROP TABLE PG_IMAGEKEYWORDASSOCIATIONS");
		new FeatureDataManager().addInstalledFeatureData(new FeatureData(FeatureDependencyOrder.MainFeatureId, "1.0.1"));

		new UpdateController(listener()).doUpdateSteps();

		// After the failure the program keeps its old database.
		assertEquals(oldUrl, getPreference(JdbcUrl));
		assertEquals(1.0, new DbVersion(createDbDirectHelper()).getCurrentDbSchemaVersion(), 0);
		assertFalse(new FeatureDataManager().isUpdateInProgress());
		// outside the platform the Update Manager has no local site, so the features' rollback fails too: the
		// program is then to be installed by hand (ManualInstallErrorUI at the next start)
		assertEquals(Arrays.asList("copy", "copied", "update", "update failed", "rollback failed", "exit"), steps);
		// The failed rollback leaves manual installation required.
		assertTrue(new UpdatePreferences(bootstrap.createPreferencesHelper()).isManualUpdateRequired());
	}

	/**
	 * A library database as version 1.0 of the program left it (without the indexes 1.1 adds, and so marked), changed
	 * by the given statements, closed; returns its JDBC URL.
	 */
	private String makeVersion10Database(final String... statements) throws Exception {
		startCore();
		stopCore();
		createCore();
		// Version 1.0 lacked the indexes 1.1 adds, so they are dropped to get a 1.0-shaped
		// database.
		new DbManager(new DbConfigurationFactory(bootstrap.getSettingsManager()).createConfiguration()).dropDbViewsAndIndexes();
		createDbDirectHelper().doSqlWork(new DbDirectHelper$ISqlWork() {
			public Object doWork(Connection con, Statement statement) throws SQLException {
				for (String sql : statements) {
					statement.executeUpdate(sql);
				}
				// Marks the schema as 1.0, so the update runs the 1.1 script.
				return statement.executeUpdate("UPDATE PG_DBVERSION SET VERSIONNUMBER = 1.0");
			}
		}, "test: make a 1.0 database");
		String url = getPreference(JdbcUrl);
		try {
			// Derby shuts the database down for ";shutdown=true" and reports success with an
			// SQLException, so the catch expects it.
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException databaseClosed) {
		}
		// Marks an update as in progress, as installing an update leaves it for the next start.
		new UpdatePreferences(bootstrap.createPreferencesHelper()).setUpdateInProgress(true);
		return url;
	}

	private IUpdateStepListener listener() {
		return new IUpdateStepListener() {
			public IProgressMonitor getUpdateDatabaseProgressMonitor() {
				// No progress is shown for the update or the backup.
				return null;
			}

			public IProgressMonitor getBackupDatabaseProgressMonitor() {
				return null;
			}

			public void onCopyDatabaseStart() {
				steps.add("copy");
			}

			public void onCopyDatabaseSuccess() {
				steps.add("copied");
			}

			public void onCopyDatabaseFailure(Exception exception) {
				steps.add("copy failed");
			}

			public void onUpdateDatabaseStart() {
				steps.add("update");
			}

			public void onUpdateDatabaseSuccess() {
				steps.add("updated");
			}

			public void onUpdateDatabaseFailure(Exception exception) {
				steps.add("update failed");
			}

			public void onRollbackFeatureVersionsFailure(Exception exception) {
				steps.add("rollback failed");
			}

			public void onExit() {
				steps.add("exit");
			}
		};
	}
}
