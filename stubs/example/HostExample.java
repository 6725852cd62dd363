// Does the host platform's part and no more: loads the properties, creates the provider and
// calls it through DatabaseProvider, as the host would.
package example;

import com.ibm.lwi.database.providers.derby.client.DerbyClientProvider;
import com.ibm.rcp.database.core.DatabaseProvider;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

public class HostExample {

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			props.load(in);
		}
		String url = args[1];
		DatabaseProvider provider = new DerbyClientProvider();
		System.out.println("exists: " + provider.exists(url, props));
		System.out.println("createDatabase: " + provider.createDatabase(url, props));
		try (Connection connection = provider.getDataSource(props).getConnection()) {
			System.out.println("URL: " + connection.getMetaData().getURL());
			System.out.println("user: " + connection.getMetaData().getUserName());
		}
		System.out.println("shutdown: " + provider.shutdown(url));
	}
}
