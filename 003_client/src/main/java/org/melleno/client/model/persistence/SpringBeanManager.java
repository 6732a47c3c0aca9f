package org.melleno.client.model.persistence;

import org.melleno.client.core.imaging.dao.ImageSpecDao;
import org.melleno.client.model.IModel;
import org.melleno.client.model.image.dao.ImageDao;
import org.melleno.client.model.image.dao.ImageFileInfoDao;
import org.melleno.client.model.image.keyword.dao.ImageKeywordAssociationDao;
import org.melleno.client.model.imp0rt.dao.ImportDao;
import org.melleno.client.model.shoot.dao.ShootDao;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;

public class SpringBeanManager implements ISpringBeanManager
  {
  private ApplicationContext applicationContext;

  public SpringBeanManager(ApplicationContext applicationContext)
    {
    this.applicationContext = applicationContext;
    }

  /**
   * Gets a bean from the Spring application context, ensuring a proper exception is thrown if it is not found.
   *
   * @param beanId    specified in the Spring application context XML
   * @param beanClass expected type of the bean
   * @param <T>
   * @return
   */
  private <T> T getSpringBean(String beanId, Class<T> beanClass)
    {
    T type = (T) applicationContext.getBean(beanId);
    if (type == null)
      {
      throw new NoSuchBeanDefinitionException("Failed to find Spring bean named: " + beanId);
      }
    else
      {
      return type;
      }
    }

  /**
   * {@inheritDoc}
   */
  public ImageDao getImageDao()
    {
    return getSpringBean("imageDao", ImageDao.class);
    }

  public ImageSpecDao getImageSpecDao()
    {
    return getSpringBean("imageSpecDao", ImageSpecDao.class);
    }

  /**
   * {@inheritDoc}
   */
  public ImageFileInfoDao getImageFileInfoDao()
    {
    return getSpringBean("imageFileInfoDao", ImageFileInfoDao.class);
    }

  /**
   * {@inheritDoc}
   */
  public IModel getModel()
    {
    return getSpringBean("model", IModel.class);
    }

  /**
   * {@inheritDoc}
   */
  public ImportDao getImportDao()
    {
    return getSpringBean("importDao", ImportDao.class);
    }

  /**
   * {@inheritDoc}
   */
  public ShootDao getShootDao()
    {
    return getSpringBean("shootDao", ShootDao.class);
    }

  /**
   * {@inheritDoc}
   */
  public ImageKeywordAssociationDao getImageKeywordAssociationDao()
    {
    return getSpringBean("imageKeywordAssociationDao", ImageKeywordAssociationDao.class);
    }

  }
