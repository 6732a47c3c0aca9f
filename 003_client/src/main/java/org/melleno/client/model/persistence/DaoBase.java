/*
 * Base class for DAOs, built on Spring's HibernateDaoSupport. It saves, deletes and looks up
 * persistent objects by numeric id, by a list of ids or by uuid, and it builds and runs HQL and
 * native SQL queries. Most operations run inside getHibernateTemplate().execute with an anonymous
 * HibernateCallback that receives the Session, and they rethrow Spring's DataAccessException as
 * PGDataAccessException. Saving first gives any PersistentBase that has no valid uuid a new random
 * one. The query helpers chain together: createHqlQuery or createSqlQuery make a Query,
 * listObjectsViaHql turns its rows into a typed array, and findByHql and getRowCount read that
 * array's first element.
 */
package org.melleno.client.model.persistence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGDataAccessException;
import org.melleno.client.common.PGException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Base class for all Data Access Objects (DAOs). This class wraps all
 * the work of communicating with Hibernate.
 */
@SuppressWarnings("unchecked")
public class DaoBase extends HibernateDaoSupport {

    /**
     * Created from getClass(), so log output carries the concrete subclass name rather than
     * DaoBase. It is only used for the trace message in executeUpdate.
     */
    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Supplies the HQL text for the id-based delete methods. findByIds builds its own
     * HqlStatementFactory instead of using this one.
     */
    protected HqlStatementFactory hqlFactory = new HqlStatementFactory();

    public DaoBase() {}

    /**
     * A null argument gives false, because instanceof is false for null.
     */
    protected boolean isPersistentObject(Object obj) {
        if (obj instanceof PersistentBase) return true;
        return false;
    }

    protected boolean isInvalidUuid(String uuid) {
        // A uuid counts as missing when it is null or equals the PersistentBase.InvalidUuid
        // sentinel. Either case makes conditionallyAssignUuid generate a new value.
        if ((uuid == null) || uuid.equals(PersistentBase.InvalidUuid)) return true;
        return false;
    }

    protected String getNewUuid() {
        // randomUUID produces a random version 4 UUID, and toString gives its 36-character
        // hyphenated form.
        UUID uuid = java.util.UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Assigns a uuid only when the current one is missing, so saving the same object again keeps
     * its first uuid. Null and non-PersistentBase objects are passed over without error.
     */
    public void conditionallyAssignUuid(Object obj) {
        if (obj != null) {
            if (isPersistentObject(obj)) {
                PersistentBase pObj = (PersistentBase) obj;
                if (isInvalidUuid(pObj.getUuid())) {
                    pObj.setUuid(getNewUuid());
                }
            }
        }
    }

    /**
     * Each element goes through conditionallyAssignUuid, so null or non-persistent elements in the
     * collection are skipped rather than rejected.
     */
    private void conditionallyAssignUuids(Collection<Object> collection) {
        Iterator<Object> iter = collection.iterator();
        Object obj;
        while (iter.hasNext()) {
            obj = iter.next();
            conditionallyAssignUuid(obj);
        }
    }

    public void save(Object obj) {
        // The uuid is set before saveOrUpdate so that the row is written with it on the first
        // save.
        conditionallyAssignUuid(obj);
        try {
            getHibernateTemplate().saveOrUpdate(obj);
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * Saves all objects in the collection.
     * 
     * @param collection a collection of Hibernate object mapped classes.
     */
    public void saveAll(Collection<?> collection) {
        // The unchecked cast is harmless because elements are only read as Object here. The same
        // collection is then handed to saveOrUpdateAll.
        conditionallyAssignUuids((Collection<Object>) collection);
        try {
            getHibernateTemplate().saveOrUpdateAll(collection);
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * Deletes the object.
     * 
     * @param obj the object to delete.
     */
    public void delete(Object obj) {
        try {
            getHibernateTemplate().delete(obj);
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * Deletes the object by id and persistent class using an hql statement.
     * 
     * @param persistentObjectId the id of the object to delete.
     * @param whichPersistentClass the type of object to delete.
     * @return true if the object was deleted and false if it wasn't found.
     */
    @Deprecated
    public boolean delete(final Long persistentObjectId, Class<?> whichPersistentClass) {
        // Both arguments are checked before any database work starts.
        PGAssert.assertNotNullParameter("persistentObjectId", persistentObjectId);
        PGAssert.assertNotNullParameter("whichPersistentClass", whichPersistentClass);
        final Class<?> type = whichPersistentClass;
        try {
            Integer deletedCount = (Integer) getHibernateTemplate().execute(new HibernateCallback() {

                /**
                 * Execute an update HQL statement.
                 */
                public Object doInHibernate(Session session) {
                    Query query;
                    // Only the simple class name is put into the HQL, and the factory's statement
                    // has positional parameter 0, which is bound to the id on the next line.
                    query = session.createQuery(hqlFactory.createDeleteById(type.getSimpleName()));
                    query.setParameter(0, persistentObjectId.longValue());
                    int deletedCount = query.executeUpdate();
                    return new Integer(deletedCount);
                }
            });
            // executeUpdate returns the number of rows affected, so 0 (no matching id) gives false
            // and any positive count gives true.
            if ((deletedCount != null) && (deletedCount.intValue() > 0)) return true;
            return false;
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * Typed as Class<?> so findById can apply its own cast. The lookup uses Session.get, which
     * returns null rather than throwing when no row has the id.
     */
    private <T> T findByIdUncheckedClass(final long id, Class<?> type) {
        final Class<?> persistentClass = type;
        try {
            HibernateTemplate hibernateTemplate = getHibernateTemplate();
            // Fails fast with a clear message if the template was never configured, before any
            // callback runs.
            PGAssert.assertNotNull(HibernateTemplate.class.getSimpleName() + " cannot be null",
                hibernateTemplate);
            T result = (T) hibernateTemplate.execute(new HibernateCallback() {

                /**
                 * Get a persistent object by id and its class.
                 */
                public Object doInHibernate(Session session) {
                    // The primitive id is boxed to Long to match the key type Session.get expects.
                    Object objOfType = session.get(persistentClass, new Long(id));
                    if (objOfType == null) {
                        return null;
                    }
                    // Rejects a found object whose runtime class is not the requested type or a
                    // subclass of it. The resulting PGDataAccessException is thrown as is, not
                    // wrapped a second time.
                    if (!persistentClass.isAssignableFrom(objOfType.getClass())) throw new PGDataAccessException(
                        "Found object with id " + id + " but the object type was: "
                            + objOfType.getClass() + " when expecting " + persistentClass);
                    return objOfType;
                }
            });
            return result;
        }
        catch (DataAccessException e) {
            // The message records the id, the requested class and the Spring exception's text, and
            // the exception is also kept as the cause.
            StringBuilder msg = new StringBuilder();
            msg.append("Failed to find id: ");
            msg.append(id);
            msg.append("  class: ");
            msg.append(type);
            msg.append("  Cause: ");
            msg.append(e);
            throw new PGDataAccessException(msg.toString(), e);
        }
    }

    /**
     * Finds a persistent object.
     * 
     * @param id the id of the object to find.
     * @param type the class of the object to find.
     * @return the object found, or null if there is none.
     */
    public <T> T findById(final long id, Class<T> type) {
        // Differs from findByIdUncheckedClass only in casting the result to the caller's type T.
        T tObj = (T) findByIdUncheckedClass(id, type);
        return tObj;
    }

    /**
     * Finds this persistent class type by a collection of id values.
     * 
     * @param ids a collection of java.lang.Long ids.
     * @param type the persistent class to find.
     * @return a list of the results from the list operation.
     */
    public <T> List<T> findByIds(final Collection<Long> ids, Class<T> type) {
        final Class<?> persistentClass = type;
        try {
            List<T> result = (List<T>) getHibernateTemplate().execute(new HibernateCallback() {

                /**
                 * Execute an HQL list.
                 */
                public Object doInHibernate(Session session) {
                    // The ids are copied into an ArrayList for the factory. The query ends up as
                    // "from <fully qualified class name> where id in<list>", so it uses getName,
                    // unlike the delete methods, which use the simple name.
                    StringBuilder hql = new StringBuilder(" where id in");
                    // Create a comma separated IN list of ids:
                    String idsAsString = new HqlStatementFactory()
                        .createIdList(new ArrayList<Long>(ids));
                    hql.append(idsAsString);
                    StringBuilder query = new StringBuilder("from ");
                    query.append(persistentClass.getName());
                    query.append(hql);
                    Query q = session.createQuery(query.toString());
                    List<T> result = q.list();
                    return result;
                }
            });
            return result;
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * Finds by uuid within the given persistent class.
     * 
     * @param uuid the unique id to find.
     * @param whichByClass the class type to find by id and class.
     */
    public <T> T findByUuid(final String uuid, Class<T> whichByClass) {
        final Class<?> persistentClass = whichByClass;
        try {
            T obj = (T) getHibernateTemplate().execute(new HibernateCallback() {

                /**
                 * Execute an HQL unique result query.
                 */
                public Object doInHibernate(Session session) {
                    // The uuid is bound as the named parameter :uuid, not concatenated into the
                    // HQL, so its characters cannot change the statement.
                    StringBuilder hql = new StringBuilder("from ");
                    hql.append(persistentClass.getName());
                    hql.append(" where uuid=:uuid");
                    Query q = session.createQuery(hql.toString());
                    q.setParameter("uuid", uuid);
                    // uniqueResult returns null when nothing matches, and Hibernate raises an
                    // error if more than one row has the uuid. Through the template, that error
                    // reaches the catch below as a DataAccessException.
                    Object objOfType = q.uniqueResult();
                    if (objOfType == null) {
                        return null;
                    }
                    if (!persistentClass.isAssignableFrom(objOfType.getClass())) throw new PGDataAccessException(
                        "Found object with uuid " + uuid + " but the object type was: "
                            + objOfType.getClass() + " when expecting " + persistentClass);
                    return objOfType;
                }
            });
            return obj;
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * This returns a list of {@link java.math.BigInteger}.
     * 
     * @param sql the SQL query including an Id.
     * @return a list of {@link java.math.BigInteger}.
     */
    public List<BigInteger> listIdsBySql(final String sql) {
        try {
            // The SQL runs as native SQL. The cast to BigInteger is unchecked, so the elements are
            // whatever numeric type the JDBC driver returns for the selected column.
            List<BigInteger> ids = (List<BigInteger>) getHibernateTemplate().executeFind(
                new HibernateCallback() {

                    public Object doInHibernate(Session session) {
                        SQLQuery query = session.createSQLQuery(sql);
                        List<BigInteger> ids = (List<BigInteger>) query.list();
                        return ids;
                    }
                });
            return ids;
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * Execute a HQL Delete.
     * 
     * @param persistentObjectIds the ids to delete.
     * @param whichPersistentClass the class to delete.
     */
    @Deprecated
    protected void deleteInBulk(final List<Long> persistentObjectIds, Class<?> whichPersistentClass) {
        // A null or empty id list is rejected before the class is checked or any statement is
        // built.
        if ((persistentObjectIds == null) || persistentObjectIds.isEmpty())
            throw new PGException("Empty list of ids to delete");

        PGAssert.assertNotNullParameter("whichClass", whichPersistentClass);
        HibernateTemplate template = getHibernateTemplate();
        // Ids are deleted in batches of 100 per HQL statement. For example, 250 ids give the
        // ranges 0-99, 100-199 and 200-249, with the last one clamped on the next lines.
        int chunkSize = 100;
        for (int i = 0; i < persistentObjectIds.size(); i = i + chunkSize) {
            // The upper index is inclusive, so it is clamped to size - 1 for the final partial
            // batch.
            int to = i + chunkSize - 1;
            if (to >= persistentObjectIds.size()) to = persistentObjectIds.size() - 1;
            final String hql = hqlFactory.createDeletePersistentObjectsById(
                whichPersistentClass.getSimpleName(), persistentObjectIds, i, to);

            // Each batch runs as its own template call with its own generated statement, so the
            // batches execute one after another.
            template.execute(new HibernateCallback() {

                public Object doInHibernate(Session session) {
                    Query q = session.createQuery(hql);
                    q.executeUpdate();
                    return null;
                }
            });
        }
    }

    /**
     * Executes an update query and returns the number of updated objects.
     * 
     * @param query the query to execute.
     * @return the number of updated objects.
     */
    protected int executeUpdate(Query query) {
        try {
            // The query runs as given, with no template callback, so it must come from a session
            // that is still usable.
            int updatedObjects = query.executeUpdate();
            // The count is boxed so that SLF4J's {} placeholder can format it. The message is only
            // produced at trace level.
            log.trace("Updated or deleted: {} objects.", Integer.valueOf(updatedObjects));
            return updatedObjects;
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    protected <T> T[] listObjectsViaHql(Query query, T[] prototypeArray) {
        try {
            // The element class comes from the prototype's runtime type, so passing new Integer[]
            // {} gives Integer.class.
            Class<?> clazz = prototypeArray.getClass().getComponentType();
            List<T> list = query.list();
            if (list == null)
                throw new PGDataAccessException(
                    "Null result returned for list with SQL query: " + query);
            // Only the first element's type is checked. A null first element skips the check.
            if (!list.isEmpty()) {
                Object obj = list.get(0);
                if (obj != null) {
                    if (!clazz.isAssignableFrom(obj.getClass()))
                        throw new PGDataAccessException(
                            "Incorrect type returned from SQL query. Expected: " + clazz
                                + " Actual: " + obj.getClass());
                }
            }

            // toArray fills the prototype if it is large enough and otherwise allocates a new
            // array of the same runtime type. Any later element of the wrong type raises
            // ArrayStoreException at this point.
            return list.toArray(prototypeArray);
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * Paging overload. firstResult is a zero-based offset and maxResults caps the row count, so 20
     * and 10 return rows 21-30. The settings stay on the Query object after this call.
     */
    public <T> T[] listObjectsViaHql(Query query, T[] prototypeArray, int firstResult, int maxResults) {
        query.setFirstResult(firstResult);
        query.setMaxResults(maxResults);
        T[] array = listObjectsViaHql(query, prototypeArray);
        // The (Object) cast makes the whole array a single argument to the assertion.
        PGAssert.assertNotNull("listObjectsViaHql returned null", (Object) array);
        if ((array != null) && (array.length >= 1))
            return array;
        return array;
    }

    /**
     * Returns the first row or null when there are none. Extra rows are ignored, so uniqueness is
     * not enforced.
     */
    protected <T> T findByHql(Query query, T[] prototypeArray) {
        T[] objs = listObjectsViaHql(query, prototypeArray);
        if ((objs == null) || (objs.length == 0)) return null;
        return objs[0];
    }

    /**
     * The Session is only reachable inside the callback, so the query is created there and
     * returned through execute.
     */
    protected Query createHqlQuery(final String hql) {
        try {
            Query query = (Query) getHibernateTemplate().execute(new HibernateCallback() {

                public Object doInHibernate(Session session) {
                    Query query = session.createQuery(hql);
                    return query;
                }
            });
            return query;
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    /**
     * Same pattern as createHqlQuery, but the query is native SQL, so table and column names are
     * database names rather than entity names.
     */
    protected SQLQuery createSqlQuery(final String sql) {
        try {
            SQLQuery query = (SQLQuery) getHibernateTemplate().execute(new HibernateCallback() {

                public Object doInHibernate(Session session) {
                    SQLQuery query = session.createSQLQuery(sql);
                    return query;
                }
            });
            return query;
        }
        catch (DataAccessException e) {
            throw new PGDataAccessException(e);
        }
    }

    protected int getRowCount(String tableName) {
        // The table name is concatenated directly into the SQL, and the count's Java type depends
        // on the JDBC driver.
        SQLQuery q = createSqlQuery("select count(*) from " + tableName);
        // The result must be an Integer to pass the type check in listObjectsViaHql. For example,
        // a count of 42 returned as Integer gives [42] and then 42, while a BigInteger result
        // makes the check throw PGDataAccessException.
        Integer[] rowCount = listObjectsViaHql(q, new Integer[] {});
        // An empty result or a null count is reported as 0 rather than raising an error.
        if ((rowCount == null) || (rowCount.length < 1) || (rowCount[0] == null)) return 0;
        return rowCount[0].intValue();
    }

    /**
     * Convenience form that creates the query from HQL text and then lists it into the prototype
     * array's type.
     */
    protected <T> T[] listObjectsViaHql(String hql, T[] prototypeArray) {
        Query q = createHqlQuery(hql);
        return listObjectsViaHql(q, prototypeArray);
    }
}
