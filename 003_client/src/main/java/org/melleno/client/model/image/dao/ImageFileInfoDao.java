/*
 * Queries ImageFileInfo records through DaoBase: a total count, a page of records, and the records
 * stored under one file path.
 */
package org.melleno.client.model.image.dao;

import org.hibernate.Query;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.ImageFileInfo;
import org.melleno.client.model.persistence.DaoBase;

/**
 * Handles basic loading operations for persistence of ImageFileInfo objects
 */
public class ImageFileInfoDao extends DaoBase
{
  
  @Deprecated 
  public ImageFileInfoDao (){};
  
  public int getImageFileInfoCount()
  {
    final String hql = "select count(bd) from ImageFileInfo bd";
    // The HQL count yields a Long. A null result is treated as a failed query and raised as
    // PGException rather than read as zero.
    Long result = (Long) findByHql(createHqlQuery(hql), new Long[]{});
    if (result == null)
      throw new PGException("Query returned no results: " + hql);
    
    // intValue truncates counts above Integer.MAX_VALUE.
    return result.intValue();
  }
  
  /**
   * @return the elements from firstResultNum to firstResultNum + maxResults.
   */
  public ImageFileInfo[] listImageFileInfo (int firstResultNum, int maxResults)
  {
    Query q = createHqlQuery("from ImageFileInfo");
    // Paging is set directly on the Query here, whereas ImageDao passes the bounds to a DaoBase
    // helper.
    q.setFirstResult(firstResultNum);
    q.setMaxResults(maxResults);
    ImageFileInfo[] list = (ImageFileInfo[]) listObjectsViaHql(q, new ImageFileInfo[]{});
    return list;
  }
  
  public ImageFileInfo[] findImageFileInfo (String path)
  {
    // A path may match several records, so an array is returned rather than a single object.
    Query q = createHqlQuery("from ImageFileInfo where filePath = ?");
    q.setParameter(0, path);
    ImageFileInfo[] list = (ImageFileInfo[]) listObjectsViaHql(q, new ImageFileInfo[]{});
    return list;
  }
  
}
