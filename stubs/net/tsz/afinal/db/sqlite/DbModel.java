/*
 * Stand-in for afinal's DbModel: one row of a raw query, read by column name.
 */
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public void set(String column, String value) {
		values.put(column, value);
	}

	public String getString(String column) {
		return values.get(column);
	}

	/** 0 when the column is null. */
	public int getInt(String column) {
		String value = values.get(column);
		return value == null ? 0 : (int) Double.parseDouble(value);
	}
}
