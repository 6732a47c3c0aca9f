/*
 * Loads, saves and deletes the single ImageSpecData row that belongs to an image id, using HQL
 * helpers inherited from DaoBase. listSpecData is the shared lookup. findByImageId turns the row
 * it finds into an ImageSpec, and updateByImageId either overwrites that row or creates one.
 */
package org.melleno.client.core.imaging.dao;

import org.hibernate.Query;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.model.persistence.DaoBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageSpecDao extends DaoBase {

  private Logger log = LoggerFactory.getLogger(getClass());


  @Deprecated
  public ImageSpecDao() {
  }

  public IImageSpec findByImageId(long imageId) {
    ImageSpecData imageSpecData = listSpecData(imageId);
    if (imageSpecData == null) {
      return null;
    }
    ImageSpec spec = imageSpecData.toImageSpec();
    return spec;
  }

  public void updateByImageId(long imageId, IImageSpec imageSpec) {
    ImageSpecData imageSpecData = listSpecData(imageId);
    // With no row yet, a new one keyed to the image id is made, so an update also works as an
    // insert.
    if (imageSpecData == null) {
      imageSpecData = new ImageSpecData();
      imageSpecData.setImageId(imageId);
    }
    // A null spec leaves the fields untouched, so a new row is saved with zero sizes and no
    // descriptors.
    imageSpecData.fromImageSpec(imageSpec);
    save(imageSpecData);
  }

  public void deleteByImageId(long imageId) {
    Query query = createHqlQuery("delete from ImageSpecData s where s.imageId = ?");
    query.setParameter(0, imageId);
    executeUpdate(query);
  }

  public ImageSpecData listSpecData(long imageId) {
    Query query = createHqlQuery("from ImageSpecData s where s.imageId = ?");
    query.setParameter(0, imageId);
    ImageSpecData[] imageSpecs = listObjectsViaHql(query, new ImageSpecData[0]);
    if (imageSpecs.length == 0) {
      return null;
    } else if (imageSpecs.length > 1) {
      // Duplicates are only logged: the first row the query returns is used and the others are
      // left in place.
      log.error("More than one image spec detected for image id " + imageId);
    }
    return imageSpecs[0];
  }

}
