/*
 * Replacement of the maker's SQL library (com.eltelor.common.sql): a small working stand-in on JDBC.
 */
package com.eltelor.common.sql;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens database connections.
 */
public class SQL {
	/**
	 * Opens the PostgreSQL database at jdbc:postgresql://server:port/database.
	 */
	public static Connection getConnection(String server, String user, String password, int port, String database) throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://" + server + ":" + port + "/" + database, user, password);
	}

	/**
	 * Loads the given driver and opens the given url.
	 */
	public static Connection getConnection(ConnectionParams cp) throws Exception {
		Class.forName(cp.getJDBCDriver());
		return DriverManager.getConnection(cp.getUrl(), cp.getUserName(), cp.getPassword());
	}
}
