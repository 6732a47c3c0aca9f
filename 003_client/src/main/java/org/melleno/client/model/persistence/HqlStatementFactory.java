package org.melleno.client.model.persistence;

import java.util.List;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;

/**
 * Provides services for creating HQL sql statements.
 */
public class HqlStatementFactory
  {
  /**
   * Create an HQL statement -
   * 
   * @param className
   *        must be fully-qualified
   * @param ids
   * @param startIndex
   * @param endIndex
   * @return the hql statement which says to delete the entries of
   *         the given className whose ids are in the given range of the list
   * @see HqlStatementFactory#createIdList(List, int, int)
   */
  public String createDeletePersistentObjectsById(String className, List<Long> ids, int startIndex, int endIndex)
    {
    PGAssert.assertNotNullParameter("className", className);
    if (ids == null || ids.isEmpty())
      {
      throw new PGException("Cannot delete empty list of ids");
      }
    StringBuffer sb = new StringBuffer();
    sb.append("delete from ");
    sb.append(className);
    sb.append(" a");
    sb.append(" where a.id in ");

    String idList = createIdList(ids, startIndex, endIndex);
    sb.append(idList);

    String str = sb.toString();
    return str;

    }

  /**
   * Create an id list from the given ids
   *
   * @param ids
   * @param startIndex
   * @param endIndex
   * @return list of ids in the form (x, y, z, ...) where x, y and z are
   *         the toString() representations of each element in the List
   *         between the specified start and end indices, inclusive.
   */
  public String createIdList(List<Long> ids, int startIndex, int endIndex)
    {
    int start;
    int end;

    if (startIndex < 0)
      {
      start = 0;
      }
    else if (startIndex >= ids.size())
      {
      throw new PGException("Start index for delete " + startIndex + " cannot be >= ids size " + ids.size());
      }
    else
      {
      start = startIndex;
      }

    if (endIndex < 0 || endIndex >= ids.size())
      {
      end = ids.size() - 1;
      }
    else
      {
      end = endIndex;
      }

    StringBuffer idBuffer = new StringBuffer();
    idBuffer.append(" ( ");
    for (int i = start; i <= end; ++i)
      {
      if (i > start)
        {
        idBuffer.append(", ");
        }

      Long id = ids.get(i);
      if (id == null)
        {
        throw new PGException("Null id in list of ids at index: " + i);
        }

      idBuffer.append(id);
      }
    idBuffer.append(") ");

    String idList = idBuffer.toString();

    return idList;

    }

  /**
   * Create an id list for the delete statement in the form of (x, y, z, ...)
   *
   * @param ids
   * @return list of ids in the form (x, y, z, ...) where x, y and z are
   *         the toString() representations of each element in the List.
   */
  public String createIdList(List<Long> ids)
    {
    String deleteIidList = createIdList(ids, 0, ids.size() - 1);
    return deleteIidList;
    }

  /**
   * Create an HQL statement  (of the form
   * delete from &lt;tableName&gt; a where a.id = ?
   *
   * @param tableName
   * @return the hql statement which says to delete the entry with
   *         the given id from the given table
   * @deprecated
   */
  @Deprecated
  public String createDeleteById(String tableName)
    {
    StringBuilder sb = new StringBuilder();
    sb.append("delete from ");
    sb.append(tableName);
    sb.append(" a");
    sb.append(" where a.id = ?");
    return sb.toString();
    }

  }
