package com.telvovex.sdk.common.database;

/** Name and version of one SQLite database file of the SDK. */
public class DatabaseConfig {

	private final String name;
	private final int version;

	public DatabaseConfig(String name, int version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}
}
