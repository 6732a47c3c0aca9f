/*
 * Hibernate lookups of Credentials by plugin id, optionally narrowed to one site name, built on
 * the query helpers of DaoBase.
 */
package org.melleno.client.model.credentials.dao;

import org.hibernate.Query;
import org.melleno.client.model.credentials.Credentials;
import org.melleno.client.model.persistence.DaoBase;

public class CredentialsDao extends DaoBase {
	@Deprecated
	public CredentialsDao() {
	}

	public Credentials[] findCredentials(String pluginId, String siteName) {
		String sqlQuery = "from Credentials a where a.pluginId = ? and a.siteName = ?";

		Query query = createHqlQuery(sqlQuery);
		// Hibernate binds these positional placeholders from index zero in order, so the query
		// text must keep pluginId before siteName.
		query.setParameter(0, pluginId);
		query.setParameter(1, siteName);
		Credentials[] credentialsA = listObjectsViaHql(query, new Credentials[0]);
		return credentialsA;
	}
	
	public Credentials[] findCredentials(String pluginId) {
		String sqlQuery = "from Credentials a where a.pluginId = ?";

		Query query = createHqlQuery(sqlQuery);
		// The single placeholder is bound at index zero, matching every row for the plugin
		// whatever its site name.
		query.setParameter(0, pluginId);
		Credentials[] credentialsA = listObjectsViaHql(query, new Credentials[0]);
		return credentialsA;
	}
}
