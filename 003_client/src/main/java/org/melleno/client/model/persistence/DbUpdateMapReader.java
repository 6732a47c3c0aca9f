package org.melleno.client.model.persistence;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGResourceHelper;
import org.melleno.client.common.PGStringUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to read in the update_map.properties file, which is required
 * in order to access the update resources for the update process.
 * Keeps resources in order as specified by the update map, but allows
 * naming the individual sql resources in the list as any arbitrary path.
 * <p>
 * Current layout in file should be like this:
 * <p>
 * resource_name_prefix= (single property key=) with a prefix that is prepended
 * to every sql resource name.
 * <p>
 * update_version_order= (single property ...) with comma-separated versions
 * matching the version_x keys in the properties file, in the order they are applied.
 * e.g.
 * 1.0, 1.1, 1.2, 1.3 for the keys version_1.0, version_1.1, etc.
 * <p>
 * Next, one line per version in the format:
 * <p>
 * version_x=foo/.../some_resource.sql, bar/some_other_resource.sql, ...
 * <p>
 * for example (resource_name_prefix= is set above to /sql/resources/ )
 * <p>
 * version_1.1=somefile.sql, otherfile.sql
 * <p>
 * this will produce:
 * /sql/resources/somefile.sql
 * /sql/resources/otherfile.sql
 * <p>
 * Specifying the same version again will throw an exception, and note that a
 * version_x key MUST be listed in update_version_order for each corresponding version.
 * Any other key is rejected.
 */
public class DbUpdateMapReader
  {
   private Logger logger = LoggerFactory.getLogger(getClass());

  public static final String UpdateMapResourcePath = "/db/update/derby/update_map.properties";

  private static final String resourceNamePrefixKey = "resource_name_prefix";

  private static final String updateVersionOrderKey = "update_version_order";

  private static final String versionKeyPrefix = "version_";

  /**
   * Separator used to separate individual items in the list.
   */
  private static final String listSeparator = ",";

  private Properties properties; // properties file contents

  private String updateMapResourcePath; // cached

  private String updateVersionOrder; // initially a string from file, parsed later

  private String resourceNamePrefix; // read from update_map.properties file

  private ArrayList<DbUpdateResource> updateResources; // update resources in order they should be applied

  private HashMap<Double, DbUpdateResource> resourcesByVersion; // map for quick lookup for processing properties file

  /**
   * Loads the update map and checks that it is valid.
   * Throws exception if anything fails.
   */
  public DbUpdateMapReader()
    {
    String mapResourcePath = UpdateMapResourcePath;
    ClassLoader cl = DbUpdateMapReader.class.getClassLoader();
    loadResource(mapResourcePath, cl);

    }

  /**
   * Helper to load and parse the update map resource.
   *
   * @param mapResourcePath
   * @param cl
   */
  private void loadResource(String mapResourcePath, ClassLoader cl)
    {
    updateMapResourcePath = mapResourcePath; // cache

    try
      {
      PGResourceHelper resourceHelper = new PGResourceHelper();
      InputStream inputStream = resourceHelper.getResourceAsStream(mapResourcePath, cl);
      if (inputStream == null)
        {
        throw new PGException("Resource not found: " + mapResourcePath);
        }
      properties = new Properties();
      properties.load(inputStream);
      }
    catch (Exception re)
      {
      throw new PGException("Failed to load: " + mapResourcePath + " from ClassLoader " + cl + "  Cause: " + re, re);
      }

    resourceNamePrefix = properties.getProperty(resourceNamePrefixKey);
    if (PGStringUtility.isEmptyString(resourceNamePrefix))
      {
      resourceNamePrefix = ""; // so we don't have to check for null in concatenation
      }

    // do actual parsing work
    try
      {
      registerVersionResources(properties);
      validateUpdateOrder();
      }
    catch (Exception e)
      {
      throw new PGException("Failed to parse " + updateMapResourcePath + "  Cause: " + e, e);
      }

    }

  /**
   * Helper to populate the db resources from the properties
   * file and validate it.
   *
   * @param properties
   */
  private void parseProperties(Properties properties)
    {
    Enumeration keys = properties.keys();
    if (!keys.hasMoreElements())
      {
      throw new PGException("No keys found");
      }

    resourcesByVersion = new HashMap<Double, DbUpdateResource>();
    while (keys.hasMoreElements())
      {
      Object nextElement = keys.nextElement();
      if (!(nextElement instanceof String))
        {
        continue;
        }

      String key = (String) nextElement;
      String value = properties.getProperty(key);
      if (key.equals(updateVersionOrderKey))
        {
        updateVersionOrder = value; // don't bother parsing yet
        }
      else if (key.equals(resourceNamePrefixKey))
        {
        resourceNamePrefix = value;
        if (PGStringUtility.isEmptyString(resourceNamePrefix))
          {
          resourceNamePrefix = null;
          }
        }
      else if (key.startsWith(versionKeyPrefix))
        {
        if (key.length() <= versionKeyPrefix.length())
          {
          throw new PGException("Invalid version key: " + key);
          }
        DbUpdateResource dbUpdateResource = createUpdateResource(key.substring(versionKeyPrefix.length()), value);
        if (resourcesByVersion.containsKey(dbUpdateResource.getToVersion()))
          {
          throw new PGException("The same version: " + key + "  was listed twice.  ( " + dbUpdateResource.getToVersion() + " ) ");
          }
        resourcesByVersion.put(dbUpdateResource.getToVersion(), dbUpdateResource);
        }
      else
        {
        throw new PGException("Unknown key: " + key);
        }
      }
    // parsed everything, ensure the version numbers listed in the order section match those present also
    validateUpdateOrder();
    }

  /**
   * Helper to populate the db resources from the properties
   * file.
   *
   * @param properties
   */
  private void registerVersionResources(Properties properties)
    {
    Enumeration keys = properties.keys();
    if (!keys.hasMoreElements())
      {
      throw new PGException("No keys found");
      }

    resourcesByVersion = new HashMap<Double, DbUpdateResource>();
    while (keys.hasMoreElements())
      {
      Object nextElement = keys.nextElement();
      if (!(nextElement instanceof String))
        {
        continue;
        }

      String key = (String) nextElement;
      String value = properties.getProperty(key);
      if (key.equals(updateVersionOrderKey))
        {
        updateVersionOrder = value; // don't bother parsing yet
        }
      else if (key.equals(resourceNamePrefixKey))
        {
        resourceNamePrefix = value;
        if (PGStringUtility.isEmptyString(resourceNamePrefix))
          {
          resourceNamePrefix = null;
          }
        }
      else if (key.startsWith(versionKeyPrefix))
        {
        if (key.length() <= versionKeyPrefix.length())
          {
          throw new PGException("Invalid version key: " + key);
          }
        DbUpdateResource dbUpdateResource = createUpdateResource(key.substring(versionKeyPrefix.length()), value);
        if (resourcesByVersion.containsKey(dbUpdateResource.getToVersion()))
          {
          throw new PGException("The same version: " + key + "  was listed twice.  ( " + dbUpdateResource.getToVersion() + " ) ");
          }
        resourcesByVersion.put(dbUpdateResource.getToVersion(), dbUpdateResource);
        }
      else
        {
        throw new PGException("Unknown key: " + key);
        }
      }
    }

  /**
   * Using the resourcesByVersion and the update_version_order values,
   * we do a sanity check to ensure what's in the map matches what
   * is specified in the version order and that no extra versions exist.
   * <p>
   * Order is based on the single line in the file specified by update_version_order
   * and the 'update_resources' is a list of resources in the order they should be
   * run. The versions are checked to ensure there are no duplicates.
   * <p>
   * Only one resource per version is allowed.
   */
  private void validateUpdateOrder()
    {
    String[] alleged = splitVersionList(updateVersionOrder);
    if (alleged == null)
      {
      throw new PGException("Required key: " + updateVersionOrderKey + " not found or its value was empty.");
      }

    updateResources = new ArrayList<DbUpdateResource>();

    Set foundVersions = new HashSet<Double>();
    for (String anAlleged : alleged)
      {

      double version = parseVersion(anAlleged, "In key: " + updateVersionOrderKey);
      if (!resourcesByVersion.containsKey(version))
        {
        throw new PGException("The update version order in key: " + updateVersionOrderKey + "   contained a version without a matching sql script list: " + version);
        }

      if (foundVersions.contains(version))
        {
        throw new PGException("Same version listed twice in key: " + updateVersionOrderKey + "   Version: " + version);
        }

      foundVersions.add(version);
      DbUpdateResource dbUpdateResource = resourcesByVersion.get(version);
      PGAssert.assertNotNull("Resource for version: " + version, dbUpdateResource);
      updateResources.add(dbUpdateResource);
      }

    if (updateResources.size() < resourcesByVersion.size())
      {
      throw new PGException("Additional versions (" + (resourcesByVersion.size() - updateResources.size()) + ") were listed (" + versionKeyPrefix + ") but had no entry in " + updateVersionOrderKey);
      }

    }

  /**
   * @return The String array created by splitting the given list
   *         with the list separator, or null if the string is empty
   *         or yields no items
   */
  private static String[] splitVersionList(String str)
    {
    if (PGStringUtility.isEmptyString(str))
      {
      return null;
      }
    String regex = listSeparator;
    String[] strings = str.split(regex);

    if (strings == null || strings.length == 0)
      {
      return null;
      }

    return strings;

    }

  /**
   * Helper to parse a double version number, throwing PGException if it fails
   *
   * @param double_
   * @param info
   * @return
   */
  private static double parseVersion(String double_, String info)
    {
    double d;
    try
      {
      d = Double.parseDouble(double_);
      }
    catch (Exception e)
      {
      throw new PGException("Failed to parse (double) version: " + double_ + "   " + info);
      }
    return d;
    }

  /**
   * 1.1=foo.sql, bar.sql, etc
   *
   * 1.1 -> versionKey
   * foo.sql, bar.sql, etc -> valueList (comma-separated)
   *
   * @param versionKey
   * @param valueList
   */
  private DbUpdateResource createUpdateResource(String versionKey, String valueList)
    {
    PGAssert.assertNonEmptyString("Version key cannot be empty.", versionKey);
    double version = parseVersion(versionKey, "");

    String[] resources = splitVersionList(valueList); // may be empty, which is ok
    if (resources == null)
      {
      return new DbUpdateResource(version, new String[0]);
      }

    ArrayList<String> resourceList = new ArrayList<String>();
    for (String res : resources)
      {
      if (res == null)
        {
        continue;
        }

      String trimmed = res.trim();

      if (PGStringUtility.isNonEmptyString(resourceNamePrefix))
        {
        trimmed = resourceNamePrefix + trimmed;
        }
      resourceList.add(trimmed);
      }

    String[] sqlResourceNames = resourceList.toArray(new String[0]);

    return new DbUpdateResource(version, sqlResourceNames);

    }

  /**
   * @param version
   * @return true if version is supported in known update
   *         scripts registered in the update_map.properties file.
   */
  public boolean isKnownSchemaVersion(double version)
    {
    return resourcesByVersion.containsKey(version);
    }

  public String getUpdateMapResourcePath()
    {
    return updateMapResourcePath;
    }

  /**
   * Returns all update resources from the version following the given version
   * up through the last known release.  Returned in the order they should
   * be executed.
   *
   * @param start      Current schema version in the database
   * @param maxVersion Maximum schema version to include
   * @return The non-empty set of update resources following (exclusive) the given schema version */
  public DbUpdateResource[] getUpdateResources(double start, double maxVersion)
    {
    if (!isKnownSchemaVersion(start))
      {
      throw new PGException("Unknown database schema version: " + start);
      }
    ArrayList<DbUpdateResource> list = new ArrayList<DbUpdateResource>();
    boolean afterMatch = false; // false until we pass the given version
    for (DbUpdateResource updateResource : updateResources)
      {
      DbUpdateResource resource = updateResource;
      if (resource.getToVersion() > maxVersion)
        {
        // this is ok, but we don't use them
        logger.debug("Warning: database update resources available with version > " + maxVersion + "   (e.g. newer version " + resource.getToVersion() + ") ");
        break;
        }

      if (afterMatch)
        {
        list.add(resource);
        }
      if (resource.getToVersion() == start)
        {
        afterMatch = true;
        }
      }
    PGAssert.assertTrue("At least one resource must be found after version: " + start, !list.isEmpty());
    DbUpdateResource[] resources = list.toArray(new DbUpdateResource[0]);
    return resources;
    }

  /**
   * Class to hold one update version and its associated list of 
   * sql scripts to run.
   */
  public class DbUpdateResource
    {
    private double toVersion;

    private String[] sqlResourceNames;

    /**
     * Instantiate update resources for the given version,
     * supplying the associated sql resources
     *
     * @param toVersion
     * @param sqlResourceNames
     */
    public DbUpdateResource(double toVersion, String[] sqlResourceNames)
      {
      super();
      this.toVersion = toVersion;
      this.sqlResourceNames = sqlResourceNames;
      }

    /**
     * @return Version the system ends with after executing all of
     *         the resources this instance has.
     */
    public double getToVersion()
      {
      return toVersion;
      }

    /**
     * @return The sql files to execute for this update.
     *         The resource names include whatever prefix
     *         was defined with the update_map.properties specification
     *         for the update.
     */
    public String[] getSqlResourceNames()
      {
      return sqlResourceNames;
      }
    }

  }
