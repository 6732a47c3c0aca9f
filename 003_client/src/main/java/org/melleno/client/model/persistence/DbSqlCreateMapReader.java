/*
 * Loads a properties resource that names the SQL script resources for each create, drop and seed
 * phase, and exposes each phase as a string array. The resource path comes from the system
 * property org.melleno.client.sql_create_map_resource, falling back to the bundled Derby map. Each
 * phase key holds a comma-separated list; the names are optionally prefixed with the
 * resource_name_prefix value. All loading and parsing happens in the constructor, so the getters
 * only return the stored arrays. A phase whose key is absent or empty yields null rather than an
 * empty array.
 */
package org.melleno.client.model.persistence;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.melleno.client.common.PGException;
import org.melleno.client.common.PGResourceHelper;
import org.melleno.client.common.PGStringUtility;

public class DbSqlCreateMapReader {

  public static final String CreateMapResourcePath = "/db/create/derby/sql_create_map.properties";
  public static final String CreateMapResourceProperty = "org.melleno.client.sql_create_map_resource";

  private static final String PREFIX_PROPERTY_KEY = "resource_name_prefix";
  private static final String LIST_SEPARATOR = ",";

  private static final String CREATE_TABLES_KEY = "create_tables";
  private static final String CREATE_VIEWS_KEY = "create_views";
  private static final String CREATE_INDEXES_KEY = "create_indexes";
  private static final String SEED_KEY = "seed";
  private static final String DROP_TABLES_KEY = "drop_tables";
  private static final String DROP_VIEWS_KEY = "drop_views";
  private static final String DROP_INDEXES_KEY = "drop_indexes";


  private Properties  properties;
  private String resourcePath;
  private String resourceNamePrefix;

  private String[] createTablesScripts;
  private String[] createViewsScripts;
  private String[] createIndexesScripts;
  private String[] seedScripts;
  private String[] dropTablesScripts;
  private String[] dropViewsScripts;
  private String[] dropIndexesScripts;

  public DbSqlCreateMapReader() {
    this.resourcePath = resolveResourcePath();
    // The class loader of DbUpdateMapReader is the one used to look up the resource.
    ClassLoader loader = DbUpdateMapReader.class.getClassLoader();
    try {
      PGResourceHelper resourceHelper = new PGResourceHelper();
      InputStream inStream = resourceHelper.getResourceAsStream(resourcePath, loader);
      // A null stream means the path was not found; this PGException is caught just below and
      // rewrapped with the path and loader in its message.
      if (inStream == null) {
        throw new PGException("Resource not found: " + resourcePath);
      }
      this.properties = new Properties();
      this.properties.load(inStream);
    } catch (Exception e) {
      throw new PGException("Failed to load: " + resourcePath + " from ClassLoader "
                            + loader + "  Cause: " + e, e);
    }
    // A missing or empty prefix is normalised to the empty string, meaning names are used exactly
    // as listed.
    this.resourceNamePrefix = properties.getProperty(PREFIX_PROPERTY_KEY);
    if (PGStringUtility.isEmptyString(resourceNamePrefix)) {
      this.resourceNamePrefix = "";
    }
    try {
      // Parsing errors are reported separately from loading errors, so the message shows whether
      // the resource was unreadable or its contents were bad.
      applyProperties(properties);
    } catch (Exception e) {
      throw new PGException("Failed to parse " + resourcePath + "  Cause: " + e, e);
    }
  }

  private static String resolveResourcePath() {
    // The system property wins when set, even to an empty value; only a null result falls back to
    // the default path.
    String path = System.getProperty(CreateMapResourceProperty);
    if (path == null) {
      path = CreateMapResourcePath;
    }
    return path;
  }

  /**
   * Loads a map from an explicit path and class loader, recording the path for error messages,
   * then parses it the same way the constructor does.
   */
  private void loadProperties(String resourcePath, ClassLoader loader) {
    this.resourcePath = resourcePath;
    try {
      PGResourceHelper resourceHelper = new PGResourceHelper();
      InputStream inStream = resourceHelper.getResourceAsStream(resourcePath, loader);
      if (inStream == null) {
        throw new PGException("Resource not found: " + resourcePath);
      }
      this.properties = new Properties();
      this.properties.load(inStream);
    } catch (Exception e) {
      throw new PGException("Failed to load: " + resourcePath + " from ClassLoader "
                            + loader + "  Cause: " + e, e);
    }
    this.resourceNamePrefix = properties.getProperty(PREFIX_PROPERTY_KEY);
    if (PGStringUtility.isEmptyString(resourceNamePrefix)) {
      this.resourceNamePrefix = "";
    }
    try {
      applyProperties(properties);
    } catch (Exception e) {
      throw new PGException("Failed to parse " + this.resourcePath + "  Cause: " + e, e);
    }
  }

  /**
   * String.split drops trailing empty entries, so a value such as ",,," gives a zero-length array
   * and therefore null. Names are not trimmed: "a.sql, b.sql" yields " b.sql" with a leading
   * space.
   */
  private static String[] splitResourceNames(String value) {
    if (PGStringUtility.isEmptyString(value)) {
      return null;
    }
    String[] names = value.split(LIST_SEPARATOR);
    if (names == null || names.length == 0) {
      return null;
    }
    return names;
  }

  /**
   * With prefix "sql/" and value "a.sql,b.sql", the result is ["sql/a.sql", "sql/b.sql"]. With an
   * empty prefix, the split names are returned unchanged.
   */
  private String[] parseScriptNames(String value) {
    String[] names = splitResourceNames(value);
    if (names == null) {
      return null;
    }
    if (PGStringUtility.isEmptyString(resourceNamePrefix)) {
      return names;
    }
    ArrayList<String> newNames = new ArrayList<String>();
    for (String name : names) {
      String newName = resourceNamePrefix + name;
      newNames.add(newName);
    }
    return newNames.toArray(new String[0]);
  }

  /**
   * The prefix is read again before the script lists, because parseScriptNames reads the field
   * rather than taking the prefix as an argument.
   */
  private void applyProperties(Properties properties) {
    this.resourceNamePrefix = properties.getProperty(PREFIX_PROPERTY_KEY);
    this.createTablesScripts = parseScriptNames(properties.getProperty(CREATE_TABLES_KEY));
    this.createViewsScripts = parseScriptNames(properties.getProperty(CREATE_VIEWS_KEY));
    this.createIndexesScripts = parseScriptNames(properties.getProperty(CREATE_INDEXES_KEY));
    this.seedScripts = parseScriptNames(properties.getProperty(SEED_KEY));
    this.dropTablesScripts = parseScriptNames(properties.getProperty(DROP_TABLES_KEY));
    this.dropViewsScripts = parseScriptNames(properties.getProperty(DROP_VIEWS_KEY));
    this.dropIndexesScripts = parseScriptNames(properties.getProperty(DROP_INDEXES_KEY));
  }

  /**
   * Fills the same fields from the given properties as applyProperties does.
   */
  private void setScriptsFromProperties(Properties properties) {
    this.resourceNamePrefix = properties.getProperty(PREFIX_PROPERTY_KEY);
    this.createTablesScripts = parseScriptNames(properties.getProperty(CREATE_TABLES_KEY));
    this.createViewsScripts = parseScriptNames(properties.getProperty(CREATE_VIEWS_KEY));
    this.createIndexesScripts = parseScriptNames(properties.getProperty(CREATE_INDEXES_KEY));
    this.seedScripts = parseScriptNames(properties.getProperty(SEED_KEY));
    this.dropTablesScripts = parseScriptNames(properties.getProperty(DROP_TABLES_KEY));
    this.dropViewsScripts = parseScriptNames(properties.getProperty(DROP_VIEWS_KEY));
    this.dropIndexesScripts = parseScriptNames(properties.getProperty(DROP_INDEXES_KEY));
  }

  /**
   * Each getter returns the stored array itself, or null when its key was absent, empty or held
   * only separators. DbManager passes these results straight to executeSqlResources.
   */
  public String[] getCreateTablesSqlScripts() {
    return this.createTablesScripts;
  }

  public String[] getCreateViewsSqlScripts() {
    return this.createViewsScripts;
  }

  public String[] getCreateIndexesSqlScripts() {
    return this.createIndexesScripts;
  }

  public String[] getSeedSqlScripts() {
    return this.seedScripts;
  }

  public String[] getDropTablesSqlScripts() {
    return this.dropTablesScripts;
  }

  public String[] getDropViewsSqlScripts() {
    return this.dropViewsScripts;
  }

  public String[] getDropIndexesSqlScripts() {
    return this.dropIndexesScripts;
  }
}
