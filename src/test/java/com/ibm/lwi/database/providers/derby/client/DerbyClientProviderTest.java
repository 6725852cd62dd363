/*
 * Starts a Derby network server on a free loopback port, with a fresh temporary directory as the
 * Derby system home, then tests DerbyClientProvider through the DatabaseProvider interface. One
 * test creates a database through a data source and stores rows in it, one shows that a
 * createDatabase property of false makes connecting to a missing database fail, and one shows that
 * an unknown data source class name is reported. The server, its port and the home directory are
 * static state set up once before all tests and shared by them.
 */
package com.ibm.lwi.database.providers.derby.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.rcp.database.core.DatabaseProvider;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DerbyClientProviderTest {

	private static File home;
	private static int port;
	private static NetworkServerControl server;
	private final DatabaseProvider provider = new DerbyClientProvider();

	@BeforeClass
	public static void startServer() throws Exception {
		// The directory goes under target and becomes derby.system.home, so the first test can
		// check that its database directory appears there.
		home = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "derby").toFile();
		System.setProperty("derby.system.home", home.getPath());
		// Binding port 0 lets the system pick a free port; the socket is closed again so the
		// server can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port);
		server.start(null);
		// The server is pinged until it answers, at most 100 tries 100 ms apart, which is about 10
		// seconds; the hundredth failure is rethrown.
		for (int tries = 1; ; tries++) {
			try {
				server.ping();
				return;
			} catch (Exception e) {
				if (tries == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.shutdown();
	}

	private static Properties serverProps(String dbname) {
		Properties props = new Properties();
		props.setProperty("dbname", dbname);
		props.setProperty("serverName", "localhost");
		props.setProperty("dbport", String.valueOf(port));
		return props;
	}

	@Test
	public void dataSourceCreatesDatabaseAndStoresRows() throws Exception {
		Properties props = serverProps("jobdb");
		props.setProperty("dbuser", "alice");
		props.setProperty("dbpassword", "secret");
		props.setProperty("loginTimeout", "10");
		props.setProperty("description", "job database");
		try (Connection c = provider.getDataSource(props).getConnection()) {
			// The directory only exists if opening the connection created the database.
			assertTrue(new File(home, "jobdb").isDirectory());
			c.createStatement().execute("CREATE TABLE item (id INT, name VARCHAR(20))");
			PreparedStatement insert = c.prepareStatement("INSERT INTO item VALUES (?, ?)");
			for (int id = 1; id <= 2; id++) {
				insert.setInt(1, id);
				insert.setString(2, "row" + id);
				insert.executeUpdate();
			}
			ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM item ORDER BY id");
			String rows = "";
			while (rs.next()) {
				// Every row adds a trailing space, so the expected string ends with one.
				rows += rs.getInt(1) + "=" + rs.getString(2) + " ";
			}
			assertEquals("1=row1 2=row2 ", rows);
			assertEquals("alice", c.getMetaData().getUserName());
		}
		// After the connection is closed, createDatabase, exists and shutdown are checked against
		// the same database through its client URL.
		String url = "jdbc:derby://localhost:" + port + "/jobdb";
		assertTrue(provider.createDatabase(url, props));
		assertTrue(provider.exists(url, props));
		assertTrue(provider.shutdown(url));
	}

	@Test
	public void createDatabasePropertyOverridesDefaultCreate() {
		Properties props = serverProps("missingdb");
		props.setProperty("createDatabase", "false");
		SQLException e = assertThrows(SQLException.class, provider.getDataSource(props)::getConnection);
		assertEquals("database not found", "08004", e.getSQLState());
	}

	@Test
	public void unknownDataSourceClassIsReported() {
		Properties props = new Properties();
		props.setProperty("dsclass", "no.such.DataSource");
		RuntimeException e = assertThrows(RuntimeException.class, () -> provider.getDataSource(props));
		assertEquals("Can't load datasource class: no.such.DataSource", e.getMessage());
	}
}
