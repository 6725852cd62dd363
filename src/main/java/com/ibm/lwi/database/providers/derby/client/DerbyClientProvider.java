/*
 * Builds a DataSource by loading a client class reflectively, by default the Derby one, and
 * calling a string or int setter for each recognised property that is present. Database creation,
 * shutdown and existence calls only log entry and exit and report true, so callers get their real
 * behaviour from the DataSource settings.
 */
package com.ibm.lwi.database.providers.derby.client;

import com.ibm.lwi.database.datasources.proxy.Util;
import com.ibm.rcp.database.core.DatabaseProvider;

import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DerbyClientProvider implements DatabaseProvider {

	private String PACKAGE_NAME = DerbyClientProvider.class.getPackage().getName();
	private String CLASS = DerbyClientProvider.class.getName();
	private Logger logger  = Logger.getLogger(PACKAGE_NAME);

	/**
	 * Used whenever the properties carry no "dsclass" entry.
	 */
	private static final String DEFAULT_DATASOURCE_CLASS = "org.apache.derby.jdbc.ClientDataSource";
			
	/**
	 * Create a datasource using the Derby client implementation,
	 * configured by reflection from the given properties.
	 * 
	 * @param dbProps
	 * @return DataSource
	 */	
	public DataSource getDataSource(Properties dbProps) {
		// The properties hold the database password, so they are not logged.
		logger.entering(CLASS, "getDataSource");
		String dsClass		= dbProps.getProperty("dsclass", DEFAULT_DATASOURCE_CLASS);
		// The named class needs a no-argument constructor and must implement DataSource, or the
		// cast throws ClassCastException.
		DataSource ds = (DataSource)getClassInstance(dsClass);

		String databaseName = dbProps.getProperty("dbname");
		if (databaseName != null) {
			Util.invokeStringMethod(ds, "setDatabaseName", databaseName);
		}
		String username = dbProps.getProperty("dbuser");
		if (username != null) {
			Util.invokeStringMethod(ds, "setUser", username);
		}
		String password = dbProps.getProperty("dbpassword");
		if (password != null) {
			Util.invokeStringMethod(ds, "setPassword", password);
		}

		// Creation is requested for every DataSource; because the "createDatabase" property is
		// applied later, a value given there replaces this "create".
		Util.invokeStringMethod(ds, "setCreateDatabase", "create");
		String shutdown = dbProps.getProperty("shutdown");
		if (shutdown != null) {
			Util.invokeStringMethod(ds, "setShutdownDatabase", shutdown);
		}
		String connectionAttributes = dbProps.getProperty("connectionAttributes");
		if (connectionAttributes != null) {
			Util.invokeStringMethod(ds, "setConnectionAttributes", connectionAttributes);
		}

		String description = dbProps.getProperty("description");
		if (description != null) {
			Util.invokeStringMethod(ds, "setDescription", description);
		}
		
		String loginTimeout = dbProps.getProperty("loginTimeout");
		if (loginTimeout != null) {
			// The text is parsed with new Integer, so "30" becomes setLoginTimeout(30), while a
			// non-numeric value throws NumberFormatException out of getDataSource.
			Util.invokeMethod(ds, "setLoginTimeout", new Class[]{ int.class}, new Object[]{new Integer(loginTimeout)});
		}
		
		String serverName = dbProps.getProperty("serverName");
		if (serverName != null) {
			Util.invokeStringMethod(ds, "setServerName", serverName);
		}
		
		String dbport		= dbProps.getProperty("dbport");
		if (dbport != null) {
			// Parsed the same way, so "1527" sets port 1527 and bad text aborts the call.
			Util.invokeMethod(ds, "setPortNumber", new Class[]{ int.class}, new Object[]{new Integer(dbport)});
		}

		String createDB = dbProps.getProperty("createDatabase");
		if (createDB != null) {
			Util.invokeStringMethod(ds, "setCreateDatabase", createDB);
		}

		logger.exiting(CLASS, "getDataSource", ds);
		return ds;		
	}

	/**
	 * Returns true for any URL without contacting a database; creation relies on the create
	 * attribute set in getDataSource.
	 */
	public boolean createDatabase(String databaseUrl, Properties properties) {
		// The properties may hold the database password, so they are not logged.
		logger.entering(CLASS, "createDatabase", databaseUrl);

		logger.exiting(CLASS, "createDatabase");
		return true;
	}

	public boolean shutdown(String databaseUrl) {
		logger.entering(CLASS, "shutdown", databaseUrl);

		logger.exiting(CLASS, "shutdown");
		return true;
	}

	/**
	 * Reports true for any URL and properties, without checking.
	 */
	public boolean exists(String dbUrl, Properties dbProperties) {
		logger.entering(CLASS, "exists", dbUrl);

		logger.exiting(CLASS, "exists");
		return true;
	}

	/**
	 * Any loading or instantiation failure is logged and rethrown as an unchecked exception naming
	 * the class, with the original as cause.
	 */
	private Object getClassInstance(String className) {
		logger.entering(CLASS, "getClassInstance", className);
		Object classInstance = null;
		try {
			Class<?> c = Class.forName(className);
			classInstance = c.newInstance();
		} catch (Exception e) {
			RuntimeException rte = new RuntimeException("Can't load datasource class: " + className, e);
			logger.throwing(CLASS, "getClassInstance", e);
			throw rte;
		}
		logger.exiting(CLASS, "getClassInstance", classInstance);
		return classInstance;
	}
}
