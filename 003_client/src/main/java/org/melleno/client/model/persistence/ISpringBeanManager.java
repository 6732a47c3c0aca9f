package org.melleno.client.model.persistence;

import org.melleno.client.core.imaging.dao.ImageSpecDao;
import org.melleno.client.model.IModel;
import org.melleno.client.model.image.dao.ImageDao;
import org.melleno.client.model.image.dao.ImageFileInfoDao;
import org.melleno.client.model.image.keyword.dao.ImageKeywordAssociationDao;
import org.melleno.client.model.imp0rt.dao.ImportDao;
import org.melleno.client.model.shoot.dao.ShootDao;

/**
 * Provides access to Spring-configured beans.  Should be implemented by classes
 * that manage these beans by retrieving them from the external Spring application
 * context and returning them through this interface.
 */
public interface ISpringBeanManager
  {
  /**
   * Return the Spring-configured ImageDao object
   * used to store Image persistence data on the underlying storage system (e.g. database)
   *
   * @return
   */
  public ImageDao getImageDao();

  /**
   * Return the Spring-configured ImageSpecDao object
   * used to store ImageSpec persistence data on the underlying storage system (e.g. database)
   *
   * @return
   */
  public ImageSpecDao getImageSpecDao();

  /**
   * Return the Spring-configured ImageFileInfoDao object
   * used to store ImageFileInfo persistence data on the underlying storage system (e.g. database)
   *
   * @return
   */
  public ImageFileInfoDao getImageFileInfoDao();

  /**
   * @return the configured model conforming to the Core IModel API
   */
  public IModel getModel();

  /**
   * Return the Spring-configured Import dao object
   * used to store Import persistence data on the underlying storage system (e.g. database)
   *
   * @return
   */
  public ImportDao getImportDao();

  /**
   * Return the Spring-configured ImageKeywordAssociation dao object
   * used to store ImageKeywordAssociation persistence data on the underlying storage system (e.g. database).
   *
   * @return
   */
  public ImageKeywordAssociationDao getImageKeywordAssociationDao();

  /**
   * @return the Spring-configured shoot dao, to facilitate management and persistence
   *         of Shoot entities
   */
  public ShootDao getShootDao();
  }
