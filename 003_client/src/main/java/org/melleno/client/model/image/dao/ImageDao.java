/*
 * Loads Image entities and image summaries, building HQL queries through DaoBase helpers. For the
 * handle listing it runs a raw SQL query on the PG_IMAGES table and converts each row with
 * ImageDaoHelper. findByName turns a null or empty query result into a fresh empty array.
 */
package org.melleno.client.model.image.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.Image;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.persistence.DaoBase;
import org.springframework.orm.hibernate3.HibernateCallback;

public class ImageDao extends DaoBase
{
  
  @Deprecated
  public ImageDao (){};
  
  public Image findById (long imageId)
  {
    return (Image) this.findById(imageId, Image.class);
  }

  public IImage[] findByName (String name)
  {
    Query query;
    {
      // Positional parameter 0 binds the name, so the value is never spliced into the HQL text.
      String hql = "from Image v where v.name = ?";
      query = this.createHqlQuery(hql);
      query.setParameter(0, name);
    }

    IImage[] result;

    // Both a null and a zero-length result become a new empty array, so callers never get null
    // from this method.
    if ((result = this.listObjectsViaHql(query, new IImage[0])) == null ||
        result.length < 1)
    {
      return new IImage[0];
    }

    return result;
  }

  public int getNumImages ()
  {
    // Counts by passing the PG_IMAGES table name to DaoBase rather than through an HQL entity
    // query.
    return this.getRowCount("PG_IMAGES");
  }
  
  public IImage[] listImages (int firstImage, int maxImages)
  {
    String hql = "from Image";
    Query query = this.createHqlQuery(hql);
    IImage[] result = this.listObjectsViaHql(query,  new IImage[0], firstImage, maxImages);
    return result;
  }
  
  public Long[] listAllImageIds ()
  {
    String hql = "select v.id from Image v";
    Query query = this.createHqlQuery(hql);
    Long[] result = this.listObjectsViaHql(query,  new Long[0]);
    return result;
  }
  
  public List<IDecoratedImageHandle> listAllDecoratedImageHandles ()
  {
    // The callback runs the SQL inside a Hibernate session supplied by the template. Each row
    // comes back as an Object array in the column order of the select.
    List<Object[]> data = (List<Object[]>) this.getHibernateTemplate().executeFind(
        new HibernateCallback() {
          public Object doInHibernate (Session session)
          {
            final List<Object[]> data;
            // raw sql query; each row is converted by ImageDaoHelper
            SQLQuery query = session.createSQLQuery("select id, uuid, name, rating, datecreated, datelastedited, hasedits from PG_IMAGES");
            data = query.list();
            return data;
          }
        });
    
    // A null or empty row list yields a new modifiable ArrayList. The non-empty path returns
    // Arrays.asList, a fixed-size list backed by the array, so callers cannot count on being able
    // to add to the result.
    if (data == null || data.size() == 0)
      return new ArrayList<IDecoratedImageHandle>();
    
    
    // Rows keep their query order: index i of the list maps to index i of the array.
    IDecoratedImageHandle[] result = new IDecoratedImageHandle[data.size()];
    for (int i=0; i<result.length; i++)
    {
      Object[] rowData = data.get(i);
      result[i] = ImageDaoHelper.rawDataToDecoratedImageHandle(rowData);
    }

    List<IDecoratedImageHandle> resultList = Arrays.asList(result);
    return resultList;
  }
  
}
