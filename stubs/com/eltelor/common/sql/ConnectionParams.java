/*
 * Replacement of the maker's SQL library (com.eltelor.common.sql): a small working stand-in on JDBC.
 */
package com.eltelor.common.sql;

/**
 * What SQL.getConnection needs to open a database: driver class, url, user and password, and the type of database.
 */
public class ConnectionParams {
	private String fType;
	private String fJDBCDriver;
	private String fUserName;
	private String fPassword;
	private String fUrl;

	public String getType() {
		return fType;
	}

	public void setType(String type) {
		fType = type;
	}

	public String getJDBCDriver() {
		return fJDBCDriver;
	}

	public void setJDBCDriver(String driver) {
		fJDBCDriver = driver;
	}

	public String getUserName() {
		return fUserName;
	}

	public void setUserName(String userName) {
		fUserName = userName;
	}

	public String getPassword() {
		return fPassword;
	}

	public void setPassword(String password) {
		fPassword = password;
	}

	public String getUrl() {
		return fUrl;
	}

	public void setUrl(String url) {
		fUrl = url;
	}
}
