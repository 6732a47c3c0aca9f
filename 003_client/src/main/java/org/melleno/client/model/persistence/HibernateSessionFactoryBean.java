package org.melleno.client.model.persistence;

import org.hibernate.cfg.Configuration;
import org.melleno.client.PGCore;
import org.melleno.client.persistence.DbConfigurationFactory;
import org.melleno.client.preferences.IContributedResourceManager;
import org.melleno.client.preferences.ISettingsManager;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * <p>
 * Local Hibernate configuration:
 * <p>
 * Builds the Hibernate configuration from PG's settings manager and the
 * mapping resources contributed from the extension point.
 */
public class HibernateSessionFactoryBean extends LocalSessionFactoryBean
  {

  /**
   * @see org.springframework.orm.hibernate3.LocalSessionFactoryBean#newConfiguration()
   */
  @Override
  protected Configuration newConfiguration()
    {
    PGCore pgCore = PGCore.getInstance();
    ISettingsManager settingsManager = pgCore.getSettingsManager();

    IContributedResourceManager resourceManager = pgCore.getMappingResourceManager();
    DbConfigurationFactory configurationFactory = new DbConfigurationFactory(settingsManager, resourceManager);

    Configuration cfg = configurationFactory.createConfiguration();

    return cfg;
    }
  }
