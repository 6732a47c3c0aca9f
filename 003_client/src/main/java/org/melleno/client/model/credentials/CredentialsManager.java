/*
 * Creates, loads, saves and deletes Credentials through CredentialsDao, keeping the transient
 * working secrets and their stored Encrypted fields in step. Saving copies working values into the
 * stored fields before the DAO call, and each find copies stored values back before returning.
 * Every public operation uses Propagation.MANDATORY, so Spring throws if the caller has no
 * transaction open. setCredentialsDao must be called before any find, save or delete.
 */
package org.melleno.client.model.credentials;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.model.credentials.dao.CredentialsDao;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class CredentialsManager implements ICredentialsManager {
	
	private CredentialsDao credentialsDao; 
	
	/**
	 * Only builds an unsaved object with the plugin id set; nothing reaches the DAO until
	 * saveCredentials. A null pluginId fails the assertion.
	 */
	@Transactional(propagation = Propagation.MANDATORY)
	public ICredentials createCredentials(String pluginId) {
		PGAssert.assertNotNullParameter("pluginId", pluginId);
		
		Credentials credentials = new Credentials();
		credentials.setPluginId(pluginId);
		return credentials;
	}

	@Transactional(propagation = Propagation.MANDATORY, readOnly = false)
	public void deleteCredentials(ICredentials credentials) {
		credentialsDao.delete(credentials);
	}

	@Transactional(propagation = Propagation.MANDATORY)
	public ICredentials findCredentials(long id) {
		// If the DAO yields null, decryptCredentials skips it and null is returned to the caller.
		Credentials credentials = credentialsDao.findById(id, Credentials.class);
		decryptCredentials(credentials);
		return credentials;
	}

	/**
	 * Copies each stored field into its working field, overwriting whatever the working field
	 * held; a null object is skipped.
	 */
	private static void decryptCredentials(Credentials credentials) {
		if (credentials == null) {
			return;
		}
		
		credentials.setSitePassword(credentials.getSitePasswordEncrypted());
		credentials.setHttpAuthPassword(credentials.getHttpAuthPasswordEncrypted());
		credentials.setSiteSpecificData(credentials.getSiteSpecificDataEncrypted());
	}
	
	/**
	 * A null array is skipped, and null entries inside it are skipped by decryptCredentials.
	 */
	private void decryptAllCredentials(Credentials[] credentialsA) {
		if (credentialsA == null) {
			return;
		}
		
		for (Credentials credentials : credentialsA) {
			decryptCredentials(credentials);
		}
	}
	
	/**
	 * Must run before the DAO save so the stored fields reflect the current working values; a null
	 * argument would throw NullPointerException, which the type check in saveCredentials rules
	 * out.
	 */
	private static void encryptCredentials(Credentials credentials) {
		// The plain values are copied into the "encrypted" fields unchanged.
		credentials.setSitePasswordEncrypted(credentials.getSitePassword());
		credentials.setHttpAuthPasswordEncrypted(credentials.getHttpAuthPassword());
		credentials.setSiteSpecificDataEncrypted(credentials.getSiteSpecificData());
	}

	@Transactional(propagation = Propagation.MANDATORY)
	public ICredentials[] findCredentials(String pluginId, String siteName) {
		Credentials[] credentialsA = credentialsDao.findCredentials(pluginId, siteName);
		decryptAllCredentials(credentialsA);
		return credentialsA;
	}

	@Transactional(propagation = Propagation.MANDATORY)
	public ICredentials[] findCredentials(String pluginId) {
		Credentials[] credentialsA = credentialsDao.findCredentials(pluginId);
		decryptAllCredentials(credentialsA);
		return credentialsA;
	}

	@Transactional(propagation = Propagation.MANDATORY, readOnly = false)
	public void saveCredentials(ICredentials credentials) {
		
		// instanceof is false for null, so a null argument also lands here and the message ends
		// with "Actual: null".
		if (!(credentials instanceof Credentials)) {
			throw new PGException("The credentials were the wrong type. Expected: " + Credentials.class + 
					"   Actual: " + (credentials != null ? credentials.getClass() : null));
		}
		
		Credentials adaptedCredentials = (Credentials)credentials;
		encryptCredentials(adaptedCredentials);
		// credentials and adaptedCredentials are the same object, so the DAO saves the fields just
		// copied.
		credentialsDao.save(credentials);
	}

	public void setCredentialsDao(CredentialsDao credentialsDao) {
		this.credentialsDao = credentialsDao;
	}
}
