/*
 * Converts one raw PG_IMAGES row, in the column order id, uuid, name, rating, datecreated,
 * datelastedited, hasedits, into a DecoratedImageHandle that wraps a DbImageHandle and carries
 * rating, name, dates and edit flag as properties.
 */
package org.melleno.client.model.image.dao;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.DecoratedImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;

public class ImageDaoHelper
{
  private ImageDaoHelper()
  {}
  
  public static IDecoratedImageHandle rawDataToDecoratedImageHandle (Object[] rowData)
  {
    // Each cast expects a fixed Java type per column: BigInteger id, Integer rating, Timestamp
    // dates and Short edit flag. Any other type throws ClassCastException.
    long imageId = ((BigInteger)rowData[0]).longValue();
    String imageUuid = (String)rowData[1];
    String name = (String)rowData[2];
    Integer rating = (Integer)rowData[3];
    // Timestamps are copied into plain java.util.Date values. Only the last-edited column is
    // checked for null, and a null there is stored as a null property.
    Date dateCreated = new Date(((Timestamp)rowData[4]).getTime());
    Date dateLastEdited = rowData[5] == null ? null : new Date (((Timestamp)rowData[5]).getTime());
    // Any nonzero value counts as edited; for example 1 gives true and 0 gives false.
    boolean edited = ((Short)rowData[6]).shortValue() != 0;
    
    
    DbImageHandle dbHandle = new DbImageHandle(imageId, imageUuid, name);
    IDecoratedImageHandle decorHandle = new DecoratedImageHandle(dbHandle);
    decorHandle.setProperty(IDecoratedImageHandle.DECOR_RATING, rating);
    decorHandle.setProperty(IDecoratedImageHandle.DECOR_NAME, name);
    decorHandle.setProperty(IDecoratedImageHandle.DECOR_DATE_CREATED, dateCreated);
    decorHandle.setProperty(IDecoratedImageHandle.DECOR_DATE_LAST_EDITED, dateLastEdited);
    decorHandle.setProperty(IDecoratedImageHandle.DECOR_HAS_EDITS, new Boolean(edited));
    return decorHandle;
  }
}
