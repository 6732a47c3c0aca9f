/*
 * Checks how the core creates, reopens and upgrades its database schema, through the start and
 * stop helpers of PGCoreTestBase. A first start must create the schema at version 1.1, and a
 * second start over the same Derby folder must find the stored import without asking for an
 * update. The second test lowers a database to 1.0. The core's start must then throw
 * RestartRequiredException and leave the update flag set. After that, DbUpdate, used directly over
 * a DbDirectHelper, must raise it back to 1.1 with its index again in place. The base class's
 * @After closes whatever core is still open.
 */
package org.melleno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;
import org.melleno.client.common.RestartRequiredException;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.persistence.DbDirectHelper;
import org.melleno.client.model.persistence.DbDirectHelper$ISqlWork;
import org.melleno.client.model.persistence.DbManager;
import org.melleno.client.model.persistence.DbUpdate;
import org.melleno.client.model.persistence.DbVersion;
import org.melleno.client.persistence.DbConfigurationFactory;
import org.melleno.client.preferences.UpdatePreferences;

public class PGCoreDatabaseTest extends PGCoreTestBase {

	@Test
	public void firstStartCreatesTheSchemaAtTheCodesVersionAndTheSecondFindsIt() throws Exception {
		startCore();
		// The delta of 0 makes the double version match 1.1 exactly.
		assertEquals(1.1, new DbVersion(createDbDirectHelper()).getCurrentDbSchemaVersion(), 0);
		// The id is final so the second transaction's anonymous class can use it after the
		// restart.
		final long importId = tx(new ITransactionalWorkTyped<Long>() {
			public Long doInTransaction(IModel model) {
				return model.getImportManager().createImport("first start").getId();
			}
		});
		// stopCore also clears the core field, so the next startCore builds a fresh core over the
		// same database folder.
		stopCore();

		// the second start must not create the tables again (that would fail), and finds the data
		startCore();
		IImport found = tx(new ITransactionalWorkTyped<IImport>() {
			public IImport doInTransaction(IModel model) {
				return model.getImportManager().findImport(importId);
			}
		});
		assertEquals("first start", found.getDescription());
		// A reopened 1.1 database must not ask for a schema update.
		assertFalse(core.getDbManager().isSchemaUpdateRequired());
	}

	@Test
	public void aDatabaseAtVersion10AsksForARestartAndDbUpdateBringsItTo11() throws Exception {
		// One start and stop leaves a complete 1.1 database on disk to downgrade.
		startCore();
		stopCore();
		// turn it into a 1.0 database: without the indexes 1.1 added, and so marked
		createCore();
		new DbManager(new DbConfigurationFactory(bootstrap.getSettingsManager()).createConfiguration()).dropDbViewsAndIndexes();
		DbDirectHelper helper = createDbDirectHelper();
		helper.doSqlWork(new DbDirectHelper$ISqlWork() {
			public Object doWork(Connection con, Statement statement) throws SQLException {
				return statement.executeUpdate("UPDATE PG_DBVERSION SET VERSIONNUMBER = 1.0");
			}
		}, "test: mark as 1.0");
		// This precondition makes the check after updateDb prove that the update recreated the
		// index.
		assertFalse(hasIndex(helper, "PG_IKA_IMAGEID"));

		try {
			// The core was already created above, so only its start is called here; it must throw
			// rather than return.
			core.startPreBundleStarted();
			fail("started on a 1.0 database");
		} catch (RestartRequiredException expected) {
		}
		// The update flag is read through the bootstrap's preferences, which the base class keeps
		// in its map.
		assertTrue(new UpdatePreferences(bootstrap.createPreferencesHelper()).isUpdateInProgress());

		// what UpdateController does after the restart
		DbVersion version = new DbVersion(helper);
		DbUpdate update = new DbUpdate(helper, version);
		assertTrue(update.isSchemaUpdateRequired());
		update.updateDb();
		assertEquals(1.1, version.getCurrentDbSchemaVersion(), 0);
		assertFalse(update.isSchemaUpdateRequired());
		assertTrue(hasIndex(helper, "PG_IKA_IMAGEID"));
	}

	/**
	 * Queries Derby's system catalog by conglomerate name. It returns true only for exactly one
	 * match, so zero or several give false. The cast is needed because doSqlWork returns Object.
	 */
	private static boolean hasIndex(DbDirectHelper helper, final String name) {
		return (Boolean) helper.doSqlWork(new DbDirectHelper$ISqlWork() {
			public Object doWork(Connection con, Statement statement) throws SQLException {
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM SYS.SYSCONGLOMERATES WHERE CONGLOMERATENAME = '" + name + "'");
				// COUNT(*) always yields one row, so next() cannot come back empty.
				rs.next();
				return rs.getInt(1) == 1;
			}
		}, "test: look for index " + name);
	}
}
