// Stand-in for the host platform's DatabaseProvider interface, which is not to be had here:
// just the four methods that DerbyClientProvider implements.
package com.ibm.rcp.database.core;

import java.util.Properties;

import javax.sql.DataSource;

public interface DatabaseProvider {

	DataSource getDataSource(Properties dbProps);

	boolean createDatabase(String databaseUrl, Properties properties);

	boolean shutdown(String databaseUrl);

	boolean exists(String dbUrl, Properties dbProperties);
}
