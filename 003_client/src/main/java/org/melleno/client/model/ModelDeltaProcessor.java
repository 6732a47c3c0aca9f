package org.melleno.client.model;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.model.delta.IImageModelDelta;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.IModelMultiDelta;
import org.melleno.client.model.delta.IShootModelDelta;
import org.melleno.client.model.delta.ImageDeletedModelDelta;
import org.melleno.client.model.delta.ImageEditedModelDelta;
import org.melleno.client.model.delta.ImageRatedModelDelta;
import org.melleno.client.model.delta.ImageRevertedModelDelta;
import org.melleno.client.model.delta.ImportCreatedModelDelta;
import org.melleno.client.model.delta.ShootCreatedModelDelta;
import org.melleno.client.model.delta.ShootDeletedModelDelta;
import org.melleno.client.model.delta.ShootMovedModelDelta;
import org.melleno.client.model.delta.ShootRenamedModelDelta;
import org.melleno.client.model.image.keyword.ImageKeywordModelDelta;

/**
 * Utility code that makes changes to the {@link IModelDelta} interface less painful. Instead of changing the interface
 * all the time with minor improvements and refactorings, we can just handle the new classes here, since we all follow
 * the same basic pattern.
 * 
 */
public class ModelDeltaProcessor {

  public boolean isImageKeywordModelDelta(IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ImageKeywordModelDelta.class);
  }

  public List<ImageKeywordModelDelta> getImageKeywordModelDeltas(IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, ImageKeywordModelDelta.class);
  }

  public boolean isImportCreatedModelDelta(final IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ImportCreatedModelDelta.class);
  }

  public List<ImportCreatedModelDelta> getImportCreatedModelDeltas(IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, ImportCreatedModelDelta.class);
  }

  public boolean isImageModelDelta(IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, IImageModelDelta.class);
  }

  public boolean isShootModelDelta(final IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, IShootModelDelta.class);
  }

  public List<IShootModelDelta> getShootModelDeltas(final IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, IShootModelDelta.class);
  }

  public boolean isShootCreatedModelDelta(final IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ShootCreatedModelDelta.class);
  }

  public boolean isShootMovedModelDelta(final IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ShootMovedModelDelta.class);
  }

  public boolean isShootRenamedModelDelta(final IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ShootRenamedModelDelta.class);
  }

  public boolean isShootDeletedModelDelta(final IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ShootDeletedModelDelta.class);
  }

  public List<ShootCreatedModelDelta> getShootCreatedModelDeltas(IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, ShootCreatedModelDelta.class);
  }

  public boolean isImageRatedModelDelta(IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ImageRatedModelDelta.class);
  }

  public boolean isImageDeletedModelDelta(IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ImageDeletedModelDelta.class);
  }

  public List<ImageDeletedModelDelta> getImageDeletedModelDeltas(IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, ImageDeletedModelDelta.class);
  }

  public List<ImageRatedModelDelta> getImageRatedModelDeltas(IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, ImageRatedModelDelta.class);
  }

  public List<IImageModelDelta> getImageModelDeltas(IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, IImageModelDelta.class);
  }

  public boolean isImageEditedModelDelta(IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ImageEditedModelDelta.class);
  }

  public boolean isImageRevertedModelDelta(IModelDelta modelDelta) {
    return matchesDeltaType(modelDelta, ImageRevertedModelDelta.class);
  }

  public List<ImageEditedModelDelta> getImageEditedModelDeltas(IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, ImageEditedModelDelta.class);
  }

  public List<ImageRevertedModelDelta> getImageRevertedModelDeltas(IModelDelta modelDelta) {
    return collectDeltasOfType(modelDelta, ImageRevertedModelDelta.class);
  }

  /**
   * Determines whether the given modelDelta type matches the delta type. This either checks for match on the delta class
   * itself, or if the model delta is an {@link IModelMultiDelta}, then check to see if the delta class type matches the
   * underlying type of that multi-delta.
   * 
   * @param modelDelta
   *          The nullable model delta.
   * @param deltaType
   *          The delta type to match against.
   * @return Whether the given modelDelta matches the generic deltaType.
   */
  private static <T> boolean matchesDeltaType(final IModelDelta modelDelta, final Class<T> deltaType) {
    boolean isMatch = false;
    if (modelDelta != null) {
      // Check for explicit match on the delta type.
      if (deltaType.isAssignableFrom(modelDelta.getClass())) {
        isMatch = true;
      }
      // Or, if it's an IModelMultiDelta, then check on the underlying delta type of that multi-delta.
      else if (modelDelta instanceof IModelMultiDelta) {
        if (deltaType.isAssignableFrom(((IModelMultiDelta)modelDelta).getDeltaType())) {
          isMatch = true;
        }
      }
    }
    return isMatch;
  }

  /**
   * @return Returns a list of all the deltas of the specified type. The delta could be of the particular type itself,
   *         or it could be an {@link IModelMultiDelta} with the requested type for the constituent deltas. If no deltas
   *         match, then null is returned.
   */
  private static <T> List<T> collectDeltasOfType(final IModelDelta modelDelta, final Class<T> deltaType) {
    if (modelDelta == null) {
      return null;
    }
    List<T> returnDeltas = null;
    if (deltaType.isAssignableFrom(modelDelta.getClass())) {
      returnDeltas = new ArrayList<T>();
      final T theDelta = deltaType.cast(modelDelta);
      returnDeltas.add(theDelta);
    } else if (modelDelta instanceof IModelMultiDelta) {
      final IModelMultiDelta multiDelta = (IModelMultiDelta)modelDelta;
      if (deltaType.isAssignableFrom(multiDelta.getDeltaType())) {
        returnDeltas = multiDelta.getDeltas();
      }
    }
    return returnDeltas;
  }
}
